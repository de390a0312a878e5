/*
 * Translates between stored RolePermission rows and the form objects RoleProperties and
 * CredentialProperties, and offers small helpers for user maps, collection ids and sorting.
 * constructRolePropertiesList groups permission strings by collection and role, and passes each
 * one to permissionParser to set one flag or resolution. constructRolePermissionList goes the
 * other way, building permission strings as a prefix, an optional value and an optional ':' plus
 * collection id. The credential pair, credentialPermissionParser and
 * constructCredentialPermissionList, works the same way but with exact strings and no collection
 * suffix. isValidLunaCollectionIdFormat decides whether a ':'-segment counts as a collection id.
 */
package com.talrabex.webadmin.util;

import com.talrabex.webadmin.domain.CredentialProperties;
import com.talrabex.webadmin.domain.CredentialRole;
import com.talrabex.webadmin.domain.MediaCollection;
import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.domain.RoleProperties;
import com.talrabex.webadmin.domain.User;
import com.selmevia.insight.core.utils.ParsingUtils;
import com.selmevia.security.permission.PermissionManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Every member is static and the class holds no mutable state, so results depend only on the
 * arguments and the values PermissionManager returns.
 */
public class WebAdminUtils {
    
    /**
     * Display name given to the collection whose id equals IMI_CID in constructRolePropertiesList,
     * in place of any name found among the media collections.
     */
    public static final String INDEPENDENT_MEDIA_ITEMS = "Independent Media Items";
    /**
     * Collection type paired with INDEPENDENT_MEDIA_ITEMS for the IMI_CID collection.
     */
    public static final String LIBRARY_COLLECTION_TYPE = "lunaLibrary";
    /**
     * Passes isValidLunaCollectionIdFormat because it has three '~'-separated alphanumeric
     * segments, so permissions ending in it are grouped like any other collection before their
     * name and type are overridden.
     */
    public static final String IMI_CID = "DEFAULT~0~0";
    
    /**
     * Construct a LinkedHashMap of usernames keyed by user id, in the order of the given list
     * @param users
     * @return map, or null if users is null
     */
    public static LinkedHashMap<Integer, String> constructUserNameMap(List<User> users) {
        LinkedHashMap<Integer, String> usernameMap = new LinkedHashMap<Integer, String>();
        if (users == null)
            return null;
        // A duplicate id keeps its first position in the map but takes the later user's username,
        // since putting an existing key into a LinkedHashMap does not change its order; an empty
        // list gives an empty map.
        for (User u: users) {
            usernameMap.put(u.getId(), u.getUsername());
        }
        return usernameMap;
    }
    
    /**
     * Construct list of RoleProperties which is used to populate the role suite of forms.
     * @param rolePermissionList - list of RolePermission pojos
     * @param mcs - list of MediaCollection pojos
     * @return list - A list of RoleProperties presented in the form of checkboxes
     */
    public static List<RoleProperties> constructRolePropertiesList(List<RolePermission> rolePermissionList, List<MediaCollection> mcs) {
        // Keys are collectionId + ':' + roleName, or roleName alone when the permission carries no
        // collection, so all permissions of one role in one collection fold into a single
        // RoleProperties.
        Map<String, RoleProperties> rolePropertiesMap = new HashMap<String, RoleProperties>();
        boolean isStudioSetting = false;
        for (RolePermission rolePermission: rolePermissionList) {
            // Only the last ':'-segment is tested as a collection id. For role 'editor', a
            // permission ending in ':MEDIA~4~5' keys as 'MEDIA~4~5:editor', while one whose last
            // segment is not a valid id keys as 'editor' with an empty collection id.
            String[] split = (rolePermission.getPermission()).split(":");
            String collectionId = "";
            if (split != null && isValidLunaCollectionIdFormat(split[split.length-1]))
                collectionId = split[split.length-1];
            else
                isStudioSetting = true;
            RoleProperties rp = rolePropertiesMap.get(((collectionId.length() > 0) ? collectionId + ":" : "") + rolePermission.getRoleName());
            // The first permission seen for a key creates the entry, and a null defaultRole is
            // stored as false.
            if (rp == null) {
                rp = new RoleProperties();
                rp.setRoleName(rolePermission.getRoleName());
                rp.setDefaultRole(rolePermission.isDefaultRole() == null ? false : rolePermission.isDefaultRole());
                rp.setCollectionId(collectionId);
            }
            // permissionParser changes and returns the same object, so putting it back under the
            // same key only turns on one more flag per permission.
            rolePropertiesMap.put(((collectionId.length() > 0) ? collectionId + ":" : "") + rolePermission.getRoleName(), permissionParser(rp, rolePermission));
        }
        // The list is built from HashMap values, so its order does not follow the input order.
        List<RoleProperties> rolePropertiesList = new ArrayList<RoleProperties>(rolePropertiesMap.values());
        for (RoleProperties rop: rolePropertiesList) {
            // The role shown on the form is the part of the role name after the first ':', e.g.
            // 'MEDIA~4~5:editor' gives 'editor'; a name with no ':' is used whole.
            String roleName = (StringUtils.contains(rop.getRoleName(), ":")) ? 
                    StringUtils.substring(rop.getRoleName(), StringUtils.indexOf(rop.getRoleName(), ":")+1, rop.getRoleName().length()) : rop.getRoleName();
            String collectionId = rop.getCollectionId();
            String collectionName = "";
            String collectionType = "";
            // Linear scan for the collection with this id; if none matches, name and type stay
            // empty strings.
            for (MediaCollection mc: mcs) {
                if (StringUtils.equals(collectionId, mc.getId())) {
                    collectionName = mc.getCollectionName();
                    collectionType = mc.getCollectionType();
                    break;
                }
            }
            // Checked after the scan so that the fixed name and type win even when a media
            // collection has this id.
            if (StringUtils.equals(collectionId, IMI_CID)) {
                collectionName = INDEPENDENT_MEDIA_ITEMS;
                collectionType = LIBRARY_COLLECTION_TYPE;
            }
            // These display fields are filled in this second pass, once per grouped entry rather
            // than once per permission.
            rop.setRole(roleName);
            rop.setCollectionName(collectionName);
            rop.setCollectionType(collectionType);
            rop.setCollectionId(collectionId);
        }
        return rolePropertiesList;
    }
    
