// Stand-in for the RSE base classes, which no registry serves: the server's logging, through the DataStore's
// client logger.
package org.eclipse.rse.dstore.universal.miners;

import org.eclipse.dstore.core.model.DataStore;

public class UniversalServerUtilities {
	public static void logError(String className, String message, Throwable exception, DataStore dataStore) {
		dataStore.getClient().getLogger().logMessage("ERROR", className, message + (exception == null ? "" : " (" + exception + ")"));
	}

	public static void logInfo(String className, String message, DataStore dataStore) {
		dataStore.getClient().getLogger().logMessage("INFO", className, message);
	}

	public static void logAudit(String[] data, DataStore dataStore) {
		dataStore.getClient().getLogger().logAudit(data);
	}
}
