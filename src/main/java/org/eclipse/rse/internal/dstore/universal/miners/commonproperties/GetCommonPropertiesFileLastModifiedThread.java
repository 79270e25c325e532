/*
 * Looks up the namespace file for the command's access level. It puts the file's last-modified
 * time into status attribute 3, in milliseconds as decimal text. If the file is missing, it sets
 * NAMESPACE_NOT_FOUND with the namespace name instead. Either way the subject is refreshed and the
 * status marked done.
 */
package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.File;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;

/**
 * Gets the time, in milliseconds, at which the JSON file of a namespace was last modified.
 */
public class GetCommonPropertiesFileLastModifiedThread extends AbstractCommonPropertiesThread {
	public static final String CLASSNAME = "GetCommonPropertiesFileLastModifiedThread";

	public GetCommonPropertiesFileLastModifiedThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status) {
		super(cmdElement, miner, dataStore, status);
	}

	@Override
	public void run() {
		super.run();
		handleGetLastModified();
		_isDone = true;
	}

	/**
	 * @return Status with the time as decimal text in attribute 3
	 */
	private DataElement handleGetLastModified() {
		DataElement subject = _miner.getCommandArgument(_cmdElement, 0);
		// Only the exact text "private" selects the private path.
		String filePath = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE) ? _miner.getCommonPropertiesPrivateFilePath(subject.getName()) : _miner.getCommonPropertiesPublicFilePath(subject.getName());
		File file = new File(filePath);
		if (file.exists()) {
			// On success attribute 4 is left unchanged; only attribute 3 is set.
			_status.setAttribute(DE.A_VALUE, Long.toString(file.lastModified()));
		} else {
			_status.setAttribute(DE.A_SOURCE, NAMESPACE_NOT_FOUND);
			_status.setAttribute(DE.A_VALUE, subject.getName());
		}
		_dataStore.refresh(subject);
		return _miner.statusDone(_status);
	}
}
