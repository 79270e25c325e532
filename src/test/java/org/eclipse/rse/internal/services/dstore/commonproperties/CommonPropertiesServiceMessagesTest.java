/*
 * Tests CommonPropertiesServiceMessages: a code's text from messages.properties with the detail
 * filling its placeholders, fallbacks for a missing detail, an unknown code or a blank code, and
 * loading the texts when the class and file sit only inside a jar.
 */
package org.eclipse.rse.internal.services.dstore.commonproperties;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The error texts: messages.properties by code, the detail filling its placeholders.
 */
public class CommonPropertiesServiceMessagesTest {
	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void fillsTheTextOfACodeWithItsDetail() {
		assertEquals("Namespace app was not found.", CommonPropertiesServiceMessages.getMessage("NAMESPACE_NOT_FOUND", "app"));
		// the detail is split at commas, one piece a placeholder
		assertEquals("JSON content not in valid JSON format: [1", CommonPropertiesServiceMessages.getMessage("INVALID_JSON_CONTENT", "[1,2]"));
		// A null detail leaves the text without any filled part.
		assertEquals("An unexpected I/O error has occurred.", CommonPropertiesServiceMessages.getMessage("UNEXPECTED_IOEXCEPTION", null));
		// An unknown code is returned unchanged as the message.
		assertEquals("NO_SUCH_CODE", CommonPropertiesServiceMessages.getMessage("NO_SUCH_CODE"));
		assertEquals("Unexpected Error: ", CommonPropertiesServiceMessages.getMessage(" "));
	}

	@Test
	public void readsTheTextsFromAnArchive() throws Exception {
		// Builds a jar that holds just the compiled class and messages.properties, under the
		// package's directory.
		Path jar = folder.newFile("messages.jar").toPath();
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			for (String name : new String[] { "CommonPropertiesServiceMessages.class", "messages.properties" }) {
				out.putNextEntry(new JarEntry(getClass().getPackageName().replace('.', '/') + "/" + name));
				try (InputStream in = getClass().getResourceAsStream(name)) {
					in.transferTo(out);
				}
			}
		}
		// The null parent keeps the test classpath out, so the class and its texts can only come
		// from inside the jar.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { jar.toUri().toURL() }, null)) {
			Class<?> messages = loader.loadClass(CommonPropertiesServiceMessages.class.getName());
			assertEquals("Namespace app was not found.",
					messages.getMethod("getMessage", String.class, String.class).invoke(null, "NAMESPACE_NOT_FOUND", "app"));
		}
	}
}
