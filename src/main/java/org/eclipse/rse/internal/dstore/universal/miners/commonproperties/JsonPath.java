package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This JsonPath class is used as a reference to an object in a JSON structure.
 * The "/" represents the root object (this is a default JSON object).  
 * All other paths are separated by a "/". For example, if the name of an object is 
 * "foobar" and this object is nested two levels deep in the structure, the path to this
 * object would be "/foobar/foobar".
 *
 */
public class JsonPath
{
	public static final String JSON_PATH_SEPARATOR = "/";//$NON-NLS-1$
	public static final String JSON_ARRAY_OPEN_SQUARE_BRACKET = "[";//$NON-NLS-1$
	
	private String jsonpath;
	private String[] pathnames = new String[0];
	
	public static final String NOT_A_NUMBER_INDEX_ERROR = "Path contains invalid array index.";//$NON-NLS-1$
	public static final String NEGATIVE_INDEX_ERROR = "Path contains negative array index.";//$NON-NLS-1$
	public static final String PATH_NOT_FOUND_ERROR = "Unable to find %s in namespace"; //$NON-NLS-1$
	public static final String INVALID_CONTENT_ERROR = "Only JSON object can be added to the root of a namespace.";//$NON-NLS-1$
	public static final String CANNOT_CREATE_PATH_OBJECT_ERROR = "Path %s cannot be created. One of the parent paths is not a JSON object."; //$NON-NLS-1$
	
	/**
	 * Construct a JsonPath for a JSON object found at the specified path.
	 * @param path
	 */
	public JsonPath(String path)
	{
		// A null path and a blank path both become the root "/".
		if(path == null)
		{
			jsonpath = JSON_PATH_SEPARATOR;
		}
		else
		{
			jsonpath = path.trim();
			//The JsonPath must begin with the "/"
			if(!jsonpath.startsWith(JSON_PATH_SEPARATOR))
			{
				jsonpath = JSON_PATH_SEPARATOR + jsonpath;
			}
			//A trailing "/" names the same object, so "/a/b/" is the path "/a/b"
			while(jsonpath.length() > 1 && jsonpath.endsWith(JSON_PATH_SEPARATOR))
			{
				jsonpath = jsonpath.substring(0, jsonpath.length() - 1);
			}
		}
		//If the jsonpath is not the default root object, then the jsonpath will be broken into 
		//its paths (the names of the objects); this allows us to traverse the paths if we need to
		if(!isRoot())
		{
			// Dropping the leading "/" keeps the first name from being empty, so "/a/b[2]" gives
			// ["a", "b[2]"].
			pathnames = jsonpath.substring(1).split(JSON_PATH_SEPARATOR);
		}
	}
	
	/**
	 * Gets the jsonpath that is referenced by this JsonPath object.
	 * @return the jsonpath
	 */
	public String getJsonpath()
	{
		return jsonpath;
	}
	
	/**
	 * Returns the names of the path objects.
	 * @return a list of names
	 */
	public String[] getPathnames()
	{
		// This is the path's own array, so changing an element changes this JsonPath.
		return pathnames;
	}
	
	/**
	 * Checks to see if the jsonpath is to the root (root is a JSON object), or to traverse further for
	 * a JSON object or a JSON array.
	 * @return whether this jsonpath is a path to the root of a JSON structure
	 */
	public boolean isRoot()
	{
		return JSON_PATH_SEPARATOR.equals(jsonpath);
	}
	
