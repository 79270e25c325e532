/*
 * Runs each job of the common-properties service once for every AccessLevel constant, using the
 * Parameterized runner. Each test calls the service held by the CommonPropertiesTestHost rule,
 * then checks the returned JSON, exact exception classes and message texts, and, through
 * host.file(level, name), the namespace files on disk. The otherLevel field holds the opposite
 * level, so a test can check that namespaces of one level do not show up under the other.
 */
package org.eclipse.rse.internal.services.dstore.commonproperties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesTestHost;
import org.eclipse.rse.services.commonproperties.CommonPropertiesException;
import org.eclipse.rse.services.commonproperties.CommonPropertiesIllegalArgumentException;
import org.eclipse.rse.services.commonproperties.CommonPropertiesResourceNotFoundException;
import org.eclipse.rse.services.commonproperties.ICommonPropertiesService.AccessLevel;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Each job of the service, through the DataStore and the miner's workers, for both access levels.
 */
@RunWith(Parameterized.class)
public class DStoreCommonPropertiesServiceTest {
	/**
	 * NullProgressMonitor only reports cancelled after setCanceled(true), which no test calls, so
	 * one shared instance never cancels a call.
	 */
	private static final NullProgressMonitor MONITOR = new NullProgressMonitor();

	/**
	 * Each run is named after its level, so a failure shows which access level broke.
	 */
	@Parameters(name = "{0}")
	public static List<AccessLevel> levels() {
		// One run per AccessLevel constant, in declaration order; adding a constant adds a run of
		// every test.
		return Arrays.asList(AccessLevel.values());
	}

	/**
	 * JUnit makes a new test instance per test method, so each test gets its own host and starts
	 * with no namespaces.
	 */
	@Rule
	public final CommonPropertiesTestHost host = new CommonPropertiesTestHost();

	private final AccessLevel level;
	private final AccessLevel otherLevel;

	public DStoreCommonPropertiesServiceTest(AccessLevel level) {
		this.level = level;
		// PUBLIC maps to PRIVATE, and any other level maps to PUBLIC.
		this.otherLevel = level == AccessLevel.PUBLIC ? AccessLevel.PRIVATE : AccessLevel.PUBLIC;
	}

	/**
	 * fail throws an AssertionError, which is not an Exception, so a call that returns normally
	 * still fails the test. The class must match exactly, so a subclass does not pass, and the
	 * message must match character for character.
	 */
	private static void assertFails(Class<? extends Exception> type, String message, ThrowingCall call) {
		try {
			call.run();
			fail("expected " + type.getSimpleName());
		} catch (Exception e) {
			assertEquals(type, e.getClass());
			assertEquals(message, e.getMessage());
		}
	}

	/**
	 * Exists because Runnable cannot throw checked exceptions, and the service calls here can.
	 */
	private interface ThrowingCall {
		void run() throws Exception;
	}

	@Test
	public void createsAndListsNamespacesOfItsLevelOnly() throws Exception {
		host.service.createNamespace("app", level, MONITOR);
		host.service.createNamespace("tools", level, MONITOR);

		List<String> names = host.service.listNamespaces(level, MONITOR);
		// Sorted with natural order because the listing order is not checked; this needs
		// listNamespaces to return a modifiable list.
		names.sort(null);
		assertEquals(Arrays.asList("app", "tools"), names);
		// A freshly created namespace reads back as an empty object at the root path "/".
		assertEquals("{}", host.service.getCommonProperties("app", "/", level, MONITOR).toString());
		assertFalse(host.service.listNamespaces(otherLevel, MONITOR).contains("app"));
		// Creating the same name a second time is refused, with this exact text.
		assertFails(CommonPropertiesException.class, "The request was refused: Namespace app already exists",
				() -> host.service.createNamespace("app", level, MONITOR));
	}

