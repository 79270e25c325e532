/*
 * Copies one common-properties JSON file to a new name inside the same private or public area, and
 * caches both files. run delegates to handleCopyFile. That method resolves the names in command
 * arguments 0 and 1 to absolute paths and confines both to the area's base directory with
 * isInBaseDirectory. It then takes the source from the namespace cache or loads it from disk,
 * copies it on disk, and caches a fresh CommonPropertyFile for the target. Every outcome writes a
 * code into _status, refreshes the command element and hands _status to statusDone.
 */
package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;
import org.eclipse.rse.dstore.universal.miners.UniversalServerUtilities;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

public class CopyCommonPropertiesFileThread extends AbstractCommonPropertiesThread {

	/**
	 * Tag passed to logError so that logged failures name this class.
	 */
	public static final String CLASSNAME = "CopyCommonPropertiesFileThread";

	public CopyCommonPropertiesFileThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status) {
		super(cmdElement, miner, dataStore, status);
	}

	@Override
	public void run() {
		super.run();
		try {
			handleCopyFile();
		} catch (SystemMessageException e) {
			_status.setAttribute(DE.A_SOURCE, FAILED);
			_miner.statusDone(_status);
		}
		_isDone = true;
	}
	
	/**
	 * Copy JSON Object for an entire file
	 * 
	 * @return Status containing success/failed
	 * @throws SystemMessageException
	 */
	private DataElement handleCopyFile() throws SystemMessageException {

		DataElement origPathElement = _miner.getCommandArgument(_cmdElement, 0);
		DataElement newPathElement = _miner.getCommandArgument(_cmdElement, 1);


		// Check if file is private vs public and obtain absolute path
		String origFilePath = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE) ? _miner.getCommonPropertiesPrivateFilePath(origPathElement.getName()) : _miner.getCommonPropertiesPublicFilePath(origPathElement.getName());
		String newFilePath = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE) ? _miner.getCommonPropertiesPrivateFilePath(newPathElement.getName()) : _miner.getCommonPropertiesPublicFilePath(newPathElement.getName());

		CommonPropertyFile cpFile = null;

		try {
			// Both source and target must pass the check. A name whose canonical form climbs out
			// of the area, for example through "..", gets FAILED_400 before any file is touched.
			if (!isInBaseDirectory(origFilePath) || !isInBaseDirectory(newFilePath)) {
				_status.setAttribute(DE.A_SOURCE, FAILED_400);
				_dataStore.refresh(_cmdElement);
				return _miner.statusDone(_status);
			}
		} catch (IOException e) {
			String message = String.format("%s, filepath=%s, newFilePath=%s", e.toString(), origFilePath, newFilePath);
			UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
			_status.setAttribute(DE.A_SOURCE, FAILED_WITH_IOEXCEPTION);
			_dataStore.refresh(_cmdElement);
			return _miner.statusDone(_status);
		}

		// On a cache miss the source is loaded from disk and cached. If the file is missing, the
		// status is NAMESPACE_NOT_FOUND and cpFile stays null, so the copy is skipped but the status
		// is still completed.
		if (!_miner.getNamespaceCache(_accessLevel).get(origFilePath).isPresent()) {
			if (!new File(origFilePath).exists()) {
				_status.setAttribute(DE.A_SOURCE, NAMESPACE_NOT_FOUND);
				_status.setAttribute(DE.A_VALUE, origPathElement.getName());
			} else {
				try {
					cpFile = new CommonPropertyFile(origFilePath, _miner.timeout);
					_miner.getNamespaceCache(_accessLevel).put(origFilePath, cpFile);
				} catch (IOException e) {
					// I/O error retrieving JSON content from file
					String message = String.format("%s, filepath=%s", e.toString(), origFilePath);
					UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
					_status.setAttribute(DE.A_SOURCE, FAILED_WITH_IOEXCEPTION);
					_dataStore.refresh(_cmdElement);
					return _miner.statusDone(_status);
				}
			}
		} else {
			// On a cache hit the cached object only gates the copy; the bytes copied below are
			// still read from the source file on disk.
			cpFile = _miner.getNamespaceCache(_accessLevel).get(origFilePath).get();
		}

		if (cpFile != null) {
			try {
				File newFilename = new File(newFilePath);
				Path result =
					Files.copy(
						new File(origFilePath).toPath(), newFilename.toPath(), StandardCopyOption.REPLACE_EXISTING
					);
				if (result.toFile().exists()) {
					// The target is loaded from its freshly copied file and cached under its own
					// path, so later requests for the new name hit the cache.
					CommonPropertyFile newCpFile = new CommonPropertyFile(newFilePath, _miner.timeout);
					_miner.getNamespaceCache(_accessLevel).put(newFilePath, newCpFile);
				} else {
					_status.setAttribute(DE.A_SOURCE, FAILED);
				}
				boolean isPrivate = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE);
				// Because ownerOnly is set to isPrivate, a private copy is readable and writable
				// by its owner only, and a public copy by everyone.
				newFilename.setReadable(true, isPrivate);
				newFilename.setWritable(true, isPrivate);
			} catch (IOException e) {
				// I/O error retrieving JSON content from file
				String message = String.format("%s, filepath=%s, newFilePath=%s", e.toString(), origFilePath, newFilePath);
				UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
				_status.setAttribute(DE.A_SOURCE, FAILED_WITH_IOEXCEPTION);
			}
		}
		_dataStore.refresh(_cmdElement);
		return _miner.statusDone(_status);
	}

	private boolean isInBaseDirectory(String filePath) throws IOException, SystemMessageException {
		String baseDir = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE) ? _miner.getCommonPropertiesPrivatePath() : CommonPropertiesMiner.RSE_COMMON_PROPERTIES;
		// Canonical paths resolve ".", ".." and symbolic links, so both paths are compared by
		// their real location. Path.startsWith matches whole name elements, so "/base2/f" does not
		// count as under "/base". The base directory itself is rejected, which leaves only entries
		// below it.
		Path base = new File(baseDir).getCanonicalFile().toPath();
		Path target = new File(filePath).getCanonicalFile().toPath();
		return target.startsWith(base) && !target.equals(base);
	}

}
