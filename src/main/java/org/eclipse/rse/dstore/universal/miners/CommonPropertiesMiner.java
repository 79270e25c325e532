/*
 * Takes common-properties commands arriving through the DStore and hands each one to its own
 * worker thread, and gives those workers file paths, caches and status helpers. handleCommand
 * matches the command name. Each of the nine command methods starts a handler thread with the
 * command, this miner, the data store and the status element. It registers the handler in
 * _cancellableThreads under the status's parent and returns the status at once, while the work
 * goes on in the thread. Public namespace files sit under the RSE_COMMON_PROPERTIES directory, and
 * private ones sit under a folder in the client's home that load sets up. checkNamespace makes
 * sure a namespace's .json file can only resolve below those roots. The public cache is static, so
 * every miner instance in the JVM shares it; each instance has its own private cache.
 */
package org.eclipse.rse.dstore.universal.miners;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.dstore.core.miners.Miner;
import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.CopyCommonPropertiesFileThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.CreateCommonPropertiesFileThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.DeleteCommonPropertiesFileContentsThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.DeleteCommonPropertiesFileThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.GetCommonPropertiesFileLastModifiedThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.GetCommonPropertiesFilesThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.ModifyCommonPropertiesFileThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.QueryCommonPropertiesFileContentsThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.RenameCommonPropertiesFileThread;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.cache.LRUCache;

/**
 * Uses a local file to persist Common Properties
 */
public class CommonPropertiesMiner extends Miner
{
	/**
	 * Parent descriptor under which extendSchema registers every command descriptor.
	 */
	private DataElement    deCommonPropertiesDescriptor;
	/**
	 * Copied from the RSE_COMMON_PROPERTIES environment variable, so it is null when that variable
	 * is unset; extendSchema advertises the feature only when this is non-empty.
	 */
	private String _commonPropertiesPath = null;
	/**
	 * Set only by load, as the client's home plus the private relative folder; it stays null if
	 * load has not run or the relative name is empty.
	 */
	private String _commonPropertiesPrivatePath = null;
	/**
	 * Becomes true on the first call to getCommonPropertiesPrivatePath, so the directory check
	 * there runs once per instance.
	 */
	private boolean _commonPropertiesPrivatePathExists = false;
	
	/**
	 * Maps a command element (the parent of the status passed to each command method) to its
	 * running ICancellableHandler; updateCancellableThreads and cancelActivity change it while
	 * holding this miner's lock.
	 */
	protected HashMap _cancellableThreads;
	/**
	 * Cache timeout in milliseconds, set in the constructor: unset environment value gives
	 * CACHE_DEFAULT (5000), "2000" gives 2000.
	 */
	public int timeout = 0; //timeout for cache in milliseconds

	public static final String COMMON_PROPERTIES_CACHE_TIMEOUT = System.getenv("RSE_COMMON_PROPERTIES_TIMEOUT");
	public static final String RSE_COMMON_PROPERTIES = System.getenv("RSE_COMMON_PROPERTIES");
	/**
	 * Not final, because load replaces a null value with "private_common_properties"; an empty
	 * value is kept and disables the private path.
	 */
	public static String RSE_COMMON_PROPERTIES_PRIVATE_RELATIVE = System.getenv("RSE_COMMON_PROPERTIES_PRIVATE_RELATIVE");
	/**
	 * Default cache size used when RSE_COMMON_PROPERTIES_CACHE_CAPACITY is unset, empty or not an
	 * integer.
	 */
	public static int cacheCapacity = 10;
	
	static{
		 String rseCommonPropertiesCacheCapacity = System.getenv("RSE_COMMON_PROPERTIES_CACHE_CAPACITY");
		 if(rseCommonPropertiesCacheCapacity != null && !rseCommonPropertiesCacheCapacity.isEmpty()) {
			 try{
				 cacheCapacity = Integer.parseInt(rseCommonPropertiesCacheCapacity);
			 }catch(NumberFormatException e){
				 // OK - use default
			 }
		 }		
	}
	
