/*
 * Registers the properties-file commands in the data store schema and hands each incoming command
 * to a worker thread that does the actual file work, returning the status element at once. Each
 * started worker is recorded in a map keyed by the status's parent command element, so a later
 * C_CANCEL naming that command can find and stop it. Finished or cancelled workers are pruned
 * whenever a new one is recorded. Workers are constructed with this miner, and cacheMap, timeout
 * and getFilePath are public members reachable through it. getFilePath maps a namespace to a JSON
 * file that must resolve inside the configured directory.
 */
package org.eclipse.rse.dstore.universal.miners;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.dstore.core.miners.Miner;
import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.CommonPropertyFile;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.CopyCommonPropertiesFileThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.CreateCommonPropertiesFileThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.DeleteCommonPropertiesFileContentsThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.DeleteCommonPropertiesFileThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.GetCommonPropertiesFilesThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.ModifyCommonPropertiesFileThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.QueryCommonPropertiesFileContentsThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.RenameCommonPropertiesFileThread;

/**
 * Properties Service Miner for the Universal Data Store.
 *
 * Provides handling of put, get, and delete properties commands from the Properties Service.
 */
public class CommonPropertiesMiner extends Miner
{

	/**
	 * Member Variable
	 */
	private DataElement deCommonPropertiesDescriptor;
	/**
	 * Maps a command DataElement (a status element's parent) to the ICancellableHandler running
	 * it. Entries are added and pruned only in updateCancellableThreads and read in handleCancel.
	 */
	protected HashMap _cancellableThreads;
        	
	/**
	 * Copied from the RSE_COMMON_PROPERTIES environment value in the constructor, so it is null
	 * when that variable is unset. getFilePath builds every file name from it.
	 */
	private String _commonPropertiesPath = null;

	// Cache Timeout in milliseconds
    public int timeout = 0;
    
    // Cache Map Structure
    public Map<String, CommonPropertyFile> cacheMap;
    
	/**
	 * Constructor
	 */
	public CommonPropertiesMiner()
	{
		super();
		_cancellableThreads = new HashMap();
		// Both maps start empty. The timeout below falls back to CACHE_DEFAULT (5000 ms) when the
		// environment variable is unset. A non-numeric value makes Integer.parseInt throw
		// NumberFormatException, which fails construction.
		cacheMap = new HashMap();
		
		// Set the common properties timeout
		this.timeout = ICommonPropertiesDataStoreConstants.COMMON_PROPERTIES_CACHE_TIMEOUT == null ? ICommonPropertiesDataStoreConstants.CACHE_DEFAULT : Integer.parseInt(ICommonPropertiesDataStoreConstants.COMMON_PROPERTIES_CACHE_TIMEOUT);
		
		// Directory holding the common properties files
		this._commonPropertiesPath = ICommonPropertiesDataStoreConstants.RSE_COMMON_PROPERTIES;
	}

