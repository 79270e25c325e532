/*
 * Runs CommonPropertiesExample in a child java process with a temporary user.home, sets or removes
 * RSE_COMMON_PROPERTIES in its environment, and checks the exit code and the printed output.
 */
package org.eclipse.rse.examples.commonproperties;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.rse.internal.services.dstore.commonproperties.CommonPropertiesServiceMessages;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The example started as the README starts it: in a JVM of its own, on the project's classpath.
 */
public class CommonPropertiesExampleTest {
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	/** @return the exit code, then what the example printed */
	private List<String> run(String publicFolder, String... args) throws Exception {
		// Uses the same java binary and classpath as the running tests, so the example sees the
		// same classes.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), "-Duser.home=" + folder.getRoot(), CommonPropertiesExample.class.getName()));
		command.addAll(Arrays.asList(args));
		// Standard error is discarded, so only what the example prints to standard output is
		// compared.
		ProcessBuilder builder = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD);
		// Removed first so a value inherited from the build cannot reach the child; a null
		// publicFolder therefore means that no public folder is configured.
		builder.environment().remove("RSE_COMMON_PROPERTIES");
		if (publicFolder != null) {
			builder.environment().put("RSE_COMMON_PROPERTIES", publicFolder);
		}
		Process process = builder.start();
		// Reads all output before waitFor, so the child is never left blocked on a full pipe; trim
		// drops the final newline.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		return Arrays.asList(Integer.toString(process.waitFor()), output);
	}

	@Test
	public void listsTheNamespacesOfThePublicFolder() throws Exception {
		File publicFolder = folder.newFolder("public");
		new File(publicFolder, "a.json").createNewFile();
		new File(publicFolder, "b.json").createNewFile();
		new File(publicFolder, "notes.txt").createNewFile();

		List<String> result = run(publicFolder.getPath(), "listNamespaces", "public");
		assertEquals("0", result.get(0));
		// The example prints a list such as "[a, b]"; the brackets are stripped, the text is split
		// at ", ", and the result is sorted because listing order is not fixed.
		List<String> names = new ArrayList<String>(Arrays.asList(result.get(1).replaceAll("[\\[\\]]", "").split(", ")));
		names.sort(null);
		assertEquals(Arrays.asList("a", "b"), names);
	}

	@Test
	public void refusesCallsWithoutAPublicFolder() throws Exception {
		String refusal = "org.eclipse.rse.services.commonproperties.CommonPropertiesDisabledException: "
				+ CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED");
		// With no public folder the example exits with 1 and prints the exception's class and
		// message.
		assertEquals(Arrays.asList("1", refusal), run(null, "listNamespaces", "private"));
	}
}
