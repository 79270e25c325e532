package org.eclipse.rse.internal.services.dstore.commonproperties;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The error texts: messages.properties by code, the detail filling its placeholders.
 */
public class CommonPropertiesServiceMessagesTest {
	@Test
	public void fillsTheTextOfACodeWithItsDetail() {
		assertEquals("Namespace app was not found.", CommonPropertiesServiceMessages.getMessage("NAMESPACE_NOT_FOUND", "app"));
		// the detail is split at commas, one piece a placeholder
		assertEquals("JSON content not in valid JSON format: [1", CommonPropertiesServiceMessages.getMessage("INVALID_JSON_CONTENT", "[1,2]"));
		assertEquals("An unexpected I/O error has occurred.", CommonPropertiesServiceMessages.getMessage("UNEXPECTED_IOEXCEPTION", null));
		assertEquals("NO_SUCH_CODE", CommonPropertiesServiceMessages.getMessage("NO_SUCH_CODE"));
		assertEquals("Unexpected Error: ", CommonPropertiesServiceMessages.getMessage(" "));
	}
}
