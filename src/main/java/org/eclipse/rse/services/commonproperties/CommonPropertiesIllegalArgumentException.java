package org.eclipse.rse.services.commonproperties;

import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;

/**
 * A namespace, path or content given to a common properties call is missing.
 */
public class CommonPropertiesIllegalArgumentException extends CommonPropertiesException {
	private static final long serialVersionUID = 1L;

	public CommonPropertiesIllegalArgumentException(SimpleSystemMessage message) {
		super(message);
	}
}
