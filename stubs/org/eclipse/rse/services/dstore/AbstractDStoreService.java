// Stand-in for the RSE base classes, which no registry serves: the base of a client service that sends its
// commands to a miner through a DataStore and reads the reply from the command's status.
package org.eclipse.rse.services.dstore;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.dstore.core.model.IDataStoreProvider;

public abstract class AbstractDStoreService {
	private static final long WAIT_MILLIS = 100;

	private final IDataStoreProvider _dataStoreProvider;
	private volatile boolean _initialized = false;

	public AbstractDStoreService(IDataStoreProvider dataStoreProvider) {
		_dataStoreProvider = dataStoreProvider;
	}

	protected abstract String getMinerId();

	public DataStore getDataStore() {
		return _dataStoreProvider.getDataStore();
	}

	/** The miner must already be loaded in the DataStore, as the host does before a service is used. */
	protected void initMiner(IProgressMonitor monitor) {
		if (getDataStore().findMinerInformation(getMinerId()) == null) {
			throw new IllegalStateException("Miner not loaded: " + getMinerId());
		}
		_initialized = true;
	}

	public void uninitService(IProgressMonitor monitor) {
		_initialized = false;
	}

	public boolean isInitialized() {
		return _initialized;
	}

	public void waitForInitialize(IProgressMonitor monitor) {
		if (!_initialized) {
			initMiner(monitor);
		}
	}

	protected DataElement dsStatusCommand(DataElement subject, String command, IProgressMonitor monitor) {
		return dsStatusCommand(subject, new ArrayList<DataElement>(), command, monitor);
	}

	/**
	 * Sends the command to the miner that registered it and waits until its status is "done". If the monitor is
	 * cancelled meanwhile, sends C_CANCEL for the command and throws OperationCanceledException.
	 */
	protected DataElement dsStatusCommand(DataElement subject, List<DataElement> arguments, String command, IProgressMonitor monitor) {
		DataStore dataStore = getDataStore();
		DataElement commandElement = dataStore.createCommand(command, subject, arguments);
		if (commandElement == null) {
			throw new IllegalArgumentException("No miner handles " + command);
		}
		DataElement status = DataStore.getStatus(commandElement);
		send(dataStore, commandElement);
		synchronized (dataStore) {
			while (true) {
				if (monitor != null && monitor.isCanceled()) {
					send(dataStore, dataStore.createCancelCommand(commandElement));
					throw new OperationCanceledException();
				}
				if ("done".equals(status.getAttribute(DE.A_NAME))) {
					return status;
				}
				try {
					dataStore.wait(WAIT_MILLIS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new OperationCanceledException();
				}
			}
		}
	}

	private static void send(DataStore dataStore, DataElement commandElement) {
		try {
			dataStore.command(commandElement);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