	/**
	 * Static and shared by all miner instances; finish only prunes stale entries from it and never
	 * clears it.
	 */
	public static LRUCache publicNamespaceCache = new LRUCache(cacheCapacity);
	/**
	 * Per-instance cache for private namespaces, emptied in finish.
	 */
	private LRUCache privateNamespaceCache = new LRUCache(cacheCapacity);
	/**
	 * Constructor for CommonPropertiesMiner.
	 */
	public CommonPropertiesMiner()
	{
		super();
		this._cancellableThreads = new HashMap();
		// Integer.parseInt is not guarded here, so a non-numeric RSE_COMMON_PROPERTIES_TIMEOUT
		// makes the constructor throw NumberFormatException, whereas the capacity variable falls
		// back to its default.
		this.timeout = (COMMON_PROPERTIES_CACHE_TIMEOUT == null) ? ICommonPropertiesDataStoreConstants.CACHE_DEFAULT : Integer.parseInt(COMMON_PROPERTIES_CACHE_TIMEOUT);
		this._commonPropertiesPath = RSE_COMMON_PROPERTIES;
	}

	/**
	 * Creates the folder and any missing parents only when the path does not exist yet.
	 */
	private void checkPropertiesFolderAvailable(String path)
	{
	    File f = new File(path);
	    if (!f.exists())
	    {
	    	f.mkdirs();
	    }
	}
	
	/**
	 * Resolves the private root against the client's user.home property, for example "/home/u" +
	 * '/' + "private_common_properties", and creates that folder.
	 */
	protected void load()
	{
		if (RSE_COMMON_PROPERTIES_PRIVATE_RELATIVE == null){
			RSE_COMMON_PROPERTIES_PRIVATE_RELATIVE="private_common_properties";
		}

		// An empty relative name skips this block, so _commonPropertiesPrivatePath stays null.
		if (RSE_COMMON_PROPERTIES_PRIVATE_RELATIVE != null && RSE_COMMON_PROPERTIES_PRIVATE_RELATIVE.length() > 0)
		{
		    _commonPropertiesPrivatePath = _dataStore.getClient().getProperty("user.home") + File.separatorChar + RSE_COMMON_PROPERTIES_PRIVATE_RELATIVE;
	        checkPropertiesFolderAvailable(_commonPropertiesPrivatePath);
		}
	}
	
