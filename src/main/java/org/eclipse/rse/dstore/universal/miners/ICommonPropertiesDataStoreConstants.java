package org.eclipse.rse.dstore.universal.miners;

/**
 * Constants for use with common properties dstore objects/services.
 */
public interface ICommonPropertiesDataStoreConstants
{

    // OBJECT TYPES 
	public static final String COMMON_PROPERTIES_FILE_DESCRIPTOR = "properties.fileObject";
	
    // COMMANDS

    public static final String C_PUT_PROPERTIES = "C_PUT_PROPERTIES";
    /**
     * These values must match the names registered in extendSchema and compared in handleCommand.
     */
    public static final String C_GET_PROPERTIES = "C_GET_PROPERTIES";
    public static final String C_DELETE_PROPERTIES = "C_DELETE_PROPERTIES";
    public static final String C_CREATE_PROPERTIES_FILE = "C_CREATE_PROPERTIES_FILE";
    public static final String C_GET_PROPERTIES_FILE_LAST_MODIFIED_TIMESTAMP ="C_GET_PROPERTIES_FILE_LAST_MODIFIED_TIMESTAMP";
    public static final String C_DELETE_PROPERTIES_FILE = "C_DELETE_PROPERTIES_FILE";
    public static final String C_RENAME_PROPERTIES_FILE = "C_RENAME_PROPERTIES_FILE";
    public static final String C_GET_PROPERTIES_FILES = "C_GET_PROPERTIES_FILES";
    public static final String C_COPY_PROPERTIES_FILE = "C_COPY_PROPERTIES_FILE";
       
	// REG-EX and file constants for the JSON content being operated on.
	public static final String JSON_ARRAY_PATTERN = "(.+)_(\\d+)$";
	/**
	 * Appended both in namespace validation and in file path building, so changing it changes
	 * validation and file names together.
	 */
	public static final String JSON_FILE_EXTENSION = ".json";
	public static final String COMMON_PROPERTIES_ACCESS_LEVEL = "access-level";
	/**
	 * Compared case-insensitively when choosing a cache. Any other level falls back to the public
	 * cache.
	 */
	public static final String COMMON_PROPERTIES_ACCESS_LEVEL_PRIVATE = "private";
	public static final String COMMON_PROPERTIES_ACCESS_LEVEL_PUBLIC = "public";
    
    /**
     * Created only when a public properties path is configured. Clients test for it to see whether
     * the service is on.
     */
    public static final String COMMON_PROPERTIES_ENABLED_DESCRIPTOR = "properties.enabled"; //descriptor to determine whether common properties service enabled or not 
	
    //Default cache timeout in milliseconds
    public static final int CACHE_DEFAULT = 5000;
    
    //Common Properties messages and errors
    public static final String COMMON_PROPERTIES_SERVICE_DISABLED = "COMMON_PROPERTIES_SERVICE_DISABLED";
    /**
     * The value ends in "REQUIRE" and differs from the field name. Anything matching on it must
     * use the value as written.
     */
    public static final String PATH_NAMES_AND_CONTENT_REQUIRED = "PATH_NAMES_AND_CONTENT_REQUIRE";
    public static final String NAMESPACE_ALREADY_EXIST = "NAMESPACE_ALREADY_EXIST";
    public static final String NAMESPACE_NOT_FOUND = "NAMESPACE_NOT_FOUND";
	public static final String UNEXPECTED_IOEXCEPTION = "UNEXPECTED_IOEXCEPTION";
	public static final String JSON_PATH_NOT_FOUND = "JSON_PATH_NOT_FOUND";
	public static final String INVALID_JSON_CONTENT = "INVALID_JSON_CONTENT";
	public static final String INVALID_JSON_PATH = "INVALID_JSON_PATH";
	public static final String JSON_ARRAY_NOT_ALLOWED= "JSON_ARRAY_NOT_ALLOWED";
	
	// status constants
	public static final String SUCCESS = "success";
    public static final String FAILED = "failed";
    /**
     * Failure codes, keys of the client's messages; the client's deleteCommonProperties throws only on a code
     * that begins with "failed".
     */
    public static final String FAILED_400 = "failed_400";
    public static final String FAILED_404 = "failed_404";
    public static final String FAILED_500 = "failed_500";
    public static final String FAILED_WITH_IOEXCEPTION = "failed - An unexpected I/O error has occurred.";
    /**
     * Takes the namespace's name through String.format.
     */
    public static final String FAILED_WITH_EXIST_ARG = "Namespace %s already exists";
    
    //value types
    public static final String TYPE_ARRAY  = "type.array"; 
    public static final String TYPE_BOOLEAN  = "type.boolean"; 
    public static final String TYPE_DOUBLE = "type.double"; 
    public static final String TYPE_FLOAT  = "type.float"; 
    public static final String TYPE_INTEGER = "type.integer"; 
    public static final String TYPE_JSON_OBJECT  = "type.json.object"; 
    public static final String TYPE_LONG = "type.long"; 
    public static final String TYPE_STRING = "type.string"; 
}
