// Stand-in for the DStore framework, which no registry serves: an element of the in-process DataStore tree.
package org.eclipse.dstore.core.model;

import java.util.ArrayList;
import java.util.List;

public class DataElement {
	private final String[] _attributes = new String[DE.A_SIZE];
	private final DataElement _parent;
	private final List<DataElement> _nestedData = new ArrayList<DataElement>();

	DataElement(DataElement parent, String type, String name) {
		_parent = parent;
		_attributes[DE.A_TYPE] = type;
		_attributes[DE.A_NAME] = name;
	}

	public synchronized String getAttribute(int attributeIndex) {
		return _attributes[attributeIndex];
	}

	public synchronized void setAttribute(int attributeIndex, String value) {
		_attributes[attributeIndex] = value;
	}

	public String getName() {
		return getAttribute(DE.A_NAME);
	}

	public DataElement getParent() {
		return _parent;
	}

	/** The children of this element, in the order they were added; a command's are its arguments, then its status. */
	public synchronized List<DataElement> getNestedData() {
		return new ArrayList<DataElement>(_nestedData);
	}

	public synchronized void addNestedData(DataElement element) {
		_nestedData.add(element);
	}

	synchronized void removeNestedData(DataElement element) {
		_nestedData.remove(element);
	}
}
