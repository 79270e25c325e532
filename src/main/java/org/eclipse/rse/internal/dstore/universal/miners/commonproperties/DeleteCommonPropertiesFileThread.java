/*
 * Deletes a namespace's JSON file for the access level named in the command and reports through
 * the command's status. After a deletion attribute 4 holds "success". When no file was there it
 * holds NAMESPACE_NOT_FOUND, with the namespace name in attribute 3. When deletion fails it holds
 * UNEXPECTED_IOEXCEPTION. Each outcome ends with the subject refreshed and the status marked done.
 */
package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;
import org.eclipse.rse.dstore.universal.miners.UniversalServerUtilities;

/**
 * Deletes the JSON file of a namespace and drops it from the cache of its access level.
 */
public class DeleteCommonPropertiesFileThread extends AbstractCommonPropertiesThread {
	public static final String CLASSNAME = "DeleteCommonPropertiesFileThread";

	public DeleteCommonPropertiesFileThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status) {
		super(cmdElement, miner, dataStore, status);
	}

	@Override
	public void run() {
		// No Runnable was passed to the Thread, so this call does nothing.
		super.run();
		handleDeleteFile();
		_isDone = true;
	}

	/**
	 * The client takes only a status that begins with "success" as done.
	 * 
	 * @return Status
	 */
	private DataElement handleDeleteFile() {
		DataElement subject = _miner.getCommandArgument(_cmdElement, 0);
		// Only the exact text "private" picks the private file path; any other level uses the
		// public one.
		String filePath = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE) ? _miner.getCommonPropertiesPrivateFilePath(subject.getName()) : _miner.getCommonPropertiesPublicFilePath(subject.getName());
		try {
			if (Files.deleteIfExists(Paths.get(filePath))) {
				// Dropping the entry keeps getCommonPropertyFile from returning the cached
				// document of a file that no longer exists.
				_miner.getNamespaceCache(_accessLevel).remove(filePath);
				String[] auditData = new String[] { "DELETE", filePath, null, null };
				UniversalServerUtilities.logAudit(auditData, _dataStore);
				_status.setAttribute(DE.A_SOURCE, SUCCESS);
			} else {
				_status.setAttribute(DE.A_SOURCE, NAMESPACE_NOT_FOUND);
				_status.setAttribute(DE.A_VALUE, subject.getName());
			}
		} catch (IOException e) {
			String message = String.format("%s, filepath=%s", e.toString(), filePath);
			UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
			_status.setAttribute(DE.A_SOURCE, UNEXPECTED_IOEXCEPTION);
		}
		_dataStore.refresh(subject);
		return _miner.statusDone(_status);
	}
}
