// Stand-in for the DStore framework, which no registry serves: the client connected to the DataStore.
// Client and server run in one process here, so the client's properties are this JVM's system properties.
package org.eclipse.dstore.core.model;

public class Client {
	private final ServerLogger _logger = new ServerLogger();

	public String getProperty(String key) {
		return System.getProperty(key);
	}

	public ServerLogger getLogger() {
		return _logger;
	}
}
