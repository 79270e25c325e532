package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.File;
import java.io.IOException;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;
import org.eclipse.rse.dstore.universal.miners.UniversalServerUtilities;
import org.eclipse.rse.internal.dstore.universal.miners.commonproperties.cache.LRUCache;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class performs the work to modify the contents at the specified JSONPath 
 * within a common namespace file. It uses the CommonPropertyFile object to perform 
 * the modification. If the JSONPath is not found, the status reports
 * JSON_PATH_NOT_FOUND to the client.
 *
 */
public class ModifyCommonPropertiesFileThread extends AbstractCommonPropertiesThread
{
	public final static String CLASSNAME="ModifyCommonPropertiesFileThread";//$NON-NLS-1$
	/**
	 * Both messages embed the raw input text as given by the client.
	 */
	private static final String INVALID_JSONARRAY_INPUT_ERROR = "Input is invalid. %s must contain only one element"; //$NON-NLS-1$
	private static final String INVALID_INPUT_TYPE_ERROR = "Input is invalid. %s must be either a JSON object or a JSON array structure"; //$NON-NLS-1$
	
    public ModifyCommonPropertiesFileThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status)
    {
        super(cmdElement, miner, dataStore, status);
    }

    @Override
    public void run()
    {
    	super.run();
    	try
    	{
    		handleModifyFile();
    	}
    	catch(SystemMessageException e)
    	{
    		// Only a SystemMessageException reaches here; the other outcomes set their status
    		// inside handleModifyFile.
    		_status.setAttribute(DE.A_SOURCE, "failed"); //$NON-NLS-1$
    		_miner.statusDone(_status);
    	}
    	
    	_isDone = true;
    }
    
    private DataElement handleModifyFile() throws SystemMessageException
    {
    	//the arguments come in this order...
		// - name of the property file to modify
		// - jsonpath to the property(ies) to modify
		// - the modified contents to put at the jsonpath  
        DataElement pathElement = _miner.getCommandArgument(_cmdElement, 0);
        DataElement jsonPathElement = _miner.getCommandArgument(_cmdElement, 1);
        DataElement jsonContentElement = _miner.getCommandArgument(_cmdElement, 2);
        
        String filepath;
		// Any level other than "private" is handled as public.
		if(_accessLevel.equals("private")) //$NON-NLS-1$
		{
	        filepath = _miner.getCommonPropertiesPrivateFilePath(pathElement.getName());
		}
		else
		{
			//access level is public
	        filepath = _miner.getCommonPropertiesPublicFilePath(pathElement.getName());
		}
        //Set all of the information for the contents that are being modified
        String jsonContent = jsonContentElement.getName();
        // The content is parsed before the file is fetched, so bad content fails before
        // getCommonPropertyFile can create a new namespace file.
        try
		{
			//Create the JSONPath object given the jsonpath string provided by user
			JsonPath jsonPath = new JsonPath(jsonPathElement.getName());
			//Create the contents to put at jsonpath
			Object value = getContent(jsonContent);
			//Get the common property file to modify
			CommonPropertyFile cpFile = getCommonPropertyFile(filepath);
			if(cpFile == null)
			{
				// Attribute 3 echoes the requested namespace name.
				_status.setAttribute(DE.A_SOURCE, "NAMESPACE_NOT_FOUND"); //$NON-NLS-1$
				_status.setAttribute(DE.A_VALUE, pathElement.getName());
			}
			else
			{
				//If cpFile was found or created, then modify it to put the contents
				Object object = cpFile.putContent(jsonPath, value);
				// return the entire object back to the client
				setResult(object);
			}
		}
		catch (JsonPathNotFoundException e)
		{
			UniversalServerUtilities.logError(CLASSNAME, e.getMessage(), e, _dataStore);
			_status.setAttribute(DE.A_SOURCE, "JSON_PATH_NOT_FOUND"); //$NON-NLS-1$
		}
		catch (JsonArrayContentException e)
		{
			// This handler must come before the JsonPathException one below, because this
			// exception extends JsonPathException.
			UniversalServerUtilities.logError(CLASSNAME, e.getMessage(), e, _dataStore);
			_status.setAttribute(DE.A_SOURCE, "JSON_ARRAY_NOT_ALLOWED"); //$NON-NLS-1$
		}
		catch (JsonPathException e)
        {
            UniversalServerUtilities.logError(CLASSNAME, e.getMessage(), e, _dataStore);
            // Catches any JsonPathException not handled by the more specific handlers above.
            _status.setAttribute(DE.A_SOURCE, "INVALID_JSON_PATH"); //$NON-NLS-1$
        }
        catch (JSONException e)
		{
			UniversalServerUtilities.logError(CLASSNAME, e.getMessage(), e, _dataStore);
			_status.setAttribute(DE.A_SOURCE, "INVALID_JSON_CONTENT"); //$NON-NLS-1$
			// Attribute 3 echoes the rejected content back to the client.
			_status.setAttribute(DE.A_VALUE, jsonContent);
		}
		catch (IOException e)
		{
			String message = String.format("%s, filepath=%s", e.toString(), filepath); //$NON-NLS-1$
			UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
			_status.setAttribute(DE.A_SOURCE, "UNEXPECTED_IOEXCEPTION"); //$NON-NLS-1$
		}
        
        // Every path above ends here, so the client always gets a refresh and a done status.
        _dataStore.refresh(_cmdElement);
        return _miner.statusDone(_status);
    }
    
    /**
     * Parse a string and return the content to use to set as a value.
     * If the user wishes to provide a JSON array, the JSON array provided by the user 
     * must contain only one JSON value. For example, [{"foobar":"foobar"}] is an acceptable 
     * JSON object to send. However, [{"foobar":"foobar"}, true] will throw a JSONException,
     * because it has more than one element. Note that the top level tokens indicating a 
     * JSON array token ([) and a JSON object token ({) must exist.
     * @param jsonContent - the JSON object, value or JSON array as a string.
     * @return the content parsed from the string.
     * @throws JSONException 
     */
	private Object getContent(String jsonContent) throws JSONException
	{
		Object content = null;
		// Null and blank input are rejected before parsing.
		if(jsonContent == null || jsonContent.trim().isEmpty())
		{
			throw new JSONException(String.format(INVALID_INPUT_TYPE_ERROR, jsonContent));
		}
		// The test is on the untrimmed text, so input with leading whitespace, such as " {...}",
		// is rejected.
		if(jsonContent.startsWith("{")) //$NON-NLS-1$
		{
			content = new JSONObject(jsonContent);
		}
		else if(jsonContent.startsWith("[")) //$NON-NLS-1$
		{
			JSONArray array = new JSONArray(jsonContent);
			// A one-element array is how a bare value is sent: "[5]" gives 5, and "[1,2]" is
			// rejected.
			if(array.length() != 1)
			{
				throw new JSONException(String.format(INVALID_JSONARRAY_INPUT_ERROR, jsonContent));
			}
			content = array.get(0);
		}
		else
		{
			throw new JSONException(String.format(INVALID_INPUT_TYPE_ERROR, jsonContent));
		}
		return content;
	}
	
	/**
	 * Gets the common namespace file object; if the namespace does not already exist,
	 * the namespace file will be created. If the namespace file already exists, the 
	 * cpFile from the cache will be returned.  When creating the namespace file, the 
	 * read and write properties on the file system will be set; it will set the read
	 * and write properties to true and will set them for the owner (unless it is a 
	 * public file; then they will be set for everyone).
	 * @param filepath the path to the common namespace
	 * @return the CommonPropertyFile object that is being modified by this thread
	 * @throws IOException an unexpected IOException occurs (note that this will not be thrown if the file cannot be written to)
	 */
	@Override
	protected CommonPropertyFile getCommonPropertyFile(String filepath) throws IOException
	{
		CommonPropertyFile cpFile;
		LRUCache cache = _miner.getNamespaceCache(_accessLevel);
		// Cache entries are keyed by the full file path within this access level's cache.
		if (!cache.get(filepath).isPresent())
		{
			File filename = new File(filepath);
            // createNewFile returns false for an existing file, so auditing and permission changes
            // happen only when the file is first created.
            boolean notAlreadyExist = filename.createNewFile();
            if (notAlreadyExist)
            {
                // Log in the Audit file when a new file is being created
                String[] auditData = { "WRITE", filepath, null, null }; //$NON-NLS-1$
                this._dataStore.getClient().getLogger().logAudit(auditData);
                
            	// Read and write for the owner only when private, for everyone otherwise
            	boolean isPrivate = _accessLevel.equals("private"); //$NON-NLS-1$
            	// The second argument limits the permission to the owner, which is true only for
            	// private namespaces.
            	filename.setReadable(true, isPrivate);
            	filename.setWritable(true, isPrivate);
            }
            cpFile = new CommonPropertyFile(filepath, _miner.timeout);
			return cache.put(filepath, cpFile).get();
		}
		else
		{
			return cache.get(filepath).get();
		}
	}
}