	@Test
	public void setsEachKindOfValueAndReadsItBack() throws Exception {
		host.service.setCommonProperties("app", "/server", new JSONObject("{\"host\":\"h\"}"), level, MONITOR);
		host.service.setCommonProperties("app", "/server/port", 8080, level, MONITOR);
		host.service.setCommonProperties("app", "/server/name", "main", level, MONITOR);
		host.service.setCommonProperties("app", "/server/secure", true, level, MONITOR);
		// an array goes in the one-element array that carries a single value
		host.service.setCommonProperties("app", "/a/b/list", new JSONArray("[[1,2]]"), level, MONITOR);

		// A single value reads back wrapped in a "result" array, such as 8080 coming back as
		// {"result":[8080]}.
		assertEquals("{\"result\":[8080]}", host.service.getCommonProperties("app", "/server/port", level, MONITOR).toString());
		assertEquals("{\"result\":[\"main\"]}", host.service.getCommonProperties("app", "/server/name", level, MONITOR).toString());
		assertEquals("{\"result\":[true]}", host.service.getCommonProperties("app", "/server/secure", level, MONITOR).toString());
		assertEquals("{\"result\":[1,2]}", host.service.getCommonProperties("app", "/a/b/list", level, MONITOR).toString());
		// Index [1] selects the second element of [1,2], so the result is [2].
		assertEquals("{\"result\":[2]}", host.service.getCommonProperties("app", "/a/b/list[1]", level, MONITOR).toString());
		// a trailing "/" names the same member
		host.service.setCommonProperties("app", "/a/b/count/", 3, level, MONITOR);
		assertEquals("{\"result\":[3]}", host.service.getCommonProperties("app", "/a/b/count", level, MONITOR).toString());
		JSONObject server = host.service.getCommonProperties("app", "/server", level, MONITOR);
		// similar compares members regardless of their order, which this object's serialized text
		// does not fix.
		assertTrue(server.similar(new JSONObject("{\"host\":\"h\",\"port\":8080,\"name\":\"main\",\"secure\":true}")));
		// The namespace file holds the same content that a read of "/" returns.
		assertTrue(new JSONObject(Files.readString(host.file(level, "app"))).similar(host.service.getCommonProperties("app", "/", level, MONITOR)));
	}

	@Test
	public void refusesWhatTheRulesForbid() throws Exception {
		// The test sets into "app" without creating it first.
		host.service.setCommonProperties("app", "/port", 1, level, MONITOR);

		// A plain value cannot replace the root object.
		assertFails(CommonPropertiesException.class, CommonPropertiesServiceMessages.getMessage("JSON_ARRAY_NOT_ALLOWED"),
				() -> host.service.setCommonProperties("app", "/", "text", level, MONITOR));
		assertFails(CommonPropertiesException.class, CommonPropertiesServiceMessages.getMessage("JSON_PATH_NOT_FOUND"),
				() -> host.service.getCommonProperties("app", "/missing", level, MONITOR));
		// /port holds a number, so a path that descends into it is refused as invalid.
		assertFails(CommonPropertiesException.class, CommonPropertiesServiceMessages.getMessage("INVALID_JSON_PATH"),
				() -> host.service.setCommonProperties("app", "/port/inner", 2, level, MONITOR));
		assertFails(CommonPropertiesException.class, "Namespace nothing was not found.",
				() -> host.service.getCommonProperties("nothing", "/", level, MONITOR));
	}

	@Test
	public void deletesValues() throws Exception {
		host.service.setCommonProperties("app", "/", new JSONObject("{\"a\":{\"b\":1,\"c\":2},\"list\":[1,2,3]}"), level, MONITOR);

		host.service.deleteCommonProperties("app", "/a/b", level, MONITOR);
		// Removing index 0 shifts the rest down, so [1,2,3] becomes [2,3].
		host.service.deleteCommonProperties("app", "/list[0]", level, MONITOR);
		assertEquals("{\"a\":{\"c\":2},\"list\":[2,3]}", host.service.getCommonProperties("app", "/", level, MONITOR).toString());
		// A second delete of the same member fails with the JSON library's not-found text.
		assertFails(CommonPropertiesException.class, "Not found: JSONObject[\"b\"] not found.",
				() -> host.service.deleteCommonProperties("app", "/a/b", level, MONITOR));

		// Deleting "/" empties the content but keeps the namespace; the file then holds {}.
		host.service.deleteCommonProperties("app", "/", level, MONITOR);
		assertEquals("{}", host.service.getCommonProperties("app", "/", level, MONITOR).toString());
		assertEquals("{}", new JSONObject(Files.readString(host.file(level, "app"))).toString());
	}

