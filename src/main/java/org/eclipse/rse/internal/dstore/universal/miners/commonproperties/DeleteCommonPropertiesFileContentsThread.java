/*
 * Removes the JSON content at a given path from a namespace file in the private or public area.
 * handleDeleteFileContents takes the namespace name from argument 0 and the JSON path from
 * argument 1, and resolves the file path. It confirms the file lies under the base directory,
 * fetches the CommonPropertyFile through getCommonPropertyFile and calls deleteContent on it. A
 * JSONException becomes FAILED_404 carrying its message and an IOException becomes FAILED_500.
 * Every branch ends by refreshing the command element and completing _status.
 */
package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;
import org.eclipse.rse.dstore.universal.miners.UniversalServerUtilities;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.json.JSONException;

public class DeleteCommonPropertiesFileContentsThread extends AbstractCommonPropertiesThread {

	public static final String CLASSNAME = "DeleteCommonPropertiesFileContentsThread";

	/**
	 * The same message is used when the file lies outside the base directory and when no file is
	 * found, so a caller cannot tell the two cases apart.
	 */
	public static final String NAMESPACE_NOT_EXIST_ERROR = "Namespace is not found";
	

	public DeleteCommonPropertiesFileContentsThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status) {
		super(cmdElement, miner, dataStore, status);
	}

	@Override
	public void run() {
		super.run();
		try {
			handleDeleteFileContents();
		} catch (SystemMessageException e) {
			_status.setAttribute(DE.A_SOURCE, FAILED);
			// This branch sets both source and value to FAILED.
			_status.setAttribute(DE.A_VALUE, FAILED);
			_miner.statusDone(_status);
		}
		_isDone = true;
	}

	/**
	 * Delete JSON object from a namespace
	 * 
	 * @return Status containing success/failed
	 * @throws SystemMessageException
	 */
	private DataElement handleDeleteFileContents() throws SystemMessageException {
		DataElement pathElement = _miner.getCommandArgument(_cmdElement, 0);
		DataElement jsonPathElement = _miner.getCommandArgument(_cmdElement, 1);

		// Check if file is private vs public and obtain absolute path
		String filePath = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE) ? _miner.getCommonPropertiesPrivateFilePath(pathElement.getName()) : _miner.getCommonPropertiesPublicFilePath(pathElement.getName());
		
		try {
			// The JSON path is parsed before any file check, so it is built even for requests that
			// are then rejected.
			JsonPath jsonPath = new JsonPath(jsonPathElement.getName());

			if (!isInBaseDirectory(filePath)) {
				throw new JsonPathNotFoundException(NAMESPACE_NOT_EXIST_ERROR);
			}

			CommonPropertyFile cpFile = getCommonPropertyFile(filePath);
			// A null result from getCommonPropertyFile is treated the same as a namespace outside
			// the base directory.
			if (cpFile == null) {
				throw new JsonPathNotFoundException(NAMESPACE_NOT_EXIST_ERROR);
			}

			cpFile.deleteContent(jsonPath);
		} catch (JSONException e) {
			// JSON content invalid or does not exist
			_status.setAttribute(DE.A_SOURCE, FAILED_404);
			_status.setAttribute(DE.A_VALUE, e.getMessage());
			_dataStore.refresh(_cmdElement);
			return _miner.statusDone(_status);
		} catch (IOException e) {
			// I/O error retrieving file
			String message = String.format("%s, filepath=%s", e.toString(), filePath);
			// The logged message carries the namespace file path but not the JSON path.
			UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
			_status.setAttribute(DE.A_SOURCE, FAILED_500);
			_status.setAttribute(DE.A_VALUE, FAILED_WITH_IOEXCEPTION);
			_dataStore.refresh(_cmdElement);
			return _miner.statusDone(_status);
		}
		_dataStore.refresh(_cmdElement);
		return _miner.statusDone(_status);
	}

	private boolean isInBaseDirectory(String filePath) throws IOException, SystemMessageException {
		String baseDir = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE) ? _miner.getCommonPropertiesPrivatePath() : CommonPropertiesMiner.RSE_COMMON_PROPERTIES;
		// Both paths are canonicalized so that ".." and symbolic links cannot place the target
		// outside the base. startsWith compares whole path elements, and equality with the base is
		// excluded.
		Path base = new File(baseDir).getCanonicalFile().toPath();
		Path target = new File(filePath).getCanonicalFile().toPath();
		return target.startsWith(base) && !target.equals(base);
	}
	
}
