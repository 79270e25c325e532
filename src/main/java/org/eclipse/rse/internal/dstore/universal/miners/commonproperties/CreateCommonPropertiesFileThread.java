/*
 * Creates an empty JSON file for the namespace named by command argument 0, in the private or
 * public area chosen by the access level, and registers it in that area's namespace cache.
 * handleCreateFile resolves the name to an absolute path and rejects paths outside the base
 * directory. It then creates the file, sets status and permissions, and completes _status via
 * statusDone. Success is signalled on the subject element rather than in _status.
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

/**
 * Create the JSON file of a namespace
 *
 */
public class CreateCommonPropertiesFileThread extends AbstractCommonPropertiesThread {
	public static final String CLASSNAME = "CreateCommonPropertiesFileThread";


	public CreateCommonPropertiesFileThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status) {
		super(cmdElement, miner, dataStore, status);
	}

	@Override
	public void run() {
		super.run();
		try {
			handleCreateFile();
		} catch (SystemMessageException e) {
			_status.setAttribute(DE.A_SOURCE, FAILED);
			_miner.statusDone(_status);
		}
		_isDone = true;
	}

	/**
	 * Create JSON file and add an entry to namespace cache for it.
	 * Report a failure if the JSON file already exists
	 * 
	 * @return Status
	 * @throws SystemMessageException
	 */
	private DataElement handleCreateFile() throws SystemMessageException {
		DataElement subject = _miner.getCommandArgument(_cmdElement, 0);
		String filePath = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE) ? _miner.getCommonPropertiesPrivateFilePath(subject.getName()) : _miner.getCommonPropertiesPublicFilePath(subject.getName());
		File filename = new File(filePath);
		try {
			if (!isInBaseDirectory(filePath)) {
				_status.setAttribute(DE.A_SOURCE, FAILED_400);
				_dataStore.refresh(subject);
				return _miner.statusDone(_status);
			}
			// createNewFile returns false when the file already exists, so an existing namespace
			// is not overwritten and is reported as FAILED_400 with its name in the value.
			if (filename.createNewFile()) {
				// Audit record for the new file: the action and the path, with the last two
				// entries left null.
				String[] auditData = new String[] { "WRITE", filePath, null, null };
				_dataStore.getClient().getLogger().logAudit(auditData);
				_miner.getNamespaceCache(_accessLevel).put(filePath, new CommonPropertyFile(filePath, _miner.timeout));
				subject.setAttribute(DE.A_TYPE, C_CREATE_PROPERTIES_FILE); // for success
			} else {
				_status.setAttribute(DE.A_SOURCE, FAILED_400);
				_status.setAttribute(DE.A_VALUE, String.format(FAILED_WITH_EXIST_ARG, subject.getName()));
			}
			boolean isPrivate = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE);
			// Permissions are applied on both branches, so an existing file is also set to
			// owner-only access when private and to access for everyone when public.
			filename.setReadable(true, isPrivate);
			filename.setWritable(true, isPrivate);
		} catch (IOException e) {
			// Unable to create file due to I/O error
			String message = String.format("%s, filepath=%s", e.toString(), filePath);
			UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
			// An I/O failure from canonicalizing or creating the file is logged and reported as
			// FAILED_500, with FAILED_WITH_IOEXCEPTION as the value.
			_status.setAttribute(DE.A_SOURCE, FAILED_500);
			_status.setAttribute(DE.A_VALUE, FAILED_WITH_IOEXCEPTION);
		}
		// The subject element is refreshed here, not the command element, since a success is
		// recorded on the subject.
		_dataStore.refresh(subject);
		return _miner.statusDone(_status);
	}

	private boolean isInBaseDirectory(String filePath) throws IOException, SystemMessageException {
		// The canonical target must lie strictly below the canonical base of the current access
		// level; a path equal to the base, or one that resolves outside it, returns false.
		String baseDir = _accessLevel.equals(COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE) ? _miner.getCommonPropertiesPrivatePath() : CommonPropertiesMiner.RSE_COMMON_PROPERTIES;
		Path base = new File(baseDir).getCanonicalFile().toPath();
		Path target = new File(filePath).getCanonicalFile().toPath();
		return target.startsWith(base) && !target.equals(base);
	}
}
