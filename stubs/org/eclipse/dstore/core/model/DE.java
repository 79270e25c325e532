// Stand-in for the DStore framework, which no registry serves: the attribute places of a DataElement.
package org.eclipse.dstore.core.model;

public class DE {
	public static final int A_TYPE = 0;
	/** The name; on a status element, its state ("done" or "cancelled"). */
	public static final int A_NAME = 2;
	public static final int A_VALUE = 3;
	public static final int A_SOURCE = 4;

	/** The number of attribute places an element holds. */
	static final int A_SIZE = 5;
}
