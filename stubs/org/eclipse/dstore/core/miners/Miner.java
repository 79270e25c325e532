// Stand-in for the DStore framework, which no registry serves: the base of a miner, the server part that
// extends the DataStore's schema with its commands and handles them.
package org.eclipse.dstore.core.miners;

import java.util.List;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;

public abstract class Miner {
	protected DataStore _dataStore;

	/**
	 * What a DStore server does when it loads a miner: hands it the DataStore, registers it, lets it load, then
	 * lets it extend the schema.
	 */
	public void setDataStore(DataStore dataStore) {
		_dataStore = dataStore;
		dataStore.addMiner(this);
		load();
		extendSchema(dataStore.getDescriptorRoot());
	}

	protected void load() {
	}

	public abstract void extendSchema(DataElement schemaRoot);

	public abstract DataElement handleCommand(DataElement theCommand) throws Exception;

	public abstract String getVersion();

	/** Registers a command of this miner under the object descriptor; the DataStore hands that command here. */
	protected DataElement createCommandDescriptor(DataElement descriptor, String name, String command) {
		DataElement commandDescriptor = _dataStore.createObject(descriptor, DataStore.COMMAND_DESCRIPTOR, name);
		commandDescriptor.setAttribute(DE.A_VALUE, command);
		commandDescriptor.setAttribute(DE.A_SOURCE, getClass().getName());
		return commandDescriptor;
	}

	protected String getCommandName(DataElement command) {
		return command.getName();
	}

	protected DataElement getCommandStatus(DataElement command) {
		return DataStore.getStatus(command);
	}

	/** Argument 0 is the command's subject; the status, which comes last, is no argument. */
	public DataElement getCommandArgument(DataElement command, int index) {
		List<DataElement> nested = command.getNestedData();
		return index < nested.size() - 1 ? nested.get(index) : null;
	}

	/** Called when the client goes; the base holds nothing to release. */
	public void finish() {
	}
}
