/*
 * Declares the calls on common properties: namespaces are listed, created, renamed, copied and
 * deleted within one access level, and values are read, set or deleted at a JSON path inside one
 * namespace. Every call takes an AccessLevel to choose the public or the private folder, plus a
 * progress monitor; the tests pass null for it, and a cancelled one makes listNamespaces end in
 * OperationCanceledException. All declared failures are CommonPropertiesException or its
 * subclasses, so a caller that catches the base type last still sees every refusal.
 */
package org.eclipse.rse.services.commonproperties;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads and edits common properties: JSON namespaces, public or private to the user, addressed by JSON path.
 */
public interface ICommonPropertiesService {

	/**
	 * Where a namespace lives: in the public common properties folder or in the user's private one.
	 */
	enum AccessLevel {
		/**
		 * The strings here are what toString returns, so they are the wire form; the miner test
		 * sets PUBLIC.toString() as a listing command's source attribute.
		 */
		PUBLIC("public"), //$NON-NLS-1$
		PRIVATE("private"); //$NON-NLS-1$

		/**
		 * Kept apart from name() so the lowercase wire form does not follow the uppercase constant
		 * names.
		 */
		private final String name;

		AccessLevel(String name) {
			this.name = name;
		}

		/**
		 * The name sent to the server, which compares it with "private".
		 */
		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * In the example test, a public folder holding a.json, b.json and notes.txt lists as "a" and
	 * "b" only; with no public folder configured, even a private listing fails with
	 * CommonPropertiesDisabledException.
	 */
	List<String> listNamespaces(AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesDisabledException, CommonPropertiesException;

	/**
	 * The path follows JsonPath's rules, where "/" is the whole namespace object.
	 */
	JSONObject getCommonProperties(String namespace, String path, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	void createNamespace(String namespace, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesDisabledException, CommonPropertiesException;

	/**
	 * Declares CommonPropertiesResourceNotFoundException, unlike createNamespace, because an
	 * existing namespace is needed as the source.
	 */
	void renameNamespace(String namespace, String newNamespace, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	void copyNamespace(String namespace, String newNamespace, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	void deleteNamespace(String namespace, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	/**
	 * The overloads differ only in the JSON type of the value stored at the path.
	 */
	void setCommonProperties(String namespace, String path, JSONObject propertyInJson, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	void setCommonProperties(String namespace, String path, JSONArray propertyInJson, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	void setCommonProperties(String namespace, String path, String propertyValue, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	void setCommonProperties(String namespace, String path, Number propertyValue, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	void setCommonProperties(String namespace, String path, boolean propertyValue, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	/**
	 * With JsonPath, deleting "/" empties the root object instead of removing it.
	 */
	void deleteCommonProperties(String namespace, String path, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;

	long getNamespaceLastModified(String namespace, AccessLevel accessLevel, IProgressMonitor monitor)
			throws CommonPropertiesIllegalArgumentException, CommonPropertiesResourceNotFoundException, CommonPropertiesDisabledException, CommonPropertiesException;
}
