/*
 * Lists the common-properties directory for the caller's access level and returns the base names
 * of its .json files as a JSON array in the status value. The thread calls super.run() first and
 * then the handler. A SystemMessageException marks the status source "failed", and _isDone is set
 * once either path finishes. Cancellation is checked before each directory entry, and a cancelled
 * run reports through statusCancelled without writing the list.
 */
package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.File;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;
import org.eclipse.rse.dstore.universal.miners.UniversalServerUtilities;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.json.JSONArray;

/**
 * This class retrieves common namespace files.  It does not check for contents in the files.
 *
 */
public class GetCommonPropertiesFilesThread extends AbstractCommonPropertiesThread
{
	public final static String CLASSNAME="GetCommonPropertiesFilesThread";//$NON-NLS-1$
	
    public GetCommonPropertiesFilesThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status)
    {
        super(cmdElement, miner, dataStore, status);
    }

    @Override
    public void run()
    {
    	super.run();
    	try
    	{
    		handleGetFiles();
    	}
    	catch(SystemMessageException e)
    	{
    		_status.setAttribute(DE.A_SOURCE, "failed"); //$NON-NLS-1$
    		_miner.statusDone(_status);
    	}
    	
    	_isDone = true;
    }
    
    private DataElement handleGetFiles() throws SystemMessageException
    {
    	String cpDir = CommonPropertiesMiner.RSE_COMMON_PROPERTIES;
		// Only the exact access level "private" selects the per-user directory; any other value
		// lists the public one.
		if(_accessLevel.equals("private")) //$NON-NLS-1$
		{
			cpDir = _miner.getCommonPropertiesPrivatePath();
		}
    	File cpDirFile = new File(cpDir);
    	File[] listOfFiles = cpDirFile.listFiles(); 
    	// The directory may not exist yet; treat it as empty
    	if (listOfFiles == null)
    	{
    		listOfFiles = new File[0];
    	}
    	
    	JSONArray result = new JSONArray();
    	for (int i = 0; i < listOfFiles.length; i++) 
    	{
    		if (isCancelled())
    		{
    			UniversalServerUtilities.logInfo(CLASSNAME, "Operation is canceled" , _dataStore); //$NON-NLS-1$
    			_status.setAttribute(DE.A_VALUE, "GetCommonPropertiesNamespaces"); //$NON-NLS-1$
    			_miner.statusCancelled(_status);
    			return _status;
    		}
    		
    	  if (listOfFiles[i].isFile() && listOfFiles[i].getName().endsWith(".json")) //$NON-NLS-1$
      	  {
    		  // The name is cut at its first dot, so "app.json" gives "app" and "app.v2.json" also
    		  // gives "app".
    		  result.put(listOfFiles[i].getName().split("\\.")[0]);//$NON-NLS-1$
      	  } 
      	} 

    	_status.setAttribute(DE.A_VALUE, result.toString(getJSONIndentFactor()));
        
        // The first command argument is refreshed so the client sees the updated status.
        DataElement subject = _miner.getCommandArgument(_cmdElement, 0);
        _dataStore.refresh(subject);
        return _miner.statusDone(_status);
    }
   

}
