package org.eclipse.rse.services.commonproperties;

import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;

/**
 * A common properties call failed; the message's text says why.
 */
public class CommonPropertiesException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommonPropertiesException(SimpleSystemMessage message) {
		super(message.getText());
	}
}
