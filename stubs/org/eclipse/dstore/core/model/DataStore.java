// Stand-in for the DStore framework, which no registry serves. One DataStore serves client and server in one
// process: it holds the schema the miners extend, the miners' information elements and the commands sent to them,
// and hands each command to the miner that registered its name.
package org.eclipse.dstore.core.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.dstore.core.miners.Miner;

public class DataStore {
	public static final String COMMAND_DESCRIPTOR = "commanddescriptor";
	public static final String STATUS = "status";

	/** How long, in milliseconds, an idle server waits before it shuts down. */
	public static final int DEFAULT_IDLE_SHUTDOWN_TIMEOUT = 2 * 60 * 60 * 1000;

	private final DataElement _root = new DataElement(null, "root", "root");
	private final DataElement _descriptorRoot = createObject(_root, "schema", "schema");
	private final DataElement _minerRoot = createObject(_root, "miners", "miners");
	private final DataElement _log = createObject(_root, "log", "log");
	private final Map<String, DataElement> _objectDescriptors = new HashMap<String, DataElement>();
	private final Map<String, Miner> _miners = new HashMap<String, Miner>();
	private final Client _client = new Client();

	public DataStore() {
		createObjectDescriptor(_descriptorRoot, "Cancellable");
	}

	public DataElement getDescriptorRoot() {
		return _descriptorRoot;
	}

	public DataElement createObject(DataElement parent, String type, String name) {
		DataElement element = new DataElement(parent, type, name);
		if (parent != null) {
			parent.addNestedData(element);
		}
		return element;
	}

	public synchronized DataElement createObjectDescriptor(DataElement parent, String name) {
		DataElement descriptor = createObject(parent, "objectdescriptor", name);
		_objectDescriptors.put(name, descriptor);
		return descriptor;
	}

	public synchronized DataElement findObjectDescriptor(String name) {
		return _objectDescriptors.get(name);
	}

	/** Records that "from" relates to "to", such as the Cancellable descriptor abstracting a command. */
	public DataElement createReference(DataElement from, DataElement to, String relation, String inverseRelation) {
		DataElement reference = createObject(from, relation, to.getName());
		createObject(to, inverseRelation, from.getName());
		return reference;
	}

	/** Registers a miner under its class name and gives it an information element under that name. */
	public synchronized void addMiner(Miner miner) {
		String minerId = miner.getClass().getName();
		_miners.put(minerId, miner);
		createObject(_minerRoot, "minerinfo", minerId);
	}

	public DataElement findMinerInformation(String minerId) {
		for (DataElement info : _minerRoot.getNestedData()) {
			if (info.getName().equals(minerId)) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Builds the element of a command: argument 0 is the subject, then the arguments, then a status child whose
	 * parent is the command. The command's A_SOURCE names the miner that registered the command's name.
	 * Returns null when no miner registered it.
	 */
	public DataElement createCommand(String command, DataElement subject, Iterable<DataElement> arguments) {
		DataElement descriptor = findCommandDescriptor(_descriptorRoot, command);
		if (descriptor == null) {
			return null;
		}
		return createCommand(command, descriptor.getAttribute(DE.A_SOURCE), subject, arguments);
	}

	private DataElement createCommand(String command, String minerId, DataElement subject, Iterable<DataElement> arguments) {
		DataElement commandElement = createObject(_log, "command", command);
		commandElement.setAttribute(DE.A_SOURCE, minerId);
		commandElement.addNestedData(subject);
		for (DataElement argument : arguments) {
			commandElement.addNestedData(argument);
		}
		createObject(commandElement, STATUS, "start");
		return commandElement;
	}

	/** The status of a command, its last child. */
	public static DataElement getStatus(DataElement commandElement) {
		List<DataElement> nested = commandElement.getNestedData();
		return nested.get(nested.size() - 1);
	}

	/** Builds a C_CANCEL command for the miner that runs the given command, with that command as argument 0. */
	public DataElement createCancelCommand(DataElement commandElement) {
		return createCommand("C_CANCEL", commandElement.getAttribute(DE.A_SOURCE), commandElement, List.of());
	}

	private DataElement findCommandDescriptor(DataElement parent, String command) {
		for (DataElement child : parent.getNestedData()) {
			if (COMMAND_DESCRIPTOR.equals(child.getAttribute(DE.A_TYPE)) && command.equals(child.getAttribute(DE.A_VALUE))) {
				return child;
			}
			DataElement found = findCommandDescriptor(child, command);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Hands the command to its miner, which answers through the command's status element. */
	public void command(DataElement commandElement) throws Exception {
		Miner miner;
		synchronized (this) {
			miner = _miners.get(commandElement.getAttribute(DE.A_SOURCE));
		}
		miner.handleCommand(commandElement);
	}

	/** Tells whoever waits on this DataStore that an element changed. */
	public synchronized void refresh(DataElement element) {
		notifyAll();
	}

	/** Sends a changed element on; in one process that is the same as refreshing it. */
	public void setObject(DataElement element) {
		refresh(element);
	}

	/** The element gets no more updates: it leaves its parent. */
	public void disconnectObject(DataElement element) {
		DataElement parent = element.getParent();
		if (parent != null) {
			parent.removeNestedData(element);
		}
		refresh(element);
	}

	public void trace(Throwable e) {
		e.printStackTrace();
	}

	public Client getClient() {
		return _client;
	}

	public int getServerIdleShutdownTimeout() {
		return DEFAULT_IDLE_SHUTDOWN_TIMEOUT;
	}
}
