// Stand-in for the DStore framework, which no registry serves: gives a client service its DataStore.
package org.eclipse.dstore.core.model;

public interface IDataStoreProvider {
	DataStore getDataStore();
}