	/**
	 * Checks to see if the object exists at this jsonpath, relative to the top level object passed in.
	 * @param document top level object
	 * @return whether the object exists
	 */
	public boolean exists(Object document)
	{
		try
		{
			getObject(document);
		}
		catch(JsonPathNotFoundException e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Checks to see if the path of this JsonPath is the first element in a root JSON array.
	 * @return true if this path is only the "[0]"
     */
	public boolean isFirstElementOfRootArray()
	{
		// True only for the path "/[0]"; "/a[0]" or "/[0]/b" give false.
		if(pathnames.length == 1 && pathnames[0].equals(JSON_ARRAY_OPEN_SQUARE_BRACKET + "0]")) //$NON-NLS-1$
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Gets the parent object to this jsonpath. For example, if the jsonpath is /foobar/foobar,
	 * the parent to this object is /foobar (will return a JsonPath object of this jsonpath).
	 * If the jsonpath has only one name, the parent is the root (/).
	 * If the jsonpath is to the root object (/), it will return null.
	 * @return the parent object or null
	 */
	public JsonPath getParent()
	{
		// Cuts at the last "/", so "/a/b[1]/c" gives "/a/b[1]".
		if(pathnames.length > 1)
		{
			String path = jsonpath.substring(0,jsonpath.lastIndexOf(JSON_PATH_SEPARATOR));
			return new JsonPath(path);
		}
		//This is to a member of the root, so we will return "/" for the parent.
		else if(pathnames.length == 1)
		{
			return new JsonPath(JSON_PATH_SEPARATOR);
		}
		//If pathnames.length == 0, then this is to the root, which will return null
		return null;
	}
	
	/**
	 * Returns an object referenced to this jsonpath, relative to a specified top level object
	 * @param document the top level object
	 * @return the object found at this jsonpath, relative to the top level object specified
	 */
	public Object getObject(Object document)
	{
		// The root path has no names, so the document itself is returned.
		for(int i = 0; i < pathnames.length; i++)
		{
			//If the path contains an index, we need to
			//check to see if it's an array
			if(containsIndex(pathnames[i]))
			{
				//A pathname like name[#] first selects the member "name" and then
				//the element at the index; a pathname of only [#] means the current
				//object itself must be the array.
				if(!pathnames[i].startsWith(JSON_ARRAY_OPEN_SQUARE_BRACKET))
				{
					// For "b[2]" the member "b" is taken first and then element 2. Only the last
					// index is parsed, so "b[1][2]" looks up the member named "b[1]".
					document = getObject(document, stripSquareBracketIndex(pathnames[i]));
				}
				// A name that is only "[2]" indexes the current value, which must be a JSON array.
				document = getObject(document, getIndex(pathnames[i]));
			}
			else
			{
				document = getObject(document, pathnames[i]);
			}
		}
		
		return document;
	}
	
	/**
	 * Deletes the object at this jsonpath from the top level object. If this jsonpath
	 * is to an element in a JSON array, the element will be removed from the array.
	 * @param document - the top level object
	 */
	public void deleteObject(Object document)
	{
		if(isRoot())
		{
			((JSONObject) document).clear();
		}
		else if(containsIndex(jsonpath))
		{
			// Only a path ending in an index gets here; removing shifts later elements down by
			// one.
			deleteArrayElement(document);
		}
		else
		{
			((JSONObject) getParent().getObject(document)).get(pathnames[pathnames.length - 1]);
			((JSONObject) getParent().getObject(document)).remove(pathnames[pathnames.length - 1]);
		}
	}
	
	/**
	 * A JSON object or a JSON array will be added to the top level object document at this jsonpath location
	 * @param newObject - a JSON object or an array
	 * @param document - a top level JSON object
	 */
	public void putObject(Object newObject, JSONObject document)
	{
		JsonPath parentPath;
		//If this path contains an index, it is referencing an array of a JSON object
		if(containsIndex(jsonpath))
		{
			// Only a path that ends in an index sets an array element; an index earlier in the
			// path is resolved while finding the parent.
			setArrayElement(newObject, document);
		}
		else
		{
			parentPath = getParent();
			// The parent is null only for the root path.
			Object parent = parentPath != null ? parentPath.getObject(document) : null;
			//There is no parent, so the members of the new object are put into the root.
			if(parent == null)
			{
				if(newObject instanceof JSONObject)
				{
					// At the root the new members are merged into the document rather than
					// replacing it.
					addRootObject((JSONObject) newObject, document);
				}
				else
				{
					throw new JsonArrayContentException(INVALID_CONTENT_ERROR);
				}
			}
			else
			{
				((JSONObject) parent).put(pathnames[pathnames.length - 1], newObject);
			}
		}
	}
	
	
	/**
	 * Set the object document in a JSON array. The index of the target element is the number inside the square brackets ([#]) of the 
	 * last pathname. The jsonpath is to the array, not the object in the array.
	 * @param newValue
	 * @param document
	 * @throws JSONException
	 */
	public void setArrayElement(Object newValue, Object document)
	{
		int index = getIndex(jsonpath);
		// JSONArray.put(int, Object) replaces the element at the index; past the end it pads with
		// nulls, so index 4 on a two-element array adds nulls at 2 and 3.
		getJsonArrayFromPath(document).put(index, newValue);
	}
	
	
	/**
	 * Remove the object document in a JSON array. The index of the target element to be removed is the 
	 * number inside the square brackets ([#]) of the last pathname.
	 * @param document
	 * @throws JSONException
	 */
	public void deleteArrayElement(Object document)
    {
        int index = getIndex(jsonpath);
        // get throws JSONException when no element is at the index, so a missing element is
        // reported instead of being skipped by remove.
        getJsonArrayFromPath(document).get(index);
        getJsonArrayFromPath(document).remove(index);
    }
	
	
	/**
	 * Extract the JSONArray object contained at the array part of this jsonpath
	 * @param document
	 * @return the JSON array
	 * @throws JsonPathNotFoundException whenever object is not found or is not a JSON array
	 */
	public JSONArray getJsonArrayFromPath(Object document)
	{
		// For "/a/b[3]" the array path is "/a/b" with index 3; for "/[0]" it is "/", so the
		// document itself must be the array.
		String arrayPath = stripSquareBracketIndex(jsonpath);
        int index = getIndex(jsonpath);
        // -1 means the path does not end in an index.
        if(index == -1) 
        {
        	// This path does not contain an index so can't be an array of JSON objects
    		throw new JsonPathNotFoundException(String.format(PATH_NOT_FOUND_ERROR, jsonpath));
    	}
        JsonPath path = new JsonPath(arrayPath);
        Object o = path.getObject(document);
		if(!(o instanceof JSONArray))
		{
			throw new JsonPathNotFoundException(String.format(PATH_NOT_FOUND_ERROR, jsonpath));
		}
		return (JSONArray) o; 
	}
	
	/**
	 * Create JSONObjects for the paths that do not exist
	 * @param document
	 */
	public void createPathObject(JSONObject document)
	{
		//The root always exists, so there is nothing to create
		if(pathnames.length == 0)
		{
			return;
		}
	    for(int i=0; i<pathnames.length; i++)
        {
            // This check runs before anything is added, so a path such as "/a/b[1]" leaves the
            // document unchanged.
            if(pathnames[i].matches(".*" + "\\[\\d+\\]$"))//$NON-NLS-1$ //$NON-NLS-2$
            {
                throw new JsonPathNotFoundException(String.format(CANNOT_CREATE_PATH_OBJECT_ERROR, jsonpath));
            }
        }
	    
		JSONObject currentObj = new JSONObject();
		// Names are handled in order, and objects added for earlier names stay in place if a later
		// name holds a value that is not a JSON object.
		if(document.opt(pathnames[0]) == null)
        {
            document.put(pathnames[0], currentObj);
        }
		else
		{
			currentObj = document.optJSONObject(pathnames[0]);
	        if(currentObj == null)
	        {
	            throw new JsonPathException(String.format(CANNOT_CREATE_PATH_OBJECT_ERROR, jsonpath));
	        }
		}
		
		for(int i=1 ; i<pathnames.length; i++)
		{
			if(currentObj.opt(pathnames[i]) == null)
			{
			    JSONObject o = new JSONObject();
			    currentObj.put(pathnames[i], o);
			    currentObj = o;
			}
			else
			{
			    JSONObject jsonObj = currentObj.optJSONObject(pathnames[i]);
                if(jsonObj == null)
                {
                    throw new JsonPathException(String.format(CANNOT_CREATE_PATH_OBJECT_ERROR, jsonpath));
                }
                currentObj = jsonObj;
			}
		}
	}
    
    /**
     * This method will get the object in key from the object. If the object is not a JSONObject, an exception will be thrown.
     * @param o
     * @param key
     * @return the value of key
     */
    private Object getObject(Object o, String key)
	{
	    if(o instanceof JSONObject)
	    {
	        try
	        {
                // JSONObject.get throws for a missing key; it is turned into
                // JsonPathNotFoundException, which exists() relies on.
                return ((JSONObject) o).get(key);
            }
	        catch (JSONException e)
	        {
                throw new JsonPathNotFoundException(String.format(PATH_NOT_FOUND_ERROR, jsonpath), e);
            }
	    }
	    else
	    {
	        throw new JsonPathNotFoundException(String.format(PATH_NOT_FOUND_ERROR, jsonpath));
	    }
	}
    
    /**
     * This method will get the object at index from the array. If the array is not a JSONArray, an exception will be thrown.
     * @param o
     * @param index
     * @return the element at index
     */
    private Object getObject(Object o, int index)
    {
        try
        {
            if (o instanceof JSONArray)
            {
                // Out of range indexes throw JSONException and are reported as path not found.
                return ((JSONArray) o).get(index);
            }
        }
        catch(JSONException e)
        {
            throw new JsonPathNotFoundException(String.format(PATH_NOT_FOUND_ERROR, jsonpath));
        }
        // Reached when the value being indexed is not a JSON array.
        throw new JsonPathNotFoundException(String.format(PATH_NOT_FOUND_ERROR, jsonpath));
    }
    
    /**
     * This method will copy all members of the object o into the root object document.
     * @param o
     * @param document
     */
    private void addRootObject(JSONObject o, Object document)
	{
		if(document instanceof JSONObject)
		{
			// Keys already in the document with the same name are overwritten; other keys are
			// kept.
			Set<String> keys = o.keySet();
			for(String key : keys)
			{
				((JSONObject)document).put(key, o.get(key));
			}
		}
	}
    
    /**
     * Checks to see if this path contains the index to get an object in a JSON array.
     * @return true if the jsonpath contains the index for the JSON array
     */
    public boolean containsIndex()
    {
        return containsIndex(jsonpath);
    }

    /**
     * Checks to see if the pathname contains the index to get an object in a JSON array.
     * @return true if the pathname contains the index for the JSON array
     */
    private boolean containsIndex(String pathname)
    {
        // Matches only names ending in "[" plus digits and "]", so "a[x]" and "a[-1]" are not
        // treated as indexed.
        return pathname.matches(".*" + "\\[\\d+\\]$");//$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Parses the jsonpath to retrieve the index to get the object in the JSON array. There must be only 
     * one index specified at the end of the path.
     * @return the index in the JSON array. (-1 if no index found)
     */
    public int getIndex()
    {
    	return getIndex(jsonpath);
    }
    
    /**
     * Parses the JSON path name to retrieve the index to get the object in the JSON array. There must be only 
     * one index specified at the end of the path name.
     * @param pathname - the path name to be parsed.
     * @return the index in the JSON array. (-1 if no index found)
     */
    private int getIndex(String pathname)
    {
        int index;
        if(containsIndex(pathname))
        {
            // The digits after the last "[", so "/a/b[12]" gives "12"; digits beyond the int range
            // fail parseInt and give NOT_A_NUMBER_INDEX_ERROR.
            String s = pathname.substring(pathname.lastIndexOf("[") + 1, pathname.length() - 1);//$NON-NLS-1$
            try
            {
                index = Integer.parseInt(s);
                if(index < 0)
                {
                    throw new JsonPathNotFoundException(NEGATIVE_INDEX_ERROR);
                }
            }
            catch(NumberFormatException e)
            {
                throw new JsonPathNotFoundException(NOT_A_NUMBER_INDEX_ERROR);
            }
        }
        else
        {
            index = -1;
        }
        
        return index;
    }
    
    /**
     * Strips the square bracket with index in the pathname.
     * @param pathname - the path name need to be stripped.
     * @return the path name without index
     */
    private String stripSquareBracketIndex(String pathname)
    {
    	if(containsIndex(pathname))
    	{
            // "b[12]" becomes "b"; text before an earlier bracket is kept.
            return pathname.substring(0, pathname.lastIndexOf("["));//$NON-NLS-1$
    	}
    	return pathname;
    }
}