	@Test
	public void renamesNamespaces() throws Exception {
		host.service.setCommonProperties("old", "/k", "v", level, MONITOR);

		host.service.renameNamespace("old", "new", level, MONITOR);
		// The old name is gone from the listing and only the new one remains.
		assertEquals(Arrays.asList("new"), host.service.listNamespaces(level, MONITOR));
		assertEquals("{\"k\":\"v\"}", host.service.getCommonProperties("new", "/", level, MONITOR).toString());
		assertFails(CommonPropertiesResourceNotFoundException.class, "Namespace old was not found.",
				() -> host.service.renameNamespace("old", "other", level, MONITOR));
		// An empty target name is refused with the illegal-argument exception, not the general
		// one.
		assertFails(CommonPropertiesIllegalArgumentException.class, CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE"),
				() -> host.service.renameNamespace("new", "", level, MONITOR));
		host.service.createNamespace("taken", level, MONITOR);
		// Renaming onto an existing namespace is refused and does not overwrite it.
		assertFails(CommonPropertiesException.class, "Namespace taken already exists.",
				() -> host.service.renameNamespace("new", "taken", level, MONITOR));
	}

	@Test
	public void copiesNamespaces() throws Exception {
		host.service.setCommonProperties("source", "/k", "v", level, MONITOR);

		host.service.copyNamespace("source", "target", level, MONITOR);
		// Changing the target after the copy leaves the source unchanged, so the two do not share
		// content.
		host.service.setCommonProperties("target", "/k", "changed", level, MONITOR);
		assertEquals("{\"k\":\"v\"}", host.service.getCommonProperties("source", "/", level, MONITOR).toString());
		assertEquals("{\"k\":\"changed\"}", host.service.getCommonProperties("target", "/", level, MONITOR).toString());
		assertFails(CommonPropertiesResourceNotFoundException.class, "Namespace missing was not found.",
				() -> host.service.copyNamespace("missing", "copy", level, MONITOR));
		// A copy from a missing source leaves no target namespace behind.
		assertFalse(host.service.listNamespaces(level, MONITOR).contains("copy"));
		// a folder in the target's place cannot be replaced
		Files.createDirectories(host.file(level, "folder").resolve("inner"));
		assertFails(CommonPropertiesException.class, "failed - An unexpected I/O error has occurred.",
				() -> host.service.copyNamespace("source", "folder", level, MONITOR));
	}

	@Test
	public void deletesNamespaces() throws Exception {
		host.service.setCommonProperties("app", "/k", "v", level, MONITOR);
		// The content is read once before the delete, and the delete must still remove the file.
		host.service.getCommonProperties("app", "/", level, MONITOR);

		host.service.deleteNamespace("app", level, MONITOR);
		assertFalse(Files.exists(host.file(level, "app")));
		assertTrue(host.service.listNamespaces(level, MONITOR).isEmpty());
		assertFails(CommonPropertiesException.class, "Namespace app was not found.",
				() -> host.service.getCommonProperties("app", "/", level, MONITOR));
		assertFails(CommonPropertiesException.class, "Namespace app was not found.",
				() -> host.service.deleteNamespace("app", level, MONITOR));
	}

	@Test
	public void tellsWhenANamespaceWasLastModified() throws Exception {
		host.service.createNamespace("app", level, MONITOR);
		long created = host.service.getNamespaceLastModified("app", level, MONITOR);
		assertEquals(Files.getLastModifiedTime(host.file(level, "app")).toMillis(), created);

		// The 20 ms pause gives the write a chance at a later timestamp; the check below uses >=
		// because a coarse file clock can give an equal time.
		Thread.sleep(20);
		host.service.setCommonProperties("app", "/k", 1, level, MONITOR);
		long changed = host.service.getNamespaceLastModified("app", level, MONITOR);
		assertTrue(changed >= created);
		// The service's value must equal the file's modification time in milliseconds.
		assertEquals(Files.getLastModifiedTime(host.file(level, "app")).toMillis(), changed);
		assertFails(CommonPropertiesException.class, "Namespace none was not found.",
				() -> host.service.getNamespaceLastModified("none", level, MONITOR));
	}
}
