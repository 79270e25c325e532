// Stand-in for the DStore framework, which no registry serves: writes the server's log lines to standard error.
package org.eclipse.dstore.core.model;

public class ServerLogger {
	/** One audit line: the action, then its file paths, such as { "WRITE", "/p/a.json", null, null }. */
	public void logAudit(String[] data) {
		System.err.println("AUDIT " + String.join(" ", data));
	}

	public void logMessage(String level, String className, String message) {
		System.err.println(level + " " + className + ": " + message);
	}
}
