// Does the host's part, which a DStore server and an RSE client do elsewhere: starts a DataStore with the real
// CommonPropertiesMiner, makes the one service call named by the arguments, prints what it returns and shuts the
// miner down.
package org.eclipse.rse.examples.commonproperties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;
import org.eclipse.rse.internal.services.dstore.commonproperties.DStoreCommonPropertiesService;
import org.eclipse.rse.services.commonproperties.ICommonPropertiesService.AccessLevel;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each run makes at most one service call, chosen by the first argument and the number of
 * arguments, against a DataStore created in the same process.
 */
public class CommonPropertiesExample {
	/**
	 * Used as the message of the IllegalArgumentException thrown for too few arguments, or for an
	 * operation and count that match no case.
	 */
	private static final String USAGE = "usage: <operation> public|private [namespace] [arguments...]";

	public static void main(String[] args) {
		DataStore dataStore = new DataStore();
		CommonPropertiesMiner miner = new CommonPropertiesMiner();
		miner.setDataStore(dataStore);
		// The service gets a lambda that hands back this same DataStore, the one the miner was set
		// on, so the service and the miner share one DataStore.
		DStoreCommonPropertiesService service = new DStoreCommonPropertiesService(() -> dataStore);
		int exitCode = 0;
		try {
			Object result = call(service, args, new NullProgressMonitor());
			if (result != null) {
				System.out.println(result);
			}
		} catch (Exception e) {
			// Any failure, including a bad usage or access level, is printed as its class name and
			// message, and sets the exit code to 1.
			System.out.println(e.getClass().getName() + ": " + e.getMessage());
			exitCode = 1;
		} finally {
			// finish runs on success and on failure alike, before System.exit ends the process.
			miner.finish();
		}
		System.exit(exitCode);
	}

	/** @return what the call returns, null for a call that returns nothing */
	private static Object call(DStoreCommonPropertiesService service, String[] a, IProgressMonitor monitor) throws Exception {
		if (a.length < 2) {
			throw new IllegalArgumentException(USAGE);
		}
		// Enum.valueOf needs the upper-case name, so "public" becomes PUBLIC; any other word
		// throws IllegalArgumentException, which main prints.
		AccessLevel level = AccessLevel.valueOf(a[1].toUpperCase());
		// The key joins the operation and the argument count, so "getCommonProperties public app
		// /a/b" gives "getCommonProperties/4"; a wrong count falls to the default.
		switch (a[0] + "/" + a.length) {
		case "listNamespaces/2":
			return service.listNamespaces(level, monitor);
		case "createNamespace/3":
			service.createNamespace(a[2], level, monitor);
			return null;
		case "getCommonProperties/4":
			return service.getCommonProperties(a[2], a[3], level, monitor);
		case "setCommonProperties/5":
			setCommonProperties(service, a[2], a[3], a[4], level, monitor);
			return null;
		case "deleteCommonProperties/4":
			service.deleteCommonProperties(a[2], a[3], level, monitor);
			return null;
		case "renameNamespace/4":
			service.renameNamespace(a[2], a[3], level, monitor);
			return null;
		case "copyNamespace/4":
			service.copyNamespace(a[2], a[3], level, monitor);
			return null;
		case "deleteNamespace/3":
			service.deleteNamespace(a[2], level, monitor);
			return null;
		case "getNamespaceLastModified/3":
			return service.getNamespaceLastModified(a[2], level, monitor);
		default:
			throw new IllegalArgumentException(USAGE);
		}
	}

	/** The value's JSON type picks the overload: object, array, number, boolean, else string. */
	private static void setCommonProperties(DStoreCommonPropertiesService service, String namespace, String path, String text,
			AccessLevel level, IProgressMonitor monitor) throws Exception {
		// stringToValue turns "42" into a Number and "true" into a Boolean; "null" becomes
		// JSONObject.NULL, which matches no test below and is sent as the text "null".
		Object value = text.startsWith("{") ? new JSONObject(text) : text.startsWith("[") ? new JSONArray(text) : JSONObject.stringToValue(text);
		if (value instanceof JSONObject) {
			service.setCommonProperties(namespace, path, (JSONObject) value, level, monitor);
		} else if (value instanceof JSONArray) {
			service.setCommonProperties(namespace, path, (JSONArray) value, level, monitor);
		} else if (value instanceof Number) {
			service.setCommonProperties(namespace, path, (Number) value, level, monitor);
		} else if (value instanceof Boolean) {
			// Unboxing to a primitive picks the boolean overload.
			service.setCommonProperties(namespace, path, (boolean) (Boolean) value, level, monitor);
		} else {
			service.setCommonProperties(namespace, path, text, level, monitor);
		}
	}
}