    /**
     * Returns the text before the first ':' when it is a well-formed collection id, otherwise an
     * empty string. For example, 'MEDIA~4~5:editor' gives 'MEDIA~4~5' and 'editor' gives ''. A
     * null roleName throws inside the try and also yields ''.
     */
    public static String getCollectionIdFromRoleName(String roleName) {
        String collectionId = null;
        try {
            String[] split = roleName.split(":");
            collectionId = split[0];
            if (!isValidLunaCollectionIdFormat(collectionId))
                collectionId = "";
        } catch (Exception e) {
            collectionId = "";
        }
        return collectionId;
    }
    
    /**
     * Sets on roleProperties the one flag or resolution named by a single permission string and
     * returns the same object; constructRolePropertiesList relies on this to build up a role's
     * permissions. Matching is by prefix, so a trailing ':' and collection id still match.
     */
    public static RoleProperties permissionParser(RoleProperties roleProperties, RolePermission rolePermission) {
        String p = rolePermission.getPermission();
        String collectionId = "";
        try {
            String[] split = (rolePermission.getPermission()).split(":");
            collectionId = split[split.length-1];
            if (!isValidLunaCollectionIdFormat(collectionId))
                collectionId = "";
        } catch (Exception e) {
            collectionId = "";
        }
        // Branches are tried in order and only the first matching prefix applies. A permission
        // that starts with two of these prefixes sets only the earlier flag, so the order matters
        // when branches are added.
        if (p.startsWith(PermissionManager.getLibraryEditorMediaCommit().toString())) {
            roleProperties.setEditorMediaCommit(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorEntityCommit().toString())) {
            roleProperties.setEditorEntityCommit(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorMediaCreate().toString())) {
            roleProperties.setEditorMediaCreate(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorMediaDelete().toString())) {
            roleProperties.setEditorMediaDelete(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorMediaEdit().toString())) {
            roleProperties.setEditorMediaEdit(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorMediaView().toString())) {
            roleProperties.setEditorMediaView(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorEntityCreate().toString())) {
            roleProperties.setEditorEntityCreate(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorEntityDelete().toString())) {
            roleProperties.setEditorEntityDelete(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorEntityEdit().toString())) {
            roleProperties.setEditorEntityEdit(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorEntityRead().toString())) {
            roleProperties.setEditorEntityRead(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorEntityEnable().toString())) {
            roleProperties.setEditorEntityEnable(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorEntityExport().toString())) {
            roleProperties.setEditorEntityExport(true);
        } else if (p.startsWith(PermissionManager.getLibraryEditorMediaEnable().toString())) {
            roleProperties.setEditorMediaEnable(true);
        } 
        else if (p.startsWith(PermissionManager.getViewerCollectionLevelAnnotations().toString())) {
            roleProperties.setCollectionLevelAnnotations(true);
        } else if (p.startsWith(PermissionManager.getViewerMaxExportResolution().toString())) {
            // The value is the part of the first ':'-segment after its first '_'; a segment
            // 'res_2048' gives '2048'. A segment with no '_' gives the whole segment, because
            // indexOf returns -1 and the start becomes 0.
            String[] split = p.split(":");
            String mxr = StringUtils.substring(split[0], StringUtils.indexOf(split[0], "_") + 1, split[0].length());            
            roleProperties.setMaxExportResolution(mxr);
        } else if (p.startsWith(PermissionManager.getViewerMaxViewableResolution().toString())) {
            // Same extraction as the export resolution above, stored as the maximum viewable
            // resolution.
            String[] split = p.split(":");            
            String mvr = StringUtils.substring(split[0], StringUtils.indexOf(split[0], "_") + 1, split[0].length());
            roleProperties.setMaxViewableResolution(mvr);
        } 
        
        return roleProperties;
    }
    