	/**
	 * Called to extend the schema with new objects and commands
	 */
	public void extendSchema(DataElement schemaRoot)
	{
		// Every command descriptor created below hangs off this object descriptor.
		this.deCommonPropertiesDescriptor = _dataStore.createObjectDescriptor(schemaRoot, ICommonPropertiesDataStoreConstants.COMMON_PROPERTIES_FILE_DESCRIPTOR);
		// Each command below gets an abstracts/abstracted-by reference pair from this descriptor.
		DataElement cancellable = _dataStore.findObjectDescriptor("Cancellable");
		
		// The enabled descriptor exists in the schema only when a directory is configured. With
		// the variable unset or empty, the eight command descriptors are still created.
		if ((this._commonPropertiesPath != null) && (!this._commonPropertiesPath.isEmpty())) {
		    
			// Register properties file path object descriptor
			_dataStore.createObjectDescriptor(schemaRoot, ICommonPropertiesDataStoreConstants.COMMON_PROPERTIES_ENABLED_DESCRIPTOR);
		}

		// C_PUT_PROPERTIES
		DataElement createCMD = createCommandDescriptor(this.deCommonPropertiesDescriptor, "PutProps", ICommonPropertiesDataStoreConstants.C_PUT_PROPERTIES);
		_dataStore.createReference(cancellable, createCMD, "abstracts", "abstracted by");

		// C_GET_PROPERTIES
		DataElement getCMD = createCommandDescriptor(this.deCommonPropertiesDescriptor, "GetProps", ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES);
		_dataStore.createReference(cancellable, getCMD, "abstracts", "abstracted by");

		// C_DELETE_PROPERTIES
		DataElement deleteCMD = createCommandDescriptor(this.deCommonPropertiesDescriptor, "DeleteProps", ICommonPropertiesDataStoreConstants.C_DELETE_PROPERTIES);
		_dataStore.createReference(cancellable, deleteCMD, "abstracts", "abstracted by");

		// C_CREATE_PROPERTIES_FILE
		DataElement postCMD = createCommandDescriptor(this.deCommonPropertiesDescriptor, "PostPropsFile", ICommonPropertiesDataStoreConstants.C_CREATE_PROPERTIES_FILE);
		_dataStore.createReference(cancellable, postCMD, "abstracts", "abstracted by");
		
		// C_DELETE_PROPERTIES_FILE
		DataElement deleteFileCMD = createCommandDescriptor(this.deCommonPropertiesDescriptor, "DeletePropsFile", ICommonPropertiesDataStoreConstants.C_DELETE_PROPERTIES_FILE);
		_dataStore.createReference(cancellable, deleteFileCMD, "abstracts", "abstracted by");
		
		// C_RENAME_PROPERTIES_FILE
		DataElement renameFileCMD = createCommandDescriptor(this.deCommonPropertiesDescriptor, "RenamePropsFile", ICommonPropertiesDataStoreConstants.C_RENAME_PROPERTIES_FILE);
		_dataStore.createReference(cancellable, renameFileCMD, "abstracts", "abstracted by");
		
		// C_COPY_PROPERTIES_FILE
		DataElement copyFileCMD = createCommandDescriptor(this.deCommonPropertiesDescriptor, "CopyPropsFile", ICommonPropertiesDataStoreConstants.C_COPY_PROPERTIES_FILE);
		_dataStore.createReference(cancellable, copyFileCMD, "abstracts", "abstracted by");
		
		// C_GET_PROPERTIES_FILES
		DataElement getFilesCMD = createCommandDescriptor(this.deCommonPropertiesDescriptor, "GetPropsFiles", ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES_FILES);
		_dataStore.createReference(cancellable, getFilesCMD, "abstracts", "abstracted by");

		// Runs once, after all descriptors and references are in place, so the whole schema change
		// is refreshed together.
		_dataStore.refresh(schemaRoot);
	}

