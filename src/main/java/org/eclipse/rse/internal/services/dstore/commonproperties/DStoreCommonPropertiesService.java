package org.eclipse.rse.internal.services.dstore.commonproperties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.dstore.core.model.IDataStoreProvider;
import org.eclipse.rse.services.clientserver.messages.SimpleSystemMessage;
import org.eclipse.rse.services.commonproperties.CommonPropertiesDisabledException;
import org.eclipse.rse.services.commonproperties.CommonPropertiesException;
import org.eclipse.rse.services.commonproperties.CommonPropertiesIllegalArgumentException;
import org.eclipse.rse.services.commonproperties.CommonPropertiesResourceNotFoundException;
import org.eclipse.rse.services.commonproperties.ICommonPropertiesService;
import org.eclipse.rse.services.dstore.AbstractDStoreService;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client side of the common properties service. Each operation builds a "properties.fileObject"
 * subject under the CommonPropertiesMiner element, sends one command and reads the reply from the
 * status element: attribute 4 carries an error or status code and attribute 3 carries the value.
 */
public class DStoreCommonPropertiesService extends AbstractDStoreService implements ICommonPropertiesService {

	/**
	 * Miner information element that is the parent of every subject and argument this class
	 * creates. Only checkIfDisabled fills it in, so every public method must run that check before
	 * it builds any DataElement.
	 */
	private DataElement _minerElement = null;
	/**
	 * Cached result of the enabled check. Null means not checked yet, so the DataStore lookups run
	 * once per initialization.
	 */
	private Boolean _isDisabled = null;

	/**
	 * Constructor for DStoreCommonPropertiesService.
	 * @param dataStoreProvider the DataStore provider
	 */
	public DStoreCommonPropertiesService(IDataStoreProvider dataStoreProvider)
	{
		super(dataStoreProvider);
	}

	/**
	 * Adds nothing to the inherited miner initialization.
	 */
	protected void initMiner(IProgressMonitor monitor)
	{
		super.initMiner(monitor);
	}
	
	@Override
	public void uninitService(IProgressMonitor monitor) {
		// Clearing the cache makes the next call run the enabled check again and fetch the miner
		// element again.
		_isDisabled = null;
		super.uninitService(monitor);
	}


	/**
	 * Returns the DataStore miner id for CommonPropertiesMiner miner.
	 * @return the CommonProperties miner id.
	 */
	protected String getMinerId() {
		// The same id is used for the miner lookup in checkIfDisabled.
		return "org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner";
	}

	/**
	 * Returns true when the server has no "properties.enabled" descriptor and false otherwise. The
	 * first call that finds the service disabled caches true and throws here. Later calls return
	 * true and the caller throws the same exception, so callers see the exception either way.
	 */
	private boolean checkIfDisabled() throws CommonPropertiesDisabledException {
		
		if (_isDisabled == null) {
			// The lookups below read from the DataStore, so initialization has to finish first.
			if (!isInitialized()) {
				waitForInitialize(null);
			}

			DataStore dataStore = getDataStore();
			// This id must stay equal to the one returned by getMinerId.
			_minerElement = dataStore.findMinerInformation("org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner"); 
			
	        DataElement commonPropertiesEnabled = dataStore.findObjectDescriptor("properties.enabled");
	        if (commonPropertiesEnabled == null) {
	        	_isDisabled = true;
	        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
	        							IStatus.ERROR,
	        							CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
	        }
			_isDisabled = false;
		}
		return _isDisabled;
	}
	
