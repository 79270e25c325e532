package org.eclipse.rse.dstore.universal.miners;

/**
 * Constants used throughout the Common Properties Miner
 */
public interface ICommonPropertiesDataStoreConstants
{
	/**
	 * JSON File Object
	 */
	public static final String COMMON_PROPERTIES_FILE_DESCRIPTOR = "properties.fileObject";	

	/**
	 * Miner Command Names
	 */
	public static final String C_PUT_PROPERTIES = "C_PUT_PROPERTIES";
	/**
	 * Each value matches its constant's name. handleCommand compares these with equals, so
	 * changing a value changes the name clients must send.
	 */
	public static final String C_GET_PROPERTIES = "C_GET_PROPERTIES";
	public static final String C_DELETE_PROPERTIES = "C_DELETE_PROPERTIES";
	public static final String C_CREATE_PROPERTIES_FILE = "C_CREATE_PROPERTIES_FILE";
	public static final String C_DELETE_PROPERTIES_FILE = "C_DELETE_PROPERTIES_FILE";
	public static final String C_RENAME_PROPERTIES_FILE = "C_RENAME_PROPERTIES_FILE";
	public static final String C_GET_PROPERTIES_FILES = "C_GET_PROPERTIES_FILES";
	public static final String C_COPY_PROPERTIES_FILE = "C_COPY_PROPERTIES_FILE";
	
	/**
	 * Pattern utilized to determine if specified jsonPath is referencing an array element
	 * Expected pattern is "root_index"
	 */
	public static final String JSON_ARRAY_PATTERN = "(.+)_(\\d+)$";
	
	/**
	 * Properties Service Enabled descriptor
	 */
	public static final String COMMON_PROPERTIES_ENABLED_DESCRIPTOR = "properties.enabled";
	
	/**
	 * Properties Service specific timeout for refreshing caches
	 */
	public static final String COMMON_PROPERTIES_CACHE_TIMEOUT = System.getenv("RSE_COMMON_PROPERTIES_TIMEOUT");
	
	/**
	 * RSE Common Properties File Path
	 */
	public static final String RSE_COMMON_PROPERTIES = System.getenv("RSE_COMMON_PROPERTIES");
	
	/**
	 * Default cache timeout of 5 seconds when no timeout is configured
	 */
	public static final int CACHE_DEFAULT = 5000;
	
	/**
	 * Failed with invalid JSONPath string
	 */
	public static final String FAILED_JSON_PATH_INVALID = "failed with invalid jsonPath";
	
	/**
	 * Failed with exist when duplicate key presented
	 */
	public static final String FAILED_WITH_EXIST = "failed with exist";
	
	/**
	 * Failed with does not exist
	 */
	public static final String FAILED_WITH_DOES_NOT_EXIST = "failed with does not exist";
	
	/**
	 * Invalid JSON File
	 */
	public static final String INVALID_JSON_FILE = "JSON file contents are invalid";
	
	/**
	 *  Given JSON content in not in JSON format
	 */
	public static final String INVALID_JSON_CONTENT = "JSON content not in valid JSON format";
	
	/**
	 * Success
	 */
	public static final String SUCCESS = "success";
	
	/**
	 * Failed
	 */
	public static final String FAILED = "failed";
	
	/**
	 *  Types
	 */
	public static final String TYPE_ARRAY = "type.array";
	/**
	 * Tags naming the kind of a JSON value, alongside TYPE_ARRAY. Each must stay distinct from the
	 * others.
	 */
	public static final String TYPE_JSON_OBJECT = "type.json.object";
	public static final String TYPE_STRING = "type.string";
}
