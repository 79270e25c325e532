package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON object of one namespace file. Once its copy is older than the timeout, it reads the file again, so
 * that an edit made by another process is seen. Each change is written to the file at once.
 */
public class CommonPropertyFile
{
	public static final String INVALID_JSON_FILE_ERROR = "JSON file contents are invalid: %s"; //$NON-NLS-1$
	private static final int FILE_INDENT_FACTOR = 2;

	private Path file;
	private final int timeout;
	private JSONObject document;
	private long readTime;

	/**
	 * @param filepath the namespace file; an empty file holds the empty object
	 * @param timeout milliseconds after which the file is read again
	 * @throws IOException when the file cannot be read or holds no JSON object
	 */
	public CommonPropertyFile(String filepath, int timeout) throws IOException
	{
		this.file = Paths.get(filepath);
		this.timeout = timeout;
		read();
	}

	private void read() throws IOException
	{
		String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		try
		{
			document = text.isBlank() ? new JSONObject() : new JSONObject(text);
		}
		catch (JSONException e)
		{
			throw new IOException(String.format(INVALID_JSON_FILE_ERROR, file), e);
		}
		readTime = System.currentTimeMillis();
	}

	private JSONObject getDocument() throws IOException
	{
		if (System.currentTimeMillis() - readTime >= timeout)
		{
			read();
		}
		return document;
	}

	private void write() throws IOException
	{
		Files.write(file, document.toString(FILE_INDENT_FACTOR).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * @return the value at the path
	 * @throws JsonPathNotFoundException when nothing is at the path
	 */
	public synchronized Object getContent(JsonPath path) throws IOException
	{
		return path.getObject(getDocument());
	}

	/**
	 * Puts the value at the path, first making the missing JSON objects that lead to it, and writes the file.
	 * @return the whole document
	 */
	public synchronized JSONObject putContent(JsonPath path, Object value) throws IOException
	{
		JSONObject content = getDocument();
		JsonPath parent = path.getParent();
		// a member can only be put into a JSON object; createPathObject makes the missing ones
		if (parent != null && !(parent.exists(content) && parent.getObject(content) instanceof JSONObject))
		{
			parent.createPathObject(content);
		}
		path.putObject(value, content);
		write();
		return content;
	}

	/**
	 * Removes the value at the path and writes the file.
	 */
	public synchronized void deleteContent(JsonPath path) throws IOException
	{
		path.deleteObject(getDocument());
		write();
	}

	/**
	 * Moves the namespace file to the new path.
	 * @return whether the file now stands at the new path
	 */
	public synchronized boolean renameFile(String newFilepath) throws IOException
	{
		file = Files.move(file, Paths.get(newFilepath));
		return Files.exists(file);
	}
}