    /**
     * List all namespace based on AccessLevel. 
     * 
     * @param accessLevel
     * @param monitor
     * @return List of String as namespace name
     * 
     * @throws CommonPropertiesDisabledException
     * @throws CommonPropertiesException
     */
    public List<String> listNamespaces (AccessLevel accessLevel, IProgressMonitor monitor) 
			throws CommonPropertiesDisabledException, CommonPropertiesException {
		// The enabled check comes first in every public method. It also sets
		// _minerElement, which the createObject calls below depend on.
		if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		DataStore dataStore = getDataStore();
		String dstoreType = "properties.fileObject";
		
		// create the subject; attribute 4 carries the access level
		DataElement subject = dataStore.createObject(_minerElement, dstoreType, "");
		subject.setAttribute(DE.A_SOURCE, accessLevel.toString());
		
		// execute command; the status reports errors in attribute 4 and the value in attribute 3
		DataElement status = dsStatusCommand(subject, "C_GET_PROPERTIES_FILES", monitor);
		// A non-empty attribute 4 is an error code. It is used as the message key, with attribute
		// 3 as the detail.
		if (status.getAttribute(DE.A_SOURCE) != null && !status.getAttribute(DE.A_SOURCE).isEmpty()) {
			throw new CommonPropertiesException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR, 
				CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE))));
		}
		
		// handle properties.
		JSONArray result = new JSONArray(status.getAttribute(DE.A_VALUE));
        // Every element of the reply array must be a JSON string, or the cast below throws
        // ClassCastException. An empty array gives an empty list.
        List list = result.toList();
        List<String> resultList = new ArrayList<String>();
        for (Object item : list) {
        	resultList.add((String) item);
        }
		return resultList;
					
	}


      /**
       * Get CommonPropertiesContent based on namespace name and the path of content.
       * 
       * @param namespace
       * @param path - JsonPointer for the api
       * @param accessLevel
       * @param monitor
       * @return JSONObject - the properties, or a result key holding the array when the content is an array.
       * 
       * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
       * @throws CommonPropertiesIllegalArgumentException
       * @throws CommonPropertiesResourceNotFoundException
       * @throws CommonPropertiesException - throws exception if failed to retrieve the CommonProperties.
       */
    public JSONObject getCommonProperties(String namespace, String path, AccessLevel accessLevel, IProgressMonitor monitor)
    		throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException {
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
        JSONObject result = new JSONObject();
		DataStore dataStore = getDataStore();
		String dstoreType = "properties.fileObject";
		
		// create the subject
		DataElement subject = dataStore.createObject(_minerElement, dstoreType, namespace);
		// The namespace is the subject's name and the JSON pointer is the name of the single
		// argument. Both are children of the miner element.
		subject.setAttribute(DE.A_SOURCE, accessLevel.toString());

		// create the rest of arguments
		DataElement jsonPathElement = dataStore.createObject(_minerElement, dstoreType, path);
		
		ArrayList<DataElement> argList = new ArrayList<DataElement>();
		argList.add(jsonPathElement);
		
		// execute command
		DataElement status = dsStatusCommand(subject, argList, "C_GET_PROPERTIES", monitor);
		
		// handle properties.
		if (status.getAttribute(DE.A_SOURCE) != null && !status.getAttribute(DE.A_SOURCE).isEmpty()) {
			throw new CommonPropertiesException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR, 
				CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE))));
		} else if (status.getAttribute(DE.A_VALUE).startsWith("[")) {
			result.put("result", new JSONArray(status.getAttribute(DE.A_VALUE)));
		} else if (status.getAttribute(DE.A_VALUE).startsWith("{")) {
			// Object content is returned as parsed: attribute 3 {"a":1} gives {"a":1}.
			result = new JSONObject(status.getAttribute(DE.A_VALUE));
		} else {
			// A string, number or boolean comes back in the one-element array form in which
			// setCommonProperties sends it: attribute 3 5 gives {"result":[5]}.
			result.put("result", new JSONArray("[" + status.getAttribute(DE.A_VALUE) + "]"));
		}

		return result;
	}    
    

    /**
     * Create a Common Properties namespace based on given AccessLevel.
     * 
     * @param namespace
     * @param accessLevel
     * @param monitor
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException
     * @throws CommonPropertiesException - throws exception if failed to create the CommonProperties.
     */
    public void createNamespace(String namespace, AccessLevel accessLevel, IProgressMonitor monitor)
    		throws CommonPropertiesIllegalArgumentException, CommonPropertiesDisabledException, CommonPropertiesException {
    	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
        JSONObject result = new JSONObject();
		DataStore dataStore = getDataStore();
		String dstoreType = "properties.fileObject";
		
		// create the subject
		DataElement subject = dataStore.createObject(_minerElement, dstoreType, namespace);
		subject.setAttribute(DE.A_SOURCE, accessLevel.toString());
		
		// execute command
		DataElement status = dsStatusCommand(subject, "C_CREATE_PROPERTIES_FILE", monitor);

		// handle properties.
		if (status.getAttribute(DE.A_SOURCE) != null && !status.getAttribute(DE.A_SOURCE).isEmpty()) {
			// The server's error code becomes the message key, and attribute 3 supplies the
			// detail.
			throw new CommonPropertiesException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR, 
				CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE))));
		}

		result.put("content", new JSONObject().put("result","success"));
    }

    /**
     * Rename a Common Properties namespace with given namespace based on given AccessLevel.
     * 
     * @param namespace Original name
     * @param newNamespace New name 
     * @param accessLevel
     * @param monitor
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException - throws exception if namespace or new namespace is empty.
     * @throws CommonPropertiesResourceNotFoundException - throws exception if namespace is not found in the accessLevel
     * @throws CommonPropertiesException
     */
    public void renameNamespace (String namespace, String newNamespace, AccessLevel accessLevel, IProgressMonitor monitor)
    		throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException {
    	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		// Validation follows the enabled check, so on a disabled server empty names still get the
		// disabled exception.
		if (namespace.isEmpty() || newNamespace.isEmpty()) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR,
				CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}

        JSONObject result = new JSONObject();	
		String dstoreType = "properties.fileObject";
		
		// create the subject
		DataStore dataStore = getDataStore();
		// The subject is named by the current namespace and the single argument by the new one.
		DataElement subject = dataStore.createObject(_minerElement, dstoreType, namespace);
		subject.setAttribute(DE.A_SOURCE, accessLevel.toString());
		
		// create the rest of arguments
		DataElement newNamespaceElement = dataStore.createObject(_minerElement, dstoreType, newNamespace);
		ArrayList<DataElement> argList = new ArrayList<DataElement>();
		argList.add(newNamespaceElement);
		
		// execute command
		DataElement status = dsStatusCommand(subject, argList, "C_RENAME_PROPERTIES_FILE", monitor);
		
		// handle properties.
		if (status.getAttribute(DE.A_SOURCE) != null && !status.getAttribute(DE.A_SOURCE).isEmpty()) {
			// NAMESPACE_NOT_FOUND raises the not-found exception and any other code the general one,
			// each with the text of the code and its detail.
			if (status.getAttribute(DE.A_SOURCE).equals("NAMESPACE_NOT_FOUND")) {
				throw new CommonPropertiesResourceNotFoundException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
					IStatus.ERROR, CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE)))); 
			} else {
				throw new CommonPropertiesException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
					IStatus.ERROR, CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE))));
			} 
		} else {
			result.put("content", new JSONObject().put("result","success"));
		}
	}
    
    /**
     * Copy a Common Properties namespace with given namespace based on given AccessLevel.
     * 
     * @param namespace Original name
     * @param newNamespace New name 
     * @param accessLevel
     * @param monitor
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException - throws exception if namespace or new namespace is empty.
     * @throws CommonPropertiesResourceNotFoundException - throws exception if namespace is not found in the accessLevel
     * @throws CommonPropertiesException
     */
    public void copyNamespace (String namespace, String newNamespace, AccessLevel accessLevel, IProgressMonitor monitor)
    		throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException {
    	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		// Validation follows the enabled check, so on a disabled server empty names still get the
		// disabled exception.
		if (namespace.isEmpty() || newNamespace.isEmpty()) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR,
				CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}

        JSONObject result = new JSONObject();	
		String dstoreType = "properties.fileObject";
		
		// create the subject
		DataStore dataStore = getDataStore();
		// The subject is named by the source namespace and the single argument by the target.
		DataElement subject = dataStore.createObject(_minerElement, dstoreType, namespace);
		subject.setAttribute(DE.A_SOURCE, accessLevel.toString());
		
		// create the rest of arguments
		DataElement newNamespaceElement = dataStore.createObject(_minerElement, dstoreType, newNamespace);
		ArrayList<DataElement> argList = new ArrayList<DataElement>();
		argList.add(newNamespaceElement);
		
		// execute command
		DataElement status = dsStatusCommand(subject, argList, "C_COPY_PROPERTIES_FILE", monitor);
		
		// handle properties.
		if (status.getAttribute(DE.A_SOURCE) != null && !status.getAttribute(DE.A_SOURCE).isEmpty()) {
			// NAMESPACE_NOT_FOUND raises the not-found exception and any other code the general one,
			// each with the text of the code and its detail.
			if (status.getAttribute(DE.A_SOURCE).equals("NAMESPACE_NOT_FOUND")) {
				throw new CommonPropertiesResourceNotFoundException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
					IStatus.ERROR, CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE)))); 
			} else {
				throw new CommonPropertiesException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
					IStatus.ERROR, CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE))));
			} 
		} else {
			result.put("content", new JSONObject().put("result","success"));
		}

	}
    
    /**
     * Delete a Common Properties namespace with given namespace based on given AccessLevel.
     * 
     * @param namespace
     * @param accessLevel
     * @param monitor
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException - throws exception if namespace is empty.
     * @throws CommonPropertiesResourceNotFoundException
     * @throws CommonPropertiesException - throws exception if failed to delete the namespace
     */
    public void deleteNamespace(String namespace, AccessLevel accessLevel, IProgressMonitor monitor)
    		throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException {
 	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		// Validation follows the enabled check, so on a disabled server an empty name still gets
		// the disabled exception.
		if (namespace.isEmpty()) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR,
				CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}
        JSONObject result = new JSONObject();
		String dstoreType = "properties.fileObject";
		
		// create the subject
		DataStore dataStore = getDataStore();
		DataElement subject = dataStore.createObject(_minerElement, dstoreType, namespace);
		subject.setAttribute(DE.A_SOURCE, accessLevel.toString());
		
		// execute command
		DataElement status = dsStatusCommand(subject, "C_DELETE_PROPERTIES_FILE", monitor);
		
		// handle properties.
		String statusAttribute = status.getAttribute(DE.A_SOURCE);
		// The other commands treat an empty status as success, but this one must report success
		// explicitly. Only a status starting with "success" passes; null, empty or any other value
		// throws.
		if (statusAttribute != null && statusAttribute.startsWith("success")) {
			result.put("content", new JSONObject().put("result",statusAttribute));
		} 	else {
			throw new CommonPropertiesException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR, 
				CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE))));
		}
	}

    /**
     * Update Common Properties with give namespace and path based on given AccessLevel.
     * 
     * @param namespace
     * @param path JsonPointer for where to put the value
     * @param propertyInJson JSONObject with key/value of CommonPropteries.
     * @param accessLevel
     * @param monitor
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException - throws exception if namespace or path is empty or the content is null.
     * @throws CommonPropertiesResourceNotFoundException
     * @throws CommonPropertiesException - throws exception if failed to update Common properties
     */
	public void setCommonProperties(String namespace, String path, JSONObject propertyInJson, AccessLevel accessLevel, IProgressMonitor monitor)
    		throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException {
    	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		// A null object is rejected here, before toString would be called on it.
		if (namespace.isEmpty() || path.isEmpty() || propertyInJson == null) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR,
				CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}
		
		// The object is sent as its own JSON text, so {"a":1} goes out unchanged.
		setCommonPropertiesApi(namespace, path, propertyInJson.toString(), accessLevel, monitor);
	}
    
    /**
     * Update Common Properties with give namespace and path based on given AccessLevel.
     * 
     * @param namespace
     * @param path JsonPointer for where to put the value
     * @param propertyInJson JSONArray with the CommonProperties values
     * @param accessLevel
     * @param monitor
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException - throws exception if namespace or path is empty or the content is null.
     * @throws CommonPropertiesResourceNotFoundException
     * @throws CommonPropertiesException - throws exception if failed to update Common properties
     */
	public void setCommonProperties(String namespace, String path, JSONArray propertyInJson, AccessLevel accessLevel, IProgressMonitor monitor)
    		throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException {
    	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		// A null array is rejected here, before toString would be called on it.
		if (namespace.isEmpty() || path.isEmpty() || propertyInJson == null) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR,
				CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}
		
		// The array is sent as its own JSON text, so [1,2] goes out unchanged.
		setCommonPropertiesApi(namespace, path, propertyInJson.toString(), accessLevel, monitor);
	}

    /**
     * Update Common Properties with give namespace and path based on given AccessLevel.
     * 
     * @param namespace 
     * @param path JsonPointer for where to put the value
     * @param propertyValue String value, sent wrapped in a JSON array
     * @param accessLevel
     * @param monitor
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException - throws exception if namespace or path is empty.
     * @throws CommonPropertiesResourceNotFoundException
     * @throws CommonPropertiesException - throws exception if failed to update Common properties
     */
	public void setCommonProperties(String namespace, String path, String propertyValue, AccessLevel accessLevel,
			IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException,
			CommonPropertiesDisabledException, CommonPropertiesException {
    	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		if (namespace.isEmpty() || path.isEmpty()) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR,
				CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}
		
		JSONArray propertyValueInArray = new JSONArray();
		// A scalar is wrapped in a one-element array, so "abc" is sent as ["abc"].
		propertyValueInArray.put(propertyValue);
		setCommonPropertiesApi(namespace, path, propertyValueInArray.toString(), accessLevel, monitor);
	}
	
    /**
     * Update Common Properties with give namespace and path based on given AccessLevel.
     * 
     * @param namespace 
     * @param path JsonPointer for where to put the value
     * @param propertyValue Number value, sent wrapped in a JSON array
     * @param accessLevel
     * @param monitor
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException - throws exception if namespace or path is empty.
     * @throws CommonPropertiesResourceNotFoundException
     * @throws CommonPropertiesException - throws exception if failed to update Common properties
     */
	public void setCommonProperties(String namespace, String path, Number propertyValue, AccessLevel accessLevel,
			IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException,
			CommonPropertiesDisabledException, CommonPropertiesException {
    	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		if (namespace.isEmpty() || path.isEmpty()) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR,
				CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}
		
		JSONArray propertyValueInArray = new JSONArray();
		// A scalar is wrapped in a one-element array, so 5 is sent as [5].
		propertyValueInArray.put(propertyValue);
		setCommonPropertiesApi(namespace, path, propertyValueInArray.toString(), accessLevel, monitor);
	}
	
    /**
     * Update Common Properties with give namespace and path based on given AccessLevel.
     * 
     * @param namespace 
     * @param path JsonPointer for where to put the value
     * @param propertyValue boolean value, sent wrapped in a JSON array
     * @param accessLevel
     * @param monitor
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException - throws exception if namespace or path is empty.
     * @throws CommonPropertiesResourceNotFoundException
     * @throws CommonPropertiesException - throws exception if failed to update Common properties
     */
	public void setCommonProperties(String namespace, String path, boolean propertyValue, AccessLevel accessLevel,
			IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException,
			CommonPropertiesDisabledException, CommonPropertiesException {
    	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		if (namespace.isEmpty() || path.isEmpty()) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR,
				CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}
		
		JSONArray propertyValueInArray = new JSONArray();
		// A scalar is wrapped in a one-element array, so true is sent as [true].
		propertyValueInArray.put(propertyValue);
		setCommonPropertiesApi(namespace, path, propertyValueInArray.toString(), accessLevel, monitor);
	}
	
	/**
	 * Shared sender for every setCommonProperties overload. The callers have already run the
	 * enabled check and the argument validation, so this method repeats neither.
	 */
	private void setCommonPropertiesApi(String namespace, String path, String propertyInJson, AccessLevel accessLevel, IProgressMonitor monitor)
    		throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException {
    
        JSONObject result = new JSONObject();
		String dstoreType = "properties.fileObject";
		
		// create the subject
		DataStore dataStore = getDataStore();
		DataElement subject = dataStore.createObject(_minerElement, dstoreType, namespace);
		subject.setAttribute(DE.A_SOURCE, accessLevel.toString());
		
		// create the rest of arguments
		DataElement jsonPathElement = dataStore.createObject(_minerElement, dstoreType, path);
		DataElement jsonContentElement = dataStore.createObject(_minerElement, dstoreType, propertyInJson);
		ArrayList<DataElement> argList = new ArrayList<DataElement>();
		// Keep this order: the path argument first, then the JSON content.
		argList.add(jsonPathElement);
		argList.add(jsonContentElement);
		
		// execute command
		DataElement status = dsStatusCommand(subject, argList, "C_PUT_PROPERTIES", monitor);
		
		// handle properties.
		if (status.getAttribute(DE.A_SOURCE) != null && !status.getAttribute(DE.A_SOURCE).isEmpty()) {
			// The server's error code becomes the message key, and attribute 3 supplies the
			// detail.
			throw new CommonPropertiesException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR, 
				CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE))));
		}
		// The reply in attribute 3 must be JSON object text. Otherwise the JSONObject constructor
		// throws JSONException, after the update has already been sent.
		result.put("content", new JSONObject(status.getAttribute(DE.A_VALUE)));
    }
    
    /**
     * Removes the value at the JSON pointer path inside the namespace for the given access level.
     * A disabled service is rejected first, then an empty namespace or path, before anything is
     * sent.
     */
    public void deleteCommonProperties(String namespace, String path, AccessLevel accessLevel, IProgressMonitor monitor)
    		throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException {
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		if (namespace.isEmpty() || path.isEmpty()) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR,
				CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}
        JSONObject result = new JSONObject();
		String dstoreType = "properties.fileObject";
		
		// create the subject
		DataStore dataStore = getDataStore();
		DataElement subject = dataStore.createObject(_minerElement, dstoreType, namespace);
		subject.setAttribute(DE.A_SOURCE, accessLevel.toString());
		
		// create the rest of arguments
		DataElement jsonPathElement = dataStore.createObject(_minerElement, dstoreType, path);
		dataStore.setObject(_minerElement);

		ArrayList<DataElement> argList = new ArrayList<DataElement>();
		argList.add(jsonPathElement);
		
		// execute command
		DataElement status = dsStatusCommand(subject, argList,  "C_DELETE_PROPERTIES", monitor);
		
		// handle properties.
		String statusAttribute = status.getAttribute(DE.A_SOURCE);
		// This is the reverse of deleteNamespace. Only a status starting with "failed" throws;
		// null, empty or any other value counts as success.
		if (statusAttribute != null && statusAttribute.startsWith("failed")) {
			throw new CommonPropertiesException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR, 
				CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE))));
		} 	else {
		result.put("content", new JSONObject().put("result",statusAttribute));
		}
	}
	

    /**
     * Get the last modified timestamp of a Common Properties namespace.
     * 
     * @param namespace
     * @param accessLevel
     * @param monitor
     * @return long last modified timestamp
     * 
     * @throws CommonPropertiesDisabledException - throws exception if Common Properties Service is disabled
     * @throws CommonPropertiesIllegalArgumentException - throws exception if namespace is null or empty.
     * @throws CommonPropertiesResourceNotFoundException
     * @throws CommonPropertiesException - throws exception if failed to get the timestamp
     */
    @Override
	public long getNamespaceLastModified(String namespace, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException,
			CommonPropertiesDisabledException, CommonPropertiesException {
    	
        if (checkIfDisabled()) {
        	throw new CommonPropertiesDisabledException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
        			IStatus.ERROR,
        			CommonPropertiesServiceMessages.getMessage("COMMON_PROPERTIES_SERVICE_DISABLED")));
        }
		
		// This method also rejects a null namespace, not just an empty one.
		if (namespace == null || namespace.isEmpty()) {
			throw new CommonPropertiesIllegalArgumentException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR, CommonPropertiesServiceMessages.getMessage("PATH_NAMES_AND_CONTENT_REQUIRE")));
		}

		DataStore dataStore = getDataStore();
		String dstoreType = "properties.fileObject";
		
		// create the subject
		DataElement subject = dataStore.createObject(_minerElement, dstoreType, namespace);
		subject.setAttribute(DE.A_SOURCE, accessLevel.toString());
		
		// execute command
		DataElement status = dsStatusCommand(subject, "C_GET_PROPERTIES_FILE_LAST_MODIFIED_TIMESTAMP", monitor);

		// handle properties.
		if (status.getAttribute(DE.A_SOURCE) != null && !status.getAttribute(DE.A_SOURCE).isEmpty()) {
			throw new CommonPropertiesException(new SimpleSystemMessage("org.eclipse.rse.services.dstore",
				IStatus.ERROR, CommonPropertiesServiceMessages.getMessage(status.getAttribute(DE.A_SOURCE), status.getAttribute(DE.A_VALUE))));
		}
		
		// Attribute 3 must hold a decimal long. A null or non-numeric value makes Long.parseLong
		// throw NumberFormatException.
		return Long.parseLong(status.getAttribute(DE.A_VALUE));
	}
}
