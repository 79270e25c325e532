// Stand-in for the RSE base classes, which no registry serves: a message shown to the user. Only its text is read
// here; the plug-in id and the severity only say where it comes from and how it is shown.
package org.eclipse.rse.services.clientserver.messages;

public class SimpleSystemMessage {
	private final String _text;

	public SimpleSystemMessage(String pluginId, int severity, String text) {
		_text = text;
	}

	public String getText() {
		return _text;
	}
}
