/*
 * Loads a properties resource once, when the class is initialised, and builds message strings from
 * it. getMessage(key) looks up the text and prefixes an id stored under the key plus "_ID"; the
 * two-argument form splits a comma-separated argument string and substitutes the parts with
 * String.format.
 */
package org.eclipse.rse.internal.services.dstore.commonproperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class CommonPropertiesServiceMessages {
	private static final Properties commonPropertiesMessages = new Properties();
	
	private static final String MESSAGE_FILE = "/org/eclipse/rse/internal/services/dstore/commonproperties/messages.properties"; //$NON-NLS-1$;
	private static final String ID_SUFFIX = "_ID"; //$NON-NLS-1$
	private static final String ID_SEPARATOR = ": "; //$NON-NLS-1$
	private static final String UNEXPECTED_ERROR = "Unexpected Error: "; //$NON-NLS-1$
	private static final String COMMA_SEPARATOR = ","; //$NON-NLS-1$
	
	static {
		final URL res = CommonPropertiesServiceMessages.class.getResource(MESSAGE_FILE);

		// If the resource is absent, the table stays empty and every lookup falls back to
		// returning the key.
		if (res != null) {
			// Read through the URL, so the file is also found inside an archive.
			try (InputStream is = res.openStream()) {
				commonPropertiesMessages.load(is);
			} catch (IOException e) {
			}
		}
	}

	public static String getMessage(String key) {
		if (key == null || key.isBlank()) {
			return UNEXPECTED_ERROR;
		}

		String message = commonPropertiesMessages.getProperty(key);
		if (message == null || message.isBlank()) {
			// An unknown key comes back unchanged as the message.
			return key;
		}

		String id = commonPropertiesMessages.getProperty(key + ID_SUFFIX);
		if (id == null || id.isBlank()) {
			return message;
		}

		// For example, "X=Failed" and "X_ID=E1" give "E1: Failed".
		return id + ID_SEPARATOR + message;
	}

	public static String getMessage(String key, String args) {
		String message = getMessage(key);

		List<Object> msgParams = new ArrayList<Object>();
		if (args != null && !args.isBlank()) {
			// Parts are not trimmed, so "a, b" yields "a" and " b".
			String[] arguments = args.split(COMMA_SEPARATOR);
			for (int i=0; i<arguments.length; i++) {
				msgParams.add(arguments[i]);
			}		
		}

		// without arguments a placeholder is left empty
		if (msgParams.isEmpty()) {
			return String.format(message, "");
		}

		// each argument fills its own placeholder
		return String.format(message, msgParams.toArray());

	}
}
