package org.eclipse.rse.services.commonproperties;

import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;

/**
 * The common properties service is off on the server.
 */
public class CommonPropertiesDisabledException extends CommonPropertiesException {
	private static final long serialVersionUID = 1L;

	public CommonPropertiesDisabledException(SimpleSystemMessage message) {
		super(message);
	}
}
