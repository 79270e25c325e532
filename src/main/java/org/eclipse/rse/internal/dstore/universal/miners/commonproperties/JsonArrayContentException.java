package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

/**
 * An Exception class to be thrown when user tries to add wrong JSON value to
 * the JSON array.
 */
public class JsonArrayContentException extends JsonPathException
{

	/**
	 * Kept fixed so serialized forms of this exception stay compatible while its fields are
	 * unchanged.
	 */
	private static final long serialVersionUID = -5438271211763345244L;

	/**
	 * Construct a new exception with a detail message.
	 * 
	 * @param 	message
	 * 			The detail message
	 */
	public JsonArrayContentException(String message)
	{
		// JsonPath throws this when something other than a JSON object is put at the root path.
		super(message);
	}

	/**
	 * Construct a new exception with a detail message and a cause.
	 * 
	 * @param 	message
	 * 			The detail message
	 * @param 	cause
	 * 			The cause
	 */
	public JsonArrayContentException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * Construct a new exception with a cause.
	 * 
	 * @param 	cause
	 * 			The cause
	 */
	public JsonArrayContentException(Throwable cause)
	{
		super(cause);
	}

}
