/*
 * Renames a common namespace file within one access level and moves its cache entry to the new
 * path. Both names resolve under the same private or public directory, and an existing target is
 * refused before the source is looked at. The source is taken from the namespace cache, or loaded
 * from disk and cached. Each outcome ends with a refresh of the command and statusDone, with the
 * status source naming any failure.
 */
package org.eclipse.rse.internal.dstore.universal.miners.commonproperties;

import java.io.File;
import java.io.IOException;

import org.eclipse.dstore.core.model.DE;
import org.eclipse.dstore.core.model.DataElement;
import org.eclipse.dstore.core.model.DataStore;
import org.eclipse.rse.dstore.universal.miners.CommonPropertiesMiner;
import org.eclipse.rse.dstore.universal.miners.UniversalServerUtilities;
import org.eclipse.rse.services.clientserver.messages.SystemMessageException;

/**
 * This class renames a common namespace file.
 *
 */
public class RenameCommonPropertiesFileThread extends AbstractCommonPropertiesThread
{
    public final static String CLASSNAME="RenameCommonPropertiesFileThread";//$NON-NLS-1$
    
    public RenameCommonPropertiesFileThread(DataElement cmdElement, CommonPropertiesMiner miner, DataStore dataStore, DataElement status)
    {
        super(cmdElement, miner, dataStore, status);
    }

    @Override
    public void run()
    {
        super.run();
        try
        {
            handleRenameFile();
        }
        catch(SystemMessageException e)
        {
            _status.setAttribute(DE.A_SOURCE, "failed"); //$NON-NLS-1$
            _miner.statusDone(_status);
        }

        _isDone = true;
    }
    
    private DataElement handleRenameFile() throws SystemMessageException
    {
        //the arguments come in this order...
        // - name of the property file to rename
        // - new name of the property file
        DataElement origPathElement = _miner.getCommandArgument(_cmdElement, 0);
        DataElement newPathElement = _miner.getCommandArgument(_cmdElement, 1);
        
        String filepath;
        if(_accessLevel.equals("private")) //$NON-NLS-1$
        {
            filepath = _miner.getCommonPropertiesPrivateFilePath(origPathElement.getName());
        }
        else
        {
            //access level is public
            filepath = _miner.getCommonPropertiesPublicFilePath(origPathElement.getName());
        }
        
        String newFilePath;
        if(_accessLevel.equals("private")) //$NON-NLS-1$
        {
        	newFilePath = _miner.getCommonPropertiesPrivateFilePath(newPathElement.getName());
        }
        else
        {
            //access level is public
        	newFilePath = _miner.getCommonPropertiesPublicFilePath(newPathElement.getName());
        }
        
        // Checking the target first means an existing namespace is never overwritten, and the
        // source file and cache stay untouched; the status value carries the requested new name.
        if(new File(newFilePath).exists())
        {
            _status.setAttribute(DE.A_SOURCE, "NAMESPACE_ALREADY_EXIST"); //$NON-NLS-1$
            _status.setAttribute(DE.A_VALUE, newPathElement.getName());
            _dataStore.refresh(_cmdElement);
            return _miner.statusDone(_status);
        }
        
        CommonPropertyFile cpFile = null;
        // A cache miss does not mean the namespace is absent, so the disk is checked before
        // reporting NAMESPACE_NOT_FOUND.
        if(!_miner.getNamespaceCache(_accessLevel).get(filepath).isPresent())
        {
        	if(!new File(filepath).exists())
        	{
        		// cpFile stays null here, so the rename block below is skipped and only this
        		// status is returned.
        		_status.setAttribute(DE.A_SOURCE, "NAMESPACE_NOT_FOUND"); //$NON-NLS-1$
        		_status.setAttribute(DE.A_VALUE, origPathElement.getName());
        	}
        	else
        	{
        		try
        		{
        		   cpFile = new CommonPropertyFile(filepath, _miner.timeout);
        		   // The loaded file is cached under the old path so that the re-keying after a
        		   // successful rename has an entry to remove.
        		   _miner.getNamespaceCache(_accessLevel).put(filepath, cpFile);
        		}
        		catch(IOException e)
        		{
        			String message = String.format("%s, filepath=%s", e.toString(), filepath); //$NON-NLS-1$
        			UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
        			_status.setAttribute(DE.A_SOURCE, "UNEXPECTED_IOEXCEPTION"); //$NON-NLS-1$
        			_dataStore.refresh(_cmdElement);
                    // Returning early on a load failure keeps the rename from running on a file
                    // that could not be read.
                    return _miner.statusDone(_status);
        		}
        	}
        }
        else
        {
            cpFile = _miner.getNamespaceCache(_accessLevel).get(filepath).get();
        }
        
        if(cpFile != null)
        {
            try
            {
                // A false result leaves the cache keyed by the old path and writes no audit
                // record.
                boolean success = cpFile.renameFile(newFilePath);
                
                // Log the RENAME action if successful
                if(success)
                {
                    String[] auditData = { "RENAME", filepath, newFilePath, null }; //$NON-NLS-1$
                    UniversalServerUtilities.logAudit(auditData, _dataStore);
                    
                    // Removing before putting leaves the cache holding this file object only under
                    // its new path, so later commands that use the old name miss the cache.
                    _miner.getNamespaceCache(_accessLevel).remove(filepath);
                    _miner.getNamespaceCache(_accessLevel).put(newFilePath, cpFile);
                }
            }
            catch(IOException e)
            {
            	// An IOException from the rename leaves the cache unchanged and reports
            	// UNEXPECTED_IOEXCEPTION, with both paths written to the log.
            	_status.setAttribute(DE.A_SOURCE, "UNEXPECTED_IOEXCEPTION"); //$NON-NLS-1$
            	String message = String.format("%s, filepath=%s, newFilePath=%s", e.toString(), filepath, newFilePath); //$NON-NLS-1$
	            UniversalServerUtilities.logError(CLASSNAME, message, e, _dataStore);
            }
        }

        _dataStore.refresh(_cmdElement);
        return _miner.statusDone(_status);
    }
}