    /**
     * Construct RolePermission objects from the form-level role properties.
     * @param roleProperties - form-level properties pojo
     * @return list - a list of RolePermission pojos
     */
    public static List<RolePermission> constructRolePermissionList(RoleProperties roleProperties) {
        // Emits one RolePermission per set flag or non-empty resolution, each carrying the form's
        // role name and default flag, in the fixed order of the checks below. With nothing set,
        // the list is empty.
        List<RolePermission> rolePermissionList = new ArrayList<RolePermission>();
        // When non-empty, the collection id is appended after ':' to every permission, so
        // constructRolePropertiesList can recover it from the last segment; an empty id gives
        // permissions with no collection.
        String collectionId = roleProperties.getCollectionId();
        if (roleProperties.getMaxExportResolution() != null && roleProperties.getMaxExportResolution().length() > 0) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            // The resolution value is joined directly onto the prefix, as in prefix + '2048' +
            // ':MEDIA~4~5'; permissionParser reads it back from the text after the first '_' of
            // the first segment.
            rp.setPermission(PermissionManager.getViewerMaxExportResolution().toString() + 
                    roleProperties.getMaxExportResolution() + ((collectionId.length() > 0) ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.getMaxViewableResolution() != null && roleProperties.getMaxViewableResolution().length() > 0) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getViewerMaxViewableResolution().toString() + 
                    roleProperties.getMaxViewableResolution() + ((collectionId.length() > 0) ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }            
        // Flag permissions carry no value, only the prefix and the optional collection suffix.
        if (roleProperties.isCollectionLevelAnnotations()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getViewerCollectionLevelAnnotations().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorMediaCommit()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorMediaCommit().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorEntityCommit()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorEntityCommit().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorMediaCreate()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorMediaCreate().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorMediaDelete()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorMediaDelete().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorMediaEdit()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorMediaEdit().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorMediaView()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorMediaView().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorEntityCreate()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorEntityCreate().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorEntityDelete()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorEntityDelete().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorEntityEdit()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorEntityEdit().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorEntityRead()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorEntityRead().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }            
        if (roleProperties.isEditorMediaEnable()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorMediaEnable().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorEntityEnable()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorEntityEnable().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        if (roleProperties.isEditorEntityExport()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(roleProperties.isDefaultRole());
            rp.setRoleName(roleProperties.getRoleName());
            rp.setPermission(PermissionManager.getLibraryEditorEntityExport().toString() + (collectionId.length() > 0 ? ":" + collectionId : ""));
            rolePermissionList.add(rp);
        }
        return rolePermissionList;
    }
    
    /**
     * Checks that the id consists of three '~'-separated segments, each alphanumeric
     * apart from '-' and '_' characters.
     * @param id - e.g. MEDIA~4~5
     * @return boolean
     */
    public static boolean isValidLunaCollectionIdFormat(String id) {
        // Starts false, becomes true only for exactly three segments, and the loop can only reset
        // it to false. So 'MEDIA~4~5' passes, while 'MEDIA~4' and 'A~B~C~D' fail.
        boolean valid = false;
        // A null or empty id is rejected without splitting.
        if (StringUtils.isNotEmpty(id)) {
            // String.split drops trailing empty strings, so 'A~B~' has two segments and fails. An
            // inner empty segment, as in 'A~~B', is kept and passes, since commons-lang counts an
            // empty string as alphanumeric.
            String[] split = id.split("~");
            if (split.length == 3) valid = true;
            for (String segment : split) {
                String cleaned = ParsingUtils.replace(new String[]{"-","_"}, segment, "");
                if(StringUtils.isAlphanumeric(cleaned)){
                    continue;
                }else {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }
    
    /**
     * Unlike permissionParser, this matches whole permission strings with equals, so a permission
     * with a ':' collection suffix sets nothing. One call sets at most one flag and returns the
     * same object, so callers can fold several permissions into it.
     */
    public static CredentialProperties credentialPermissionParser(CredentialProperties credentialProperties, RolePermission rolePermission) {
        String p = rolePermission.getPermission();
        if (p.equals(PermissionManager.getStudioCollectionCreate())) {
            credentialProperties.setCollectionCreate(true);
        } else if (p.equals(PermissionManager.getStudioCollectionDelete())) {
            credentialProperties.setCollectionDelete(true);
        } else if (p.equals(PermissionManager.getStudioCollectionEdit())) {
            credentialProperties.setCollectionEdit(true);
        } else if (p.equals(PermissionManager.getStudioTemplateCreate())) {
            credentialProperties.setTemplateCreate(true);
        } else if (p.equals(PermissionManager.getStudioTemplateDelete())) {
            credentialProperties.setTemplateDelete(true);
        } else if (p.equals(PermissionManager.getStudioTemplateEdit())) {
            credentialProperties.setTemplateEdit(true);
        } else if (p.equals(PermissionManager.getPublisherAccessAllowed())) {
            credentialProperties.setPublisherAccessAllowed(true);
        } else if (p.equals(PermissionManager.getLunaAdministrator())) {
            credentialProperties.setLunaAdministrator(true);
        }
        return credentialProperties;
    }
    
    /**
     * Builds one RolePermission per set flag, named after the credential, never marked default and
     * never given a collection suffix. Each string therefore matches the equals tests in
     * credentialPermissionParser when read back.
     */
    public static List<RolePermission> constructCredentialPermissionList(CredentialProperties credentialProperties) {
        List<RolePermission> rolePermissionList = new ArrayList<RolePermission>();
        if (credentialProperties.getCollectionCreate()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(false);
            rp.setRoleName(credentialProperties.getCredentialName());
            rp.setPermission(PermissionManager.getStudioCollectionCreate());
            rolePermissionList.add(rp);
        }
        if (credentialProperties.getCollectionDelete()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(false);
            rp.setRoleName(credentialProperties.getCredentialName());
            rp.setPermission(PermissionManager.getStudioCollectionDelete());
            rolePermissionList.add(rp);
        }
        if (credentialProperties.getCollectionEdit()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(false);
            rp.setRoleName(credentialProperties.getCredentialName());
            rp.setPermission(PermissionManager.getStudioCollectionEdit());
            rolePermissionList.add(rp);
        }
        if (credentialProperties.getTemplateCreate()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(false);
            rp.setRoleName(credentialProperties.getCredentialName());
            rp.setPermission(PermissionManager.getStudioTemplateCreate());
            rolePermissionList.add(rp);
        }
        if (credentialProperties.getTemplateDelete()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(false);
            rp.setRoleName(credentialProperties.getCredentialName());
            rp.setPermission(PermissionManager.getStudioTemplateDelete());
            rolePermissionList.add(rp);
        }
        if (credentialProperties.getTemplateEdit()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(false);
            rp.setRoleName(credentialProperties.getCredentialName());
            rp.setPermission(PermissionManager.getStudioTemplateEdit());
            rolePermissionList.add(rp);
        }
        if (credentialProperties.getPublisherAccessAllowed()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(false);
            rp.setRoleName(credentialProperties.getCredentialName());
            rp.setPermission(PermissionManager.getPublisherAccessAllowed());
            rolePermissionList.add(rp);
        }
        if (credentialProperties.getLunaAdministrator()) {
            RolePermission rp = new RolePermission();
            rp.setDefaultRole(false);
            rp.setRoleName(credentialProperties.getCredentialName());
            rp.setPermission(PermissionManager.getLunaAdministrator());
            rolePermissionList.add(rp);
        }
        return rolePermissionList;
    }
    
    
    /**
     * Splits each 'collectionId:role' role name, in place, into the role's collectionId and role
     * fields; names without ':' are left untouched.
     */
    public static void setPropertiesInCredentialRole(List<CredentialRole> credentialRoles) {
        for (CredentialRole cr : credentialRoles) {
            if (StringUtils.contains(cr.getRoleName(), ':')) {
                // StringUtils.split treats adjacent separators as one and drops empty tokens. So
                // 'MEDIA~4~5:editor' gives collection 'MEDIA~4~5' and role 'editor'; ':editor'
                // sets collection id 'editor' and no role; and a third segment, as in 'a:b:c', is
                // ignored.
                String[] roleNameProperties = StringUtils.split(cr.getRoleName(), ':');
                if (roleNameProperties[0] != null)
                    cr.setCollectionId(roleNameProperties[0]);
                if (roleNameProperties.length > 1) {
                    if (roleNameProperties[1] != null)
                        cr.setRole(roleNameProperties[1]);
                } 
            }
        }
    }
    
    /**
     * Sorts the given list in place by collection name, ignoring case. Collections.sort is stable,
     * so collections whose names differ only in case keep their relative order.
     */
    public static void sortMediaCollectionByName(List<MediaCollection> mcs) {
        Comparator<MediaCollection> MediaCollectionSortComparator = new Comparator<MediaCollection>(){
            public int compare(MediaCollection mc1, MediaCollection mc2){
                return mc1.getCollectionName().compareToIgnoreCase(mc2.getCollectionName());
            }
        };
        Collections.sort(mcs, MediaCollectionSortComparator);
    }
}
