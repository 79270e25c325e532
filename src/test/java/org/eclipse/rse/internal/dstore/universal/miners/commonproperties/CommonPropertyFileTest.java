/*
 * Tests CommonPropertyFile on real files in a temporary folder: writes are checked by reading the
 * file back from disk, a re-read is driven by the timeout passed to the constructor, and a file
 * holding a top-level array is refused with IOException when it is opened.
 */
package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A namespace file: its JSON object, the writes, and reading it again once the copy is older than the timeout.
 */
public class CommonPropertyFileTest {
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void makesMissingParentsAndWritesEachChange() throws Exception {
		File file = folder.newFile("app.json");
		// 60000 keeps the in-memory copy fresh for the whole test.
		CommonPropertyFile namespace = new CommonPropertyFile(file.getPath(), 60000);

		// Creates the missing "server" and "http" objects and returns the whole document.
		JSONObject document = namespace.putContent(new JsonPath("/server/http/port"), 80);
		assertEquals("{\"server\":{\"http\":{\"port\":80}}}", document.toString());
		namespace.putContent(new JsonPath("/server/http/port"), 81);
		namespace.deleteContent(new JsonPath("/server/http"));
		// Reading the file from disk shows each change was written: port 81 was set, then "http"
		// was deleted, which leaves an empty "server".
		assertEquals("{\"server\":{}}", new JSONObject(Files.readString(file.toPath())).toString());
		// An array index under a member that does not exist is refused, because missing arrays are
		// never created.
		try {
			namespace.putContent(new JsonPath("/server/list[0]"), 1);
			fail("expected JsonPathNotFoundException");
		} catch (JsonPathNotFoundException expected) {
		}
	}

	@Test
	public void seesAnotherProcessEditOnlyOnceItsCopyIsOld() throws Exception {
		File file = folder.newFile("app.json");
		Files.writeString(file.toPath(), "{\"k\":1}");
		CommonPropertyFile fresh = new CommonPropertyFile(file.getPath(), 60000);
		// A timeout of 0 makes every read go back to the file, so "old" sees k=2 while "fresh"
		// still holds k=1.
		CommonPropertyFile old = new CommonPropertyFile(file.getPath(), 0);

		Files.writeString(file.toPath(), "{\"k\":2}");
		assertEquals(1, fresh.getContent(new JsonPath("/k")));
		assertEquals(2, old.getContent(new JsonPath("/k")));
	}

	@Test(expected = IOException.class)
	public void refusesAFileThatHoldsNoJsonObject() throws Exception {
		File file = folder.newFile("app.json");
		Files.writeString(file.toPath(), "[1]");
		new CommonPropertyFile(file.getPath(), 0);
	}
}