	/**
	 * Dispatches the properties service commands and cancellation.
	 */
	public DataElement handleCommand(DataElement theCommand) throws Exception
	{
		String name = getCommandName(theCommand);
		DataElement status = getCommandStatus(theCommand);
		// Argument 0 is passed on as the subject for create, delete-file and get-files. The other
		// workers receive the whole command so they can read further arguments themselves.
		DataElement subject = getCommandArgument(theCommand, 0);

		if (name.equals(ICommonPropertiesDataStoreConstants.C_PUT_PROPERTIES)) {
			return putProperties(theCommand, status);
		} 
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES)) {
			return getProperties(theCommand, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_DELETE_PROPERTIES)) {
			return deleteProperties(theCommand, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_CREATE_PROPERTIES_FILE)) {
			return createPropertiesFile(subject, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_DELETE_PROPERTIES_FILE)) {
			return deletePropertiesFile(subject, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_RENAME_PROPERTIES_FILE)) {
			return renamePropertiesFile(theCommand, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_COPY_PROPERTIES_FILE)) {
			return copyPropertiesFile(theCommand, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES_FILES)) {
			return getPropertiesFiles(subject, status);
		}
		else if ("C_CANCEL".equals(name))
		{
			// For a cancel, argument 0 must be the element that was used as the map key, which is
			// the original command element.
			return handleCancel(subject, status);
		}

		// An unrecognised name returns the status untouched, marked neither done nor cancelled.
		return status;
	}

	/**
	 * Calls helper method to put properties
	 * @param cmdElement
	 * @param status
	 * @return status
	 */
	private DataElement putProperties(DataElement cmdElement, DataElement status)
	{			
	    	// Every handler follows the same order: construct the worker, start it, then register
	    	// it. If the worker finishes before registration, updateCancellableThreads does not
	    	// record it. The returned status is not marked done here.
	    	ModifyCommonPropertiesFileThread modifyCommonPropertiesFileThread = new ModifyCommonPropertiesFileThread(cmdElement, this, _dataStore, status);
	    	modifyCommonPropertiesFileThread.start();
	    	// status.getParent() is the command element, and it becomes the key that handleCancel
	    	// later looks up.
	    	updateCancellableThreads(status.getParent(), modifyCommonPropertiesFileThread);
		return status;
	}
	    
	/**
	 * Calls helper method to query properties file contents
	 * @param cmdElement
	 * @param status
	 * @return status
	 */
	public DataElement getProperties(DataElement cmdElement, DataElement status)
	{	    
        	QueryCommonPropertiesFileContentsThread queryCommonPropertiesFileContentsThread = new QueryCommonPropertiesFileContentsThread(cmdElement, this, _dataStore, status);
        	queryCommonPropertiesFileContentsThread.start();
        	updateCancellableThreads(status.getParent(), queryCommonPropertiesFileContentsThread);
		return status;
	}
	    
	/**
	 * Calls helper method to delete properties file contents
	 * @param cmdElement
	 * @param status
	 * @return status
	 */
	public DataElement deleteProperties(DataElement cmdElement, DataElement status)
	{			
	    	DeleteCommonPropertiesFileContentsThread deleteCommonPropertiesFileContentsThread = new DeleteCommonPropertiesFileContentsThread(cmdElement, this, _dataStore, status);
	    	deleteCommonPropertiesFileContentsThread.start();
	    	updateCancellableThreads(status.getParent(), deleteCommonPropertiesFileContentsThread);
		return status;
	}
	
	/**
	 * Calls helper method to create properties file
	 * @param subject
	 * @param status
	 * @return status
	 */
	public DataElement createPropertiesFile(DataElement subject, DataElement status)
	{
		CreateCommonPropertiesFileThread createCommonPropertiesFileThread = new CreateCommonPropertiesFileThread(subject, this, _dataStore, status);
        	createCommonPropertiesFileThread.start();
        	updateCancellableThreads(status.getParent(), createCommonPropertiesFileThread);
		return status;
	}
	    
	/**
	 * Calls helper method to delete properties file
	 * @param subject
	 * @param status
	 * @return status
	 */
	public DataElement deletePropertiesFile(DataElement subject, DataElement status)
	{			
	    	DeleteCommonPropertiesFileThread deleteCommonPropertiesFileThread = new DeleteCommonPropertiesFileThread(subject, this, _dataStore, status);
		deleteCommonPropertiesFileThread.start();
		updateCancellableThreads(status.getParent(), deleteCommonPropertiesFileThread);
		return status;
	}
	
	/**
	 * Calls helper method to rename properties file
	 * @param cmdElement
	 * @param status
	 * @return status
	 */
	public DataElement renamePropertiesFile(DataElement cmdElement, DataElement status)
	{			
	    	RenameCommonPropertiesFileThread renameCommonPropertiesFileThread = new RenameCommonPropertiesFileThread(cmdElement, this, _dataStore, status);
	    	renameCommonPropertiesFileThread.start();
	    	updateCancellableThreads(status.getParent(), renameCommonPropertiesFileThread);
		return status;
	}

	/**
	 * Calls helper method to copy common properties file
	 * @param cmdElement
	 * @param status
	 * @return status
	 */
	private DataElement copyPropertiesFile(DataElement cmdElement, DataElement status)
	{
		CopyCommonPropertiesFileThread copyCommonPropertiesFileThread = new CopyCommonPropertiesFileThread(cmdElement, this, _dataStore, status);
		copyCommonPropertiesFileThread.start();
		updateCancellableThreads(status.getParent(), copyCommonPropertiesFileThread);
		return status;
	}
	    
	/**
	 * Calls helper method to get list of specified common properties files
	 * 
	 * @param subject
	 * @param status
	 * @return status
	 */
	private DataElement getPropertiesFiles(DataElement subject, DataElement status)
	{
	    	GetCommonPropertiesFilesThread getCommonPropertiesFilesThread = new GetCommonPropertiesFilesThread(subject, this, _dataStore, status);
		getCommonPropertiesFilesThread.start();
		updateCancellableThreads(status.getParent(), getCommonPropertiesFilesThread);
		return status;
	}

	/**
	 * Handle cancellation of the current command.
	 */
	public DataElement handleCancel(DataElement subject, DataElement status)
	{
		// A missing or already-finished handler is simply skipped. The status below is still
		// marked cancelled and then done either way.
		ICancellableHandler thread = (ICancellableHandler)_cancellableThreads.get(subject);
		if (thread != null && !thread.isDone())
		{
			thread.cancel();
		}
		// The name is first set to "cancelled" and refreshed, then overwritten with "done" and
		// refreshed again. The parent command is disconnected by both calls.
		statusCancelled(status);
		return statusDone(status);
	}

	/**
	 * Returns the version of this miner
	 */
	public String getVersion()
	{
		return "1.0.0";
	}

	/**
	 * Set the given status object to cancelled.
	 * @param status The status object
	 */
	public DataElement statusCancelled(DataElement status)
	{
		return statusCancelled(status, true);
	}

	/**
	 * Set the given status object to cancelled.
	 * @param status The status object
	 * @param spiritCommand
	 */
	protected DataElement statusCancelled(DataElement status, boolean spiritCommand)
	{
		// The refresh comes before the disconnect so the new name is pushed while the command
		// element is still attached.
		status.setAttribute(DE.A_NAME, "cancelled");
		_dataStore.refresh(status);
		if (spiritCommand)
		{
			_dataStore.disconnectObject(status.getParent());
		}
		return status;
	}

	/**
	 * Set the given status object to done.
	 * @param status The status object
	 */
	public DataElement statusDone(DataElement status)
	{
		return statusDone(status, true);
	}

	/**
	 * Set the given status object to done.
	 * @param status The status object
	 */
	protected DataElement statusDone(DataElement status, boolean spiritCommand)
	{
		status.setAttribute(DE.A_NAME, "done");
		_dataStore.refresh(status);
		if (spiritCommand)
		{
			_dataStore.disconnectObject(status.getParent());
		}
		return status;
	}

	/**
	 * Synchronized so concurrent registrations do not prune and insert into the map at the same
	 * time. Stale entries are removed first, then the new handler is added only if it is still
	 * running.
	 */
	public synchronized void updateCancellableThreads(DataElement command, ICancellableHandler thread)
	{
		List threadsToRemove = new ArrayList();

		// Keys are collected first and removed afterwards, because removing through the map while
		// iterating its keySet would throw ConcurrentModificationException.
		Iterator iter = _cancellableThreads.keySet().iterator();
		try
		{
			while (iter.hasNext())
			{
				DataElement threadElement = (DataElement)iter.next();
				ICancellableHandler theThread = (ICancellableHandler)_cancellableThreads.get(threadElement);
				// A null, done or cancelled handler can no longer be cancelled, so its entry is
				// dropped.
				if (theThread == null || theThread.isDone() || theThread.isCancelled())
				{
					threadsToRemove.add(threadElement);
				}
			}

			if (!threadsToRemove.isEmpty())
			{
				for (int i = 0; i < threadsToRemove.size(); i++)
				{
					_cancellableThreads.remove(threadsToRemove.get(i));
				}
			}
		}
		catch (Exception e)
		{
			// Any failure during pruning is only traced. The new handler is still considered for
			// insertion below.
			this._dataStore.trace(e);
		}

		// A handler that has already finished is not stored, so a later cancel for its command
		// finds nothing and just marks the status.
		if (!thread.isDone() && !thread.isCancelled())
		{
			_cancellableThreads.put(command, thread);
		}
	}
	
	/**
	 * Returns the unnormalized path string. Example: directory "/etc/props" and namespace "app"
	 * give "/etc/props/app.json".
	 */
	public String getFilePath(String namespace)
	{
		String filePath = "";
		
		// Avoids a doubled separator: "/etc/props/" plus "app" gives "/etc/props/app.json", not
		// "/etc/props//app.json".
		if (this._commonPropertiesPath.endsWith("/"))
		{
			filePath = this._commonPropertiesPath + namespace + ".json";
		}
		else
		{
			filePath = this._commonPropertiesPath + "/" + namespace + ".json";
		}
		
		// A relative directory is resolved against the process working directory before both paths
		// are compared.
		Path basePath = Paths.get(this._commonPropertiesPath).toAbsolutePath().normalize();
		Path resolvedPath = Paths.get(filePath).toAbsolutePath().normalize();
		// Path.startsWith compares whole name elements, so "/etc/props2/x.json" is not inside
		// "/etc/props". Namespace "../x" gives "/etc/props/../x.json", which normalizes to
		// "/etc/x.json" and is rejected. A path equal to the directory itself is rejected as well.
		if (!resolvedPath.startsWith(basePath) || resolvedPath.equals(basePath))
		{
			throw new IllegalArgumentException("Invalid namespace: " + namespace);
		}
		
		// The check runs on the normalized form, but the caller receives filePath as it was built.
		return filePath;
	}
}