 	/**
 	 * Extend the schema for the data store
 	 */
 	public void extendSchema(DataElement schemaRoot)
 	{
    	this.deCommonPropertiesDescriptor = _dataStore.createObjectDescriptor(schemaRoot, ICommonPropertiesDataStoreConstants.COMMON_PROPERTIES_FILE_DESCRIPTOR);
	    // Each command descriptor below is made abstracted by this Cancellable descriptor.
	    DataElement cancellable = _dataStore.findObjectDescriptor("Cancellable");
	    
	    //Create the descriptor to determine whether the feature is enabled
	    if (_commonPropertiesPath != null && !_commonPropertiesPath.isEmpty())
	    {
	    	 // Clients can detect that the service is enabled from this descriptor, which exists
	    	 // only when a public properties directory is configured.
	    	 _dataStore.createObjectDescriptor(schemaRoot, ICommonPropertiesDataStoreConstants.COMMON_PROPERTIES_ENABLED_DESCRIPTOR);
	    }
	    
		// All nine commands follow the same two steps: a descriptor under the file descriptor,
		// then a reference from Cancellable. A new command needs both steps plus a matching branch
		// in handleCommand.
		DataElement createCMD = createCommandDescriptor(deCommonPropertiesDescriptor, "PutProps", ICommonPropertiesDataStoreConstants.C_PUT_PROPERTIES);
        _dataStore.createReference(cancellable, createCMD, "abstracts", "abstracted by");

		DataElement getCMD = createCommandDescriptor(deCommonPropertiesDescriptor, "GetProps", ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES);
        _dataStore.createReference(cancellable, getCMD, "abstracts", "abstracted by");
        
		DataElement deleteCMD = createCommandDescriptor(deCommonPropertiesDescriptor, "DeleteProps", ICommonPropertiesDataStoreConstants.C_DELETE_PROPERTIES);
        _dataStore.createReference(cancellable, deleteCMD, "abstracts", "abstracted by");
        
        DataElement postCMD = createCommandDescriptor(deCommonPropertiesDescriptor, "PostPropsFile", ICommonPropertiesDataStoreConstants.C_CREATE_PROPERTIES_FILE);
        _dataStore.createReference(cancellable, postCMD, "abstracts", "abstracted by");
        
        DataElement deleteFileCMD = createCommandDescriptor(deCommonPropertiesDescriptor, "DeletePropsFile", ICommonPropertiesDataStoreConstants.C_DELETE_PROPERTIES_FILE);
        _dataStore.createReference(cancellable, deleteFileCMD, "abstracts", "abstracted by");
        
        DataElement renameFileCMD = createCommandDescriptor(deCommonPropertiesDescriptor, "RenamePropsFile", ICommonPropertiesDataStoreConstants.C_RENAME_PROPERTIES_FILE);
        _dataStore.createReference(cancellable, renameFileCMD, "abstracts", "abstracted by");
        
        DataElement copyFileCMD = createCommandDescriptor(deCommonPropertiesDescriptor, "CopyPropsFile", ICommonPropertiesDataStoreConstants.C_COPY_PROPERTIES_FILE);
        _dataStore.createReference(cancellable, copyFileCMD, "abstracts", "abstracted by");
        
        DataElement getFilesCMD = createCommandDescriptor(deCommonPropertiesDescriptor, "GetPropsFiles", ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES_FILES);
        _dataStore.createReference(cancellable, getFilesCMD, "abstracts", "abstracted by");
        
        DataElement getFileLastModifiedTimeStampCMD = createCommandDescriptor(deCommonPropertiesDescriptor,"GetPropsFileLastModifiedTimeStamp", ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES_FILE_LAST_MODIFIED_TIMESTAMP);
        _dataStore.createReference(cancellable, getFileLastModifiedTimeStampCMD,"abstracts","abstracted by");
        
        
        // One refresh after every descriptor is created publishes the extended schema.
        _dataStore.refresh(schemaRoot);	    
	}
 	
	/**
	 * Unrecognised names return the status unchanged and start no thread. For C_CANCEL the first
	 * argument must be the same command element that was used as the key in _cancellableThreads,
	 * or nothing is found to cancel.
	 */
	public DataElement handleCommand(DataElement theCommand) throws Exception {
		String name     = getCommandName(theCommand);
		DataElement status = getCommandStatus(theCommand);
		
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
			return createPropertiesFile(theCommand, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_DELETE_PROPERTIES_FILE)) {
			return deletePropertiesFile(theCommand, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_RENAME_PROPERTIES_FILE)) {
			return renamePropertiesFile(theCommand, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_COPY_PROPERTIES_FILE)) {
			return copyPropertiesFile(theCommand, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES_FILES)) {
			return getPropertiesFiles(theCommand, status);
		}
		else if (name.equals(ICommonPropertiesDataStoreConstants.C_GET_PROPERTIES_FILE_LAST_MODIFIED_TIMESTAMP)) {
			return getPropertiesFileLastModified(theCommand, status);
		}
		else if ("C_CANCEL".equals(name)) {
			return handleCancel(getCommandArgument(theCommand, 0), status);
		}
		
