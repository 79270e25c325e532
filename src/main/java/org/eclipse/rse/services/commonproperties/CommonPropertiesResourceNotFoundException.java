package org.eclipse.rse.services.commonproperties;

import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;

/**
 * The namespace of a common properties call does not exist.
 */
public class CommonPropertiesResourceNotFoundException extends CommonPropertiesException {
	private static final long serialVersionUID = 1L;

	public CommonPropertiesResourceNotFoundException(SimpleSystemMessage message) {
		super(message);
	}
}
