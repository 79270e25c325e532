package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import org.json.JSONException;

/**
 * An Exception class to be thrown when a JSON path cannot be used on a JSON structure.
 */
public class JsonPathException extends JSONException
{
	private static final long serialVersionUID = 1L;

	public JsonPathException(String message)
	{
		super(message);
	}

	public JsonPathException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public JsonPathException(Throwable cause)
	{
		super(cause);
	}
}
