/*
 * Tests JsonPath on a small document: finding members and array elements, putting values, creating
 * missing objects, and deleting. assertRefused checks the exact exception class and message, so a
 * JsonPathException is told apart from its JsonPathNotFoundException subclass.
 */
package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/**
 * The JSON path rules: "/" is the root object, "/a/b" a member, "/a/list[2]" an array element.
 */
public class JsonPathTest {
	private static JSONObject document() {
		// Holds an object member, an array with numbers and an object, and a string member for the
		// refusal cases.
		return new JSONObject("{\"a\":{\"list\":[10,20,{\"x\":1}]},\"s\":\"t\"}");
	}

	private static void assertRefused(Class<? extends JSONException> type, String message, Runnable call) {
		try {
			call.run();
			fail("expected " + type.getSimpleName());
		} catch (JSONException e) {
			// Compares exact classes, so a subclass thrown where the parent is expected fails the
			// test.
			assertEquals(type, e.getClass());
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void findsMembersAndArrayElements() {
		JSONObject document = document();
		assertEquals(document, new JsonPath("/").getObject(document));
		// The leading "/" can be left out, and spaces around the path are ignored (next line).
		assertEquals(20, new JsonPath("a/list[1]").getObject(document));
		assertEquals(1, new JsonPath(" /a/list[2]/x ").getObject(document));
		assertTrue(new JsonPath("/s").exists(document));
		assertFalse(new JsonPath("/a/list[3]").exists(document));
		// Going into a string finds nothing rather than failing.
		assertFalse(new JsonPath("/s/t").exists(document));
		// only "[digits]" is an index: "[-1]" and "[x]" are part of a member's name
		assertFalse(new JsonPath("/a/list[-1]").exists(document));
		assertEquals(-1, new JsonPath("/a[x]").getIndex());
		// 99999999999 does not fit in an int, so it is refused as not a number instead of being
		// looked up.
		assertRefused(JsonPathNotFoundException.class, JsonPath.NOT_A_NUMBER_INDEX_ERROR, () -> new JsonPath("/a/list[99999999999]").getObject(document));
	}

	@Test
	public void putsIntoObjectsAndArrays() {
		JSONObject document = document();
		new JsonPath("/a/list[0]").putObject("first", document);
		// Index 4 lies past the end of the three-element list, so index 3 is filled with null and
		// 50 goes to index 4.
		new JsonPath("/a/list[4]").putObject(50, document);
		// An object put at the root merges member by member: "s" is overwritten, "n" is added and
		// "a" is kept.
		new JsonPath("/").putObject(new JSONObject("{\"s\":\"u\",\"n\":1}"), document);
		assertEquals("{\"a\":{\"list\":[\"first\",20,{\"x\":1},null,50]},\"s\":\"u\",\"n\":1}", document.toString());
		// Only an object can replace the root; 5 is refused.
		assertRefused(JsonArrayContentException.class, JsonPath.INVALID_CONTENT_ERROR, () -> new JsonPath("/").putObject(5, document));
		assertRefused(JsonPathNotFoundException.class, String.format(JsonPath.PATH_NOT_FOUND_ERROR, "/s[0]"), () -> new JsonPath("/s[0]").putObject(5, document));
	}

	@Test
	public void createsMissingObjectsOnlyWhereNothingElseStands() {
		JSONObject document = document();
		// Creates both "b" and "c" inside "a".
		new JsonPath("/a/b/c").createPathObject(document);
		assertEquals("{}", document.getJSONObject("a").getJSONObject("b").getJSONObject("c").toString());
		// "s" is a string, so no object can be made under it.
		assertRefused(JsonPathException.class, String.format(JsonPath.CANNOT_CREATE_PATH_OBJECT_ERROR, "/s/t"), () -> new JsonPath("/s/t").createPathObject(document));
		// An array element is never created, and nothing is added on the way: "n" stays absent, as
		// the next line checks.
		assertRefused(JsonPathNotFoundException.class, String.format(JsonPath.CANNOT_CREATE_PATH_OBJECT_ERROR, "/n/l[0]"), () -> new JsonPath("/n/l[0]").createPathObject(document));
		assertFalse(document.has("n"));
	}

	@Test
	public void deletesMembersElementsAndTheWholeRoot() {
		JSONObject document = document();
		// Removing index 0 shifts the other elements down, leaving [20, {"x":1}].
		new JsonPath("/a/list[0]").deleteObject(document);
		assertEquals("[20,{\"x\":1}]", document.getJSONObject("a").getJSONArray("list").toString());
		// The message comes from org.json itself, so the class is plain JSONException.
		assertRefused(JSONException.class, "JSONArray[5] not found.", () -> new JsonPath("/a/list[5]").deleteObject(document));
		new JsonPath("/s").deleteObject(document);
		assertFalse(document.has("s"));
		new JsonPath("/").deleteObject(document);
		assertTrue(document.isEmpty());
	}
}