		return status;
	}
		
    /**
     * Save a common properties file
     */
    private DataElement putProperties(DataElement cmdElement, DataElement status) {

       	// The thread is started before it is registered, and updateCancellableThreads stores only
       	// a handler that is not yet done or cancelled, so a handler that finishes at once is never
       	// kept.
       	ModifyCommonPropertiesFileThread modifyCommonPropertiesFileThread = new ModifyCommonPropertiesFileThread(cmdElement, this, _dataStore, status);
    	modifyCommonPropertiesFileThread.start();
        // The key is the command element that owns this status, which is the element a later
        // C_CANCEL names.
        updateCancellableThreads(status.getParent(), modifyCommonPropertiesFileThread);
    	
        return status;
    }
    
    /**
     * Load a common properties file
     */
    public DataElement getProperties(DataElement cmdElement, DataElement status) {

    	// Same pattern as putProperties: start the handler, register it under the command, return
    	// the status unchanged.
    	QueryCommonPropertiesFileContentsThread queryCommonPropertiesFileContentsThread = new QueryCommonPropertiesFileContentsThread(cmdElement, this, _dataStore, status);
    	queryCommonPropertiesFileContentsThread.start();
        updateCancellableThreads(status.getParent(), queryCommonPropertiesFileContentsThread);

        return status;
    }
    
    /**
     * Delete contents of a common properties file
     */
    public DataElement deleteProperties(DataElement cmdElement, DataElement status) {
    	
    	DeleteCommonPropertiesFileContentsThread deleteCommonPropertiesFileContentsThread = new DeleteCommonPropertiesFileContentsThread(cmdElement, this, _dataStore, status);
    	deleteCommonPropertiesFileContentsThread.start();
    	updateCancellableThreads(status.getParent(), deleteCommonPropertiesFileContentsThread);
    	
        return status;
    }
    
    /**
     * Create a common properties file
     */
    public DataElement createPropertiesFile(DataElement cmdElement, DataElement status) {
    	
    	CreateCommonPropertiesFileThread createCommonPropertiesFileThread = new CreateCommonPropertiesFileThread(cmdElement, this, _dataStore, status);
    	createCommonPropertiesFileThread.start();
    	updateCancellableThreads(status.getParent(), createCommonPropertiesFileThread);
    	
    	return status;
    }
    
    /**
     * Get the last modified time stamp of a common properties file
     */
    public DataElement getPropertiesFileLastModified(DataElement cmdElement, DataElement status) {
    	
    	GetCommonPropertiesFileLastModifiedThread getCommonPropertiesFileLastModifiedThread = new GetCommonPropertiesFileLastModifiedThread(cmdElement, this, _dataStore, status);
    	getCommonPropertiesFileLastModifiedThread.start();
    	updateCancellableThreads(status.getParent(), getCommonPropertiesFileLastModifiedThread);
    	
    	return status;
    }
    
    /**
     * Delete a common properties file
     */
    public DataElement deletePropertiesFile(DataElement cmdElement, DataElement status) {
    	
    	DeleteCommonPropertiesFileThread deleteCommonPropertiesFileThread = new DeleteCommonPropertiesFileThread(cmdElement, this, _dataStore, status);
    	deleteCommonPropertiesFileThread.start();
    	updateCancellableThreads(status.getParent(), deleteCommonPropertiesFileThread);
    	
        return status;
    }
    
    /**
     * Rename a common properties file
     */
    public DataElement renamePropertiesFile(DataElement cmdElement, DataElement status) {
    	
    	RenameCommonPropertiesFileThread renameCommonPropertiesFileThread = new RenameCommonPropertiesFileThread(cmdElement, this, _dataStore, status);
    	renameCommonPropertiesFileThread.start();
    	updateCancellableThreads(status.getParent(), renameCommonPropertiesFileThread);
    	
        return status;
    }
    
    /**
     * Copy a common properties file to a new Location
     */
    private DataElement copyPropertiesFile(DataElement cmdElement, DataElement status) {
    	
    	CopyCommonPropertiesFileThread copyCommonPropertiesFileThread = new CopyCommonPropertiesFileThread(cmdElement, this, _dataStore, status);
    	copyCommonPropertiesFileThread.start();
    	updateCancellableThreads(status.getParent(), copyCommonPropertiesFileThread);
    	
        return status;    	
    }
    
    /**
     * Get listing of all common properties files
     */
    private DataElement getPropertiesFiles(DataElement cmdElement, DataElement status) {
    	
    	GetCommonPropertiesFilesThread getCommonPropertiesFilesThread = new GetCommonPropertiesFilesThread(cmdElement, this, _dataStore, status);
    	getCommonPropertiesFilesThread.start();
    	updateCancellableThreads(status.getParent(), getCommonPropertiesFilesThread);
    	
        return status;
    }
    
	/**
	 * The status always ends as "done": statusCancelled first sets "cancelled", refreshes and
	 * disconnects the command, then statusDone sets "done". This happens even when no handler is
	 * found or it has already finished.
	 */
	public DataElement handleCancel(DataElement subject, DataElement status)
	{
		ICancellableHandler thread = (ICancellableHandler)_cancellableThreads.get(subject);
		if (thread != null && !thread.isDone())
			thread.cancel();
		
		statusCancelled(status);
		return statusDone(status);
	}
	
	public String getVersion()
	{
		// Fixed version string reported for this miner.
		return "1.0.0";
	}
	
	public DataElement statusCancelled(DataElement status)
	{
		return statusCancelled(status, true);
	}	
	
	/**
	 * With spiritCommand true, the command element that owns the status is disconnected after the
	 * status is refreshed; the public overloads always pass true.
	 */
	protected DataElement statusCancelled(DataElement status, boolean spiritCommand)
	{
		status.setAttribute(DE.A_NAME, "cancelled");
		_dataStore.refresh(status);
		if (spiritCommand)
		{
			_dataStore.disconnectObject(status.getParent());
		}
		return status;
	}

	public DataElement statusDone(DataElement status)
	{
		return statusDone(status, true);
	}
		
	/**
	 * Same as statusCancelled except the status name becomes "done".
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
	 * Delete completed/cancelled thread from the list of cancellable 
	 * handlers than add the new handler. 
	 * This method is getting cmd element in order to guarantee  that there is only 
	 * one handler per command , thus avoiding memory leak
	 * @param command - the dataElement of the command for which the handler runs
	 * @param thread - the handler
	 */
	 public synchronized void updateCancellableThreads(DataElement command, ICancellableHandler thread)
	    {
	    	// Finished entries are collected first and removed in a second loop, because removing
	    	// from the HashMap while iterating its keySet would throw
	    	// ConcurrentModificationException.
	    	List threadsToRemove = new ArrayList();
	    	
	    	Iterator iter = _cancellableThreads.keySet().iterator();
	    	try
	    	{
		    	while( iter.hasNext())
		    	{
		    	   	DataElement threadElement = (DataElement) iter.next();
		        	ICancellableHandler theThread = (ICancellableHandler) _cancellableThreads.get(threadElement);
		        	// Entries with a null, done or cancelled handler are pruned, so the map only
		        	// holds handlers that may still be running.
		        	if ((theThread == null) || theThread.isDone() || theThread.isCancelled())
		        	{
		        		//this thread is terminated - add to list for removal
		        	    	threadsToRemove.add(threadElement);
		        	}  	
		      	}	    	
		    	if(!threadsToRemove.isEmpty())
	    		{
	    			for(int i=0; i<threadsToRemove.size(); i++)
	    			{
	    				_cancellableThreads.remove(threadsToRemove.get(i));
	    			}
	    		}	    	
	    	}
	    	catch(Exception e)
	    	{
    	    	// A failure while pruning is only traced, and the new handler is still considered
    	    	// for registration below.
    	    	_dataStore.trace(e);
	    	}
	    	// HashMap.put replaces any earlier handler for the same command, so each command keeps
	    	// at most one entry.
	    	if (!thread.isDone() && !thread.isCancelled())
	    	{
  	    		_cancellableThreads.put(command, thread);
	    	}
	    }
	
	 private static void checkNamespace(String namespace)
	 {
		 // Examples: "team/app" normalizes to "team/app.json" and passes; "a/../../x" normalizes
		 // to "../x.json", which starts with "..", and "/etc/x" is absolute, so both throw.
		 // Path.startsWith compares whole name elements, so "..x" is accepted.
		 Path p = Paths.get(namespace + ICommonPropertiesDataStoreConstants.JSON_FILE_EXTENSION).normalize();
		 if (p.isAbsolute() || p.getRoot() != null || p.startsWith(".."))
		 {
			 throw new IllegalArgumentException("Invalid namespace: " + namespace);
		 }
	 }

	 public String getCommonPropertiesPublicFilePath(String namespace)
	 {
		 checkNamespace(namespace);
		 // A trailing "/" on the root avoids a doubled separator: "/data/props/" and "/data/props"
		 // both give "/data/props/ns.json" for namespace "ns" on a system whose separator is '/'.
		 if (_commonPropertiesPath.endsWith("/"))
		 {
			 return _commonPropertiesPath + namespace + ICommonPropertiesDataStoreConstants.JSON_FILE_EXTENSION;
		 }
		 else
	     {
	        return _commonPropertiesPath + File.separatorChar + namespace + ICommonPropertiesDataStoreConstants.JSON_FILE_EXTENSION;
	     }
	 }
	 
	 public String getCommonPropertiesPrivateFilePath(String namespace)
	 {
		 checkNamespace(namespace);
		 // Same joining rule as the public path, applied to the private root set by load.
		 if (_commonPropertiesPrivatePath.endsWith("/"))
		 {
			 return _commonPropertiesPrivatePath + namespace + ICommonPropertiesDataStoreConstants.JSON_FILE_EXTENSION;
		 }
		 else
	     {
	        return _commonPropertiesPrivatePath + File.separatorChar + namespace + ICommonPropertiesDataStoreConstants.JSON_FILE_EXTENSION;
	     }
	 }
	 
	 /**
	  * To be called when we know we are going to create a Private Common Properties file.
	  */
	 public String getCommonPropertiesPrivatePath()
	 {
		 // After the first call the flag skips the filesystem check, so a folder deleted later is
		 // not recreated by this method.
		 if (_commonPropertiesPrivatePathExists == false)
		 {
		    File f = new File(_commonPropertiesPrivatePath);
		    if (!f.exists())
		    {
		    	f.mkdirs();
		    }
			 
		    _commonPropertiesPrivatePathExists = true;
		 }
		 return _commonPropertiesPrivatePath;	
	 }
	 
	 public LRUCache getNamespaceCache(String accessLevel)
	 {
		 // The match is case-insensitive, so "PRIVATE" selects the private cache; any other value,
		 // including null, selects the shared public cache.
		 if (ICommonPropertiesDataStoreConstants.COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE.equalsIgnoreCase(accessLevel))
		 {
			 return privateNamespaceCache;
		 }
		 else
		 {
			 return publicNamespaceCache;
		 }
	 }
	 
	 public void cancelActivity()
	 {
		 try
		 {
			 if (this._cancellableThreads != null)
			 {
				 // Locks on this miner, as updateCancellableThreads does. Running handlers are
				 // cancelled, then every entry is dropped. Any Throwable is logged rather than thrown.
				 synchronized (this)
				 {
					 Set keys = this._cancellableThreads.keySet();
		    				    	
					 Iterator iteratorKeys = keys.iterator();
					 while(iteratorKeys.hasNext())
					 {		    		
						 Object key = iteratorKeys.next();		    		
		
						 ICancellableHandler thread = (ICancellableHandler)this._cancellableThreads.get(key);
						 if (thread != null && !thread.isDone())
						 {
							 thread.cancel();
						 }
					 }
					 this._cancellableThreads.clear();
				 }
			 }
		 }
		 catch (Throwable e)
		 {
				// The error is logged under the label "UniversalFileSystemMiner".
				UniversalServerUtilities.logError("UniversalFileSystemMiner", e.toString(), e, _dataStore);
		 }
	 }
	 
	 /**
	  * Running handlers are cancelled before either cache is touched, and super.finish runs last.
	  */
	 @Override
	 public void finish()
	 {
		 //cancel any running threads
		 cancelActivity();
		 //Clear the private cache to release memory
		 privateNamespaceCache.clear();
		 
		 //Remove stale elements from the public cache, only allow objects to remain that are younger than the DStore timeout
		 publicNamespaceCache.removeStale(_dataStore.getServerIdleShutdownTimeout());
		 
		 //End DStore processing
		 super.finish();
	 }
}
