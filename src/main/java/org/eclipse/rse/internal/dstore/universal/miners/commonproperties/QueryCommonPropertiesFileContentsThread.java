package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.IOException;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;
import org.eclipse.rse.dstore.universal.miners.UniversalServerUtilities;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.json.JSONException;

/**
 * This class performs the work to get the contents at the specified JSONPath 
 * within a common namespace file. It uses the CommonPropertyFile object to perform 
 * the reading. If the contents being queried at the JSONPath is not found, a message
 * will be sent to the client.
 *
 */
public class QueryCommonPropertiesFileContentsThread extends AbstractCommonPropertiesThread
{
	public final static String CLASSNAME="QueryCommonPropertiesFileContentsThread";//$NON-NLS-1$
	
	public static final String NAMESPACE_NOT_EXIST_ERROR = "Namespace is not found"; //$NON-NLS-1$
	
    public QueryCommonPropertiesFileContentsThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status)
    {
        super(cmdElement, miner, dataStore, status);
    }

    @Override
    public void run()
    {
    	super.run();
    	try
    	{
    		handleQueryFileContents();
    	}
    	catch(SystemMessageException e)
    	{
    		_status.setAttribute(DE.A_SOURCE, "failed"); //$NON-NLS-1$
    		// Both status attributes are set to "failed" on this path.
    		_status.setAttribute(DE.A_VALUE, "failed"); //$NON-NLS-1$
    		_miner.statusDone(_status);
    	}
    	
    	_isDone = true;
    }
    
    private DataElement handleQueryFileContents() throws SystemMessageException
    {
    	//the arguments come in this order...
		// - name of the property file to query
		// - jsonpath to the property(ies) to query
        DataElement pathElement = _miner.getCommandArgument(_cmdElement, 0);
        DataElement jsonPathElement = _miner.getCommandArgument(_cmdElement, 1);
        
        String filepath;
		if(_accessLevel.equals("private")) //$NON-NLS-1$
		{
	        filepath = _miner.getCommonPropertiesPrivateFilePath(pathElement.getName());
		}
		else
		{
			//access level is public
	        filepath = _miner.getCommonPropertiesPublicFilePath(pathElement.getName());
		}
        // This class does not override getCommonPropertyFile, so the creating variant in
        // ModifyCommonPropertiesFileThread is not used here.
        try
		{
			//Create the JSONPath object given the jsonpath string provided by user
        	JsonPath jsonPath = new JsonPath(jsonPathElement.getName());
			
			//Get the common property file to read contents from
			CommonPropertyFile cpFile = getCommonPropertyFile(filepath);
			//If the cpFile wasn't found, report the namespace as not found.
			if(cpFile == null)
			{
				_status.setAttribute(DE.A_SOURCE, "NAMESPACE_NOT_FOUND"); //$NON-NLS-1$
				// Attribute 3 echoes the requested namespace name.
				_status.setAttribute(DE.A_VALUE, pathElement.getName());
			}
			else
			{
				//If cpFile was found, then read it to get the contents
				Object obj = cpFile.getContent(jsonPath);
				// return the contents back to the client
				setResult(obj);
			}
		}
		catch (JSONException e)
		{
			UniversalServerUtilities.logError(CLASSNAME, e.getMessage(), e, _dataStore);
			// Any JSONException raised while reading is reported as JSON_PATH_NOT_FOUND.
			_status.setAttribute(DE.A_SOURCE, "JSON_PATH_NOT_FOUND"); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			String message = String.format("%s, filepath=%s", e.toString(), filepath); //$NON-NLS-1$
			UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
			_status.setAttribute(DE.A_SOURCE, "UNEXPECTED_IOEXCEPTION"); //$NON-NLS-1$
		}
        
        // Every outcome ends here, so the client always gets a refresh and a done status.
        _dataStore.refresh(_cmdElement);
        return _miner.statusDone(_status);
    }
}
