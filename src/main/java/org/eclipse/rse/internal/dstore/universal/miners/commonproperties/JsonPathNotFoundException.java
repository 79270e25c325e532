package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

/**
 * An Exception class to be thrown when nothing is found at a JSON path.
 */
public class JsonPathNotFoundException extends JsonPathException
{
	private static final long serialVersionUID = 1L;

	public JsonPathNotFoundException(String message)
	{
		super(message);
	}

	public JsonPathNotFoundException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
