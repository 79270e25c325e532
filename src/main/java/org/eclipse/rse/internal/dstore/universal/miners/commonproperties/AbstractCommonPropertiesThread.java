package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;
import org.eclipse.rse.dstore.universal.miners.ICancellableHandler;
import org.eclipse.rse.dstore.universal.miners.ICommonPropertiesDataStoreConstants;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.cache.LRUCache;
import org.json.JSONObject;

/**
 * The base of the workers that run the common properties commands, one thread per command. A worker reports
 * through the command's status: attribute 4 an error or status code, attribute 3 the value.
 */
public abstract class AbstractCommonPropertiesThread extends Thread implements ICancellableHandler, ICommonPropertiesDataStoreConstants
{
	protected DataElement _cmdElement;
	protected CommonPropertiesMiner _miner;
	protected DataStore _dataStore;
	protected DataElement _status;
	/**
	 * The subject's attribute 4: "private" or "public".
	 */
	protected String _accessLevel;
	protected volatile boolean _isDone = false;
	private volatile boolean _isCancelled = false;

	public AbstractCommonPropertiesThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status)
	{
		_cmdElement = cmdElement;
		_miner = miner;
		_dataStore = dataStore;
		_status = status;
		_accessLevel = miner.getCommandArgument(cmdElement, 0).getAttribute(DE.A_SOURCE);
	}

	public boolean isDone()
	{
		return _isDone;
	}

	public boolean isCancelled()
	{
		return _isCancelled;
	}

	public void cancel()
	{
		_isCancelled = true;
	}

	/**
	 * The namespace's cached file, else the file read and cached.
	 * @return null when no such file exists
	 */
	protected CommonPropertyFile getCommonPropertyFile(String filepath) throws IOException
	{
		LRUCache cache = _miner.getNamespaceCache(_accessLevel);
		Optional<CommonPropertyFile> cpFile = cache.get(filepath);
		if (cpFile.isPresent())
		{
			return cpFile.get();
		}
		if (!new File(filepath).exists())
		{
			return null;
		}
		return cache.put(filepath, new CommonPropertyFile(filepath, _miner.timeout)).get();
	}

	/**
	 * Puts the value's JSON text into status attribute 3.
	 */
	protected void setResult(Object value)
	{
		_status.setAttribute(DE.A_VALUE, JSONObject.valueToString(value));
	}

	/**
	 * The JSON texts sent back are compact.
	 */
	protected int getJSONIndentFactor()
	{
		return 0;
	}
}
