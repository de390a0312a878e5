/*
 * Stores, removes, lists and replaces the records that tie a credential ID to a collection ID,
 * each through a CredentialCollectionMapDAO from DAOFactory. Writes and the list read hold the
 * DBUtil.getLock() monitor around a beginTransaction/commitTransaction pair. Any exception gets
 * DBUtil.rollback() and a printed stack trace instead of being thrown, so the void methods give no
 * sign of failure and the reads fall back to null or an empty list. The update builds a fresh map
 * from RoleProperties and swaps it for the stored one, turning the resolution strings into
 * integers on the way.
 */
package com.talrabex.webadmin.service;

import com.talrabex.webadmin.dao.CredentialCollectionMapDAO;
import com.talrabex.webadmin.dao.DAOFactory;
import com.talrabex.webadmin.domain.CredentialCollectionMap;
import com.talrabex.webadmin.domain.RoleProperties;
import com.talrabex.webadmin.util.db.DBUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Service class used to manage credential collection relationships.
 *
 */
public class CredentialCollectionMapServiceImpl implements CredentialCollectionMapService {

    // private static final states
    private static final int MAX_EXPORT_RES = 8;
    /**
     * Both limits are 8 and are used only when the matching RoleProperties string is SOURCE; any
     * other non-numeric string leaves the limit at 0.
     */
    private static final int MAX_VIEWABLE_RES = 8;

    // public methods

    public void addCredentialCollectionMap ( CredentialCollectionMap credentialCollectionMap ) {

        try {
            // Synchronizing on DBUtil.getLock() keeps this begin/save/commit sequence exclusive
            // with the other blocks in these services that lock the same object.
            synchronized ( DBUtil.getLock() ) {
                CredentialCollectionMapDAO credentialCollectionMapDao = DAOFactory.getFactory().getCredentialCollectionMapDAO ();
                credentialCollectionMapDao.beginTransaction ();
                credentialCollectionMapDao.save ( credentialCollectionMap );
                credentialCollectionMapDao.commitTransaction ();
            }
        }
        catch ( Exception e ) {
            // The exception is swallowed after the rollback, so a caller cannot tell that the map
            // was not saved.
            DBUtil.rollback ();
            e.printStackTrace ();
        }

    }


    public void deleteCredentialCollectionMap ( CredentialCollectionMap ccm ) {

        try {
            synchronized ( DBUtil.getLock() ) {
            	CredentialCollectionMapDAO credentialCollectionMapDAO = DAOFactory.getFactory ().getCredentialCollectionMapDAO ();
                credentialCollectionMapDAO.beginTransaction ();
                credentialCollectionMapDAO.delete ( ccm );
                credentialCollectionMapDAO.commitTransaction ();
            }
        }
        catch ( Exception e ) {
            DBUtil.rollback ();
            e.printStackTrace ();
        }
    }


    public List<CredentialCollectionMap> listCredentialCollectionMaps () {
        // Passes null for both offset and size, leaving the DAO to interpret them.
        return  listCredentialCollectionMaps ( null, null );
    }


    public List<CredentialCollectionMap> listCredentialCollectionMaps ( Integer offset, Integer resultSize ) {

        // Starts empty, so if the DAO call throws an empty list is returned rather than null; if
        // only the commit throws, the list already fetched is returned.
        List<CredentialCollectionMap> credentialCollectionMaps = new ArrayList<CredentialCollectionMap>();

        try {
            synchronized ( DBUtil.getLock() ) {
                CredentialCollectionMapDAO credentialCollectionMapDao = DAOFactory.getFactory().getCredentialCollectionMapDAO ();
                credentialCollectionMapDao.beginTransaction ();
                credentialCollectionMaps = credentialCollectionMapDao.getCredentialCollectionMapList ( offset, resultSize, null, true );
                credentialCollectionMapDao.commitTransaction ();
            }
        }
        catch ( Exception e ) {
            DBUtil.rollback ();
            e.printStackTrace();
        }

        return credentialCollectionMaps;
    }

    /**
     * Retrieves a credential collection map given a credential ID and a collection ID
     * @param credentialId the ID of the credential
     * @param collectionId the ID of the collection
     * @return the credential collection map, or null on failure
     */
    public CredentialCollectionMap getCredentialCollectionMap(Integer credentialId, String collectionId) {
        // This lookup runs outside the DBUtil lock, and ccm stays null on any exception, so null
        // means either no match or a failure.
        CredentialCollectionMap ccm = null;

        try {
             CredentialCollectionMapDAO credentialCollectionMapDao = DAOFactory.getFactory().getCredentialCollectionMapDAO ();
             credentialCollectionMapDao.beginTransaction ();
             ccm = credentialCollectionMapDao.getCredentialCollectionMap(credentialId, collectionId);
             credentialCollectionMapDao.commitTransaction ();
         }
         catch ( Exception e ) {
             DBUtil.rollback ();
             e.printStackTrace ();
         }

         return ccm;

    }

    
    public void updateCredentialCollectionMap(Integer credentialId, String collectionId, RoleProperties rp)
    
    {
        // The stored map is read first, in its own transaction, so that it can be deleted below;
        // null means there is nothing to delete.
        CredentialCollectionMap currentCCM = getCredentialCollectionMap( credentialId, collectionId);
        CredentialCollectionMap newCCM = new CredentialCollectionMap(credentialId, collectionId);
        int maxViewRes = 0;
        int maxExportRes = 0;
        
        try {
            // A numeric string parses directly, so "4" gives 4. "source" in any case falls through
            // the NumberFormatException to MAX_VIEWABLE_RES (8), and a string such as "high"
            // leaves 0.
            maxViewRes = Integer.valueOf(rp.getMaxViewableResolution());
        } catch (NumberFormatException e) {
            if (rp.getMaxViewableResolution().equalsIgnoreCase("SOURCE")) {
                maxViewRes = MAX_VIEWABLE_RES;
            }
        }

        try {
            // Export follows the same rule: "SOURCE" gives MAX_EXPORT_RES and other non-numbers
            // give 0.
            maxExportRes = Integer.valueOf(rp.getMaxExportResolution());
        } catch (NumberFormatException e2) {
            if (rp.getMaxExportResolution().equalsIgnoreCase("SOURCE")) {
                maxExportRes = MAX_EXPORT_RES;
            }
        }

        newCCM.setMaxExportResolution(maxExportRes);
        newCCM.setMaxResolution(maxViewRes);
        newCCM.setAnnotationEnabled(rp.isCollectionLevelAnnotations());
        
        // Delete and add commit in one transaction. If the add fails, its error is only printed
        // and the old map stays.
        try {
            synchronized ( DBUtil.getLock() ) {
                CredentialCollectionMapDAO credentialCollectionMapDao = DAOFactory.getFactory().getCredentialCollectionMapDAO ();
                credentialCollectionMapDao.beginTransaction ();
                // When nothing was stored, only the save runs, so this method also acts as an
                // insert.
                if (currentCCM != null) {
                    credentialCollectionMapDao.delete ( currentCCM );
                }
                credentialCollectionMapDao.save ( newCCM );
                credentialCollectionMapDao.commitTransaction ();
            }
        }
        catch ( Exception e ) {
            DBUtil.rollback ();
            e.printStackTrace ();
        }
    }
    
}
