// Stand-in for the RSE base classes, which no registry serves: the checked exception of a failed system call.
package org.eclipse.rse.services.clientserver.messages;

public class SystemMessageException extends Exception {
	private static final long serialVersionUID = 1L;
}
