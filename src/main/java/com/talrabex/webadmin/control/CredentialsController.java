/*
 * Serves the web admin pages and JSON endpoints that list, create, edit and delete credentials and
 * assign per-collection roles to them. Role names take the form collectionId:role, and
 * "DEFAULT~0~0" stands for independent media items. Credentials, credential roles, role
 * permissions and credential-collection maps are each read and written through their own injected
 * service. Each handler that writes requires the LUNA_Administrator permission, and changing or
 * deleting a role or adding a credential first runs rejectAdministratorRoles, so that only the
 * super-admin role may touch roles that grant administration. Writing handlers also clear the
 * cached authorization info, and most of them redirect to the credential page that getCredential
 * assembles.
 */
package com.talrabex.webadmin.control;

import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.domain.CredentialCollectionMap;
import com.talrabex.webadmin.domain.CredentialProperties;
import com.talrabex.webadmin.domain.CredentialRole;
import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.domain.MediaCollection;
import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.domain.RoleProperties;
import com.talrabex.webadmin.domain.SharedMediaCollection;
import com.talrabex.webadmin.service.CredentialCollectionMapService;
import com.talrabex.webadmin.service.CredentialRoleService;
import com.talrabex.webadmin.service.CredentialService;
import com.talrabex.webadmin.service.MediaCollectionService;
import com.talrabex.webadmin.service.RolePermissionService;
import com.talrabex.webadmin.util.LunaSecurityUtils;
import com.talrabex.webadmin.util.WebAdminUtils;
import com.talrabex.webadmin.view.JsonView;
import com.selmevia.security.permission.PermissionManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.UnauthorizedException;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.permission.WildcardPermission;
import org.apache.shiro.subject.Subject;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Credentials Controller
 */
@Controller
public class CredentialsController implements MessageSourceAware {

    protected CredentialService credentialService = null;
    protected CredentialRoleService credentialRoleService = null;
    protected MediaCollectionService mediaCollectionService = null;
    protected RolePermissionService rolePermissionService = null;
    protected CredentialCollectionMapService credentialCollectionMapService = null;

    private static final Logger logger = LoggerFactory.getLogger(CredentialsController.class);
    /**
     * Set by Spring through setMessageSource. It supplies the form-field labels, which are looked
     * up in the JVM's default locale, not the request's locale.
     */
    private MessageSource messageSource;

    /**
     * Default profiles keyed by name. changeCredentialRole looks them up by the lower-cased role,
     * and getRoleFormProperties offers each profile's role in the role dropdown.
     */
    private final Map<String, RoleProperties> defaultProfiles;

    /**
     * The map is injected through the constructor as the bean qualified defaultProfiles, and the
     * field holding it is final.
     */
    public CredentialsController(@Qualifier("defaultProfiles") Map<String, RoleProperties> defaultProfiles){
    	this.defaultProfiles = defaultProfiles;
    }

    /**
     * Permission string that isPublisherAccessAllowed compares role permissions against, by exact
     * equality.
     */
    public static final String PERMISSION_SECURE = PermissionManager.Permissions.Secure.toString();
    /**
     * Utility method to return the FormFieldProperties for the Role edit form.
     * @return
     */
    private FormFieldProperties[] getRoleFormProperties() {
    	// Keys and values are both the role name. Entries follow the iteration order of
    	// defaultProfiles, and two profiles with the same role collapse into one entry.
    	LinkedHashMap<String, String> roleList = new LinkedHashMap<String, String>();
    	Iterator<Map.Entry<String, RoleProperties>> it = defaultProfiles.entrySet().iterator();
    	while(it.hasNext()) {
    		Map.Entry<String, RoleProperties> entry = it.next();
    		roleList.put(entry.getValue().getRole(), entry.getValue().getRole());
    	}
    	List<MediaCollection> mcs = mediaCollectionService.listMediaCollections();
        LinkedHashMap<String, String> collectionList = new LinkedHashMap<String, String>();
        // The sentinel id is put first so it heads the dropdown. The collections are appended
        // after it, in the order mcs holds once sorted.
        collectionList.put("DEFAULT~0~0", "Independent Media Items");
        WebAdminUtils.sortMediaCollectionByName(mcs);
        for (MediaCollection mc : mcs) {
            // instanceof mediaCollection is not enough,  maybe they have rolePermission
            if (mc instanceof SharedMediaCollection) {
                List<RolePermission> perms = rolePermissionService.getRolePermissionsByCollectionId(mc.getId());
                if (perms == null || perms.size() == 0) {
                    continue;  // ignore collection which have no rolePermission
                }
            }
            // The map is keyed by collection id, so the value posted as collectionId is the id,
            // not the name. A repeated id keeps its first position but takes the last name.
            collectionList.put(mc.getId(), mc.getCollectionName());
        }

        // Six fields in order: two hidden fields carrying the old role name and credential id,
        // then a label and a select for the collection, then a label and a select for the role.
        // roleName, collectionId and role match the request parameters that changeCredentialRole
        // reads.
        FormFieldProperties[] ffp = new FormFieldProperties[]{
                new FormFieldProperties("roleName", "roleName", messageSource.getMessage("form.field.credential.roleName", null, Locale.getDefault()), "hidden", "false"),
                new FormFieldProperties("credentialsId", "credentialsId", messageSource.getMessage("form.field.credential.credentialsId", null, Locale.getDefault()), "hidden", "false"),
                new FormFieldProperties("", "crCollectionSelection", messageSource.getMessage("form.field.credential.crCollectionSelection", null, Locale.getDefault()), "", "false"),
                new FormFieldProperties("collectionId", "collectionId", "", "select", "false", collectionList),
                new FormFieldProperties("", "crRoleSelection", messageSource.getMessage("form.field.credential.crRoleSelection", null, Locale.getDefault()), "", "false"),
                new FormFieldProperties("role", "role", "", "select", "false", roleList)
                };
        return ffp;
    }

    /**
     * Utility method to return FormFieldProperties for the Credentials edit form.
     * @return
     */
    private FormFieldProperties[] getFormProperties() {
    	// Each restriction checkbox gets a separate title message, read from its .title key,
    	// besides its label.
    	FormFieldProperties ffExportAllowed = new FormFieldProperties("exportAllowed", "exportAllowed", messageSource.getMessage("form.field.credential.exportAllowed.displayname", null, Locale.getDefault()), "checkbox", "true");
    	ffExportAllowed.setTitle((messageSource.getMessage("form.field.credential.exportAllowed.title", null, Locale.getDefault())));
    	
    	FormFieldProperties ffFacetsRestricted = new FormFieldProperties("facetsRestricted", "facetsRestricted", messageSource.getMessage("form.field.credential.facetsRestricted.displayname", null, Locale.getDefault()), "checkbox", "true");
    	ffFacetsRestricted.setTitle((messageSource.getMessage("form.field.credential.facetsRestricted.title", null, Locale.getDefault())));
    	
    	FormFieldProperties ffFullyRestricted = new FormFieldProperties("fullyRestricted", "fullyRestricted", messageSource.getMessage("form.field.credential.fullyRestricted.displayname", null, Locale.getDefault()), "checkbox", "true");
    	ffFullyRestricted.setTitle((messageSource.getMessage("form.field.credential.fullyRestricted.title", null, Locale.getDefault())));
    	
    	// These grouped checkboxes are not listed at the top level. They are nested below as
    	// children of an array field.
    	FormFieldProperties[] collectionFfps = new FormFieldProperties[] {
			new FormFieldProperties("collectionCreate", "collectionCreate", messageSource.getMessage("form.field.credential.collectioncreate.create", null, Locale.getDefault()), "checkbox", "true"),
			new FormFieldProperties("collectionEdit", "collectionEdit", messageSource.getMessage("form.field.credential.collectioncreate.edit", null, Locale.getDefault()), "checkbox", "true"),
			new FormFieldProperties("collectionDelete", "collectionDelete", messageSource.getMessage("form.field.credential.collectioncreate.delete", null, Locale.getDefault()), "checkbox", "true")
		};
    	
    	FormFieldProperties[] templateFfps = new FormFieldProperties[] {
    		new FormFieldProperties("templateCreate", "templateCreate", messageSource.getMessage("form.field.credential.templatecreate.create", null, Locale.getDefault()), "checkbox", "false"),
    		new FormFieldProperties("templateEdit", "templateEdit", messageSource.getMessage("form.field.credential.templatecreate.edit", null, Locale.getDefault()), "checkbox", "true"),
    		new FormFieldProperties("templateDelete", "templateDelete", messageSource.getMessage("form.field.credential.templatecreate.delete", null, Locale.getDefault()), "checkbox", "true"),    		
    		};
    	
    	FormFieldProperties[] myUploadFfps = new FormFieldProperties[] {
    			new FormFieldProperties("supportedUploadFormats", "supportedUploadFormats", messageSource.getMessage("form.field.credential.supportedUploadFormats", null, Locale.getDefault()), "text", "true"),
    			new FormFieldProperties("loadDefaults", "loadDefaults", messageSource.getMessage("form.field.credential.loadDefaults", null, Locale.getDefault()), "button", "true"),
    	};
    	
    	// A row field with no label that nests the upload-formats text box and the load-defaults
    	// button. It shares the uploadAllowed name and id with the checkbox placed just before it.
    	FormFieldProperties myUploadFfpsRow = new FormFieldProperties("uploadAllowed", "uploadAllowed", "", "text", "true",null,myUploadFfps);

        FormFieldProperties[] adminPublisherFfps = new FormFieldProperties[] {
                new FormFieldProperties("lunaAdministrator", "lunaAdministrator",
                        messageSource.getMessage("form.field.credential.luna.administrator", null, Locale.getDefault()), "checkbox", "true"),
                new FormFieldProperties("publisherAccessAllowed", "publisherAccessAllowed",
                        messageSource.getMessage("form.field.credential.publisher.access.allowed", null, Locale.getDefault()), "checkbox", "true")
        };
        // Row for the administrator and publisher-access checkboxes, whose names match the request
        // parameters that editCredential reads.
        FormFieldProperties adminPublisherFfpsRow = new FormFieldProperties("adminPublisher", "adminPublisher",
        		"", "text", "true",null,adminPublisherFfps);
    	    	
    	// The top-level order is the order the form shows: viewer settings header, hidden id and
    	// name, restriction and upload options, the collection-manager header with the template
    	// and collection arrays, then the publisher header with the admin row.
    	FormFieldProperties[] ffp = new FormFieldProperties[] {
    		new FormFieldProperties("", "lunaViewerSettings", messageSource.getMessage("form.field.credential.lunaViewerSettings", null, Locale.getDefault()), "formHeader", "false"),
    		new FormFieldProperties("credentialid", "id", messageSource.getMessage("form.field.credential.credentialid", null, Locale.getDefault()), "hidden", "false"),
    		new FormFieldProperties("name", "name", messageSource.getMessage("form.field.credential.name", null, Locale.getDefault()), "hidden", "false"),
    		ffExportAllowed,
    		ffFacetsRestricted,
    		ffFullyRestricted,
    		new FormFieldProperties("uploadAllowed", "uploadAllowed", messageSource.getMessage("form.field.credential.uploadAllowed", null, Locale.getDefault()), "checkbox", "true"),
    		myUploadFfpsRow,
    		new FormFieldProperties("", "lunaCollectionManagerSettings", messageSource.getMessage("form.field.credential.lunaCollectionManagerSettings", null, Locale.getDefault()), "formHeader", "true"),  
    		new FormFieldProperties("templates", "templates", messageSource.getMessage("form.field.credential.templates", null, Locale.getDefault()), "array", "true", null, templateFfps),
    		new FormFieldProperties("collections", "collections", messageSource.getMessage("form.field.credential.collections", null, Locale.getDefault()), "array", "true", null, collectionFfps),
    		new FormFieldProperties("", "lunaPublisherSettings", messageSource.getMessage("form.field.credential.lunaPublisherSettings", null, Locale.getDefault()), "formHeader", "true"),
                adminPublisherFfpsRow
    	};
    	
    	return ffp;
    }

    /**
     * Credentials list page.
     * @return
     */
    @RequestMapping(value = "/credential", method = RequestMethod.GET)
    public String home() {
        // When credentials exist, this redirects to the first one in the list's order. For
        // example, ids [7, 3] open /credential/7.
        List<Credential> creds = credentialService.listCredentials();
        // with no credential left, the page opens on its form for adding one
        return creds.isEmpty() ? "credential" : "redirect:/credential/" + creds.get(0).getId();
    }

    /**
     * Page for getting the roles for a the specified collection
     * @param collectionId
     * @param request
     * @param response
     * @return
     */
    @RequestMapping(value = "/credential/get/roles", method = RequestMethod.GET)
    public Object getRolesHandler(@RequestParam String collectionId, HttpServletRequest request, HttpServletResponse response) {
        // Responds with JSON {roles, collectionType}: the distinct role parts of all permission
        // role names under this collection, plus the collection's type.
        Map<String, Object> toReturn = new HashMap<String, Object>();
        // a map avoids duplicate entries in the dropdown
        Map<String, String> roles = new HashMap<String, String>();
        List<String> roleList = new ArrayList<String>();

        List<RolePermission> rolePermissions = rolePermissionService.listRolePermissions();
        for (RolePermission rp : rolePermissions) {
            // The prefix test includes the colon. For collectionId "abc", the role "abc:editor"
            // matches but "abcd:editor" does not.
            if (rp.getRoleName().startsWith(collectionId + ":")) {
                try {
                    // StringUtils.split drops empty tokens, so "abc::editor" yields [abc, editor]
                    // and "abc:editor:x" yields editor as token 1. A name with nothing after the
                    // colon gives one token, and the resulting exception is caught, so that
                    // permission is skipped.
                    String[] token = StringUtils.split(rp.getRoleName(), ":");
                    roles.put(token[1], "");
                } catch (Exception e) {

                }
            }
        }


        // HashMap key order is unspecified, so the roles list comes out in no fixed order.
        for (String r : roles.keySet()) {
            roleList.add(r);
        }

        toReturn.put("roles", roleList);

        // The sentinel id has no stored collection, so its type is reported as empty without a
        // lookup. An unknown id also yields an empty type.
        if ("DEFAULT~0~0".equalsIgnoreCase(collectionId)) {
            toReturn.put("collectionType", "");
        } else {
            MediaCollection mc = mediaCollectionService.getMediaCollection(collectionId);
            toReturn.put("collectionType", mc != null ? mc.getCollectionType() : "");
        }

        return JsonView.Render(toReturn, request, response);
    }

    /**
     * Get page for the credential with the specified id.
     * @param id
     * @return
     */
    @RequestMapping(value = "/credential/{Id}", method = RequestMethod.GET)
    public ModelAndView getCredential(@PathVariable("Id") Integer id) {
        // Renders the credential view with the full list. The detail objects and form fields are
        // added only when the id matches a listed credential, so an unknown or null id shows the
        // list alone.
        ModelAndView mv = new ModelAndView("credential");
        List<Credential> creds = credentialService.listCredentials();
        mv.addObject("credentialList", creds);
        List<CredentialRole> credRoleList = new ArrayList<CredentialRole>();
        if (id != null) {
            for (Credential cred : creds) {
                // Integer.equals compares values, so boxed ids outside the small-integer cache
                // still match.
                if (cred.getId().equals(id)) {
                	credRoleList = constructCredentialRoleList(cred);            	
                	CredentialProperties credProps = constructCredentialProperties(cred); 
                	// The enriched role list is also stored on the credential, so the view can
                	// reach it through either credRoleList or credential.
                	cred.setCredentialRoles(credRoleList);
                	mv.addObject("credRoleList", credRoleList);
                    mv.addObject("credentialProperties", credProps);
                    mv.addObject("credential", cred);  
                    mv.addObject("formFields", getFormProperties()); 
                    mv.addObject("secondaryFormFields", getRoleFormProperties());
                    break;
                }
            }
        }
        return mv;
    }
    
    /**
     * Do not allow someone to change a role name from something that is not being used as an admin role to being used as an admin role,
     * and vice versa.
     * @param oldRoleName name of the role to change.
     * @param credentialsId id of the credential to add to the role.
     * @param role name of the new role to assign.
     * @param collectionId the identifier of the collection associated with the new role.
     * @return
     */
    @RequiresPermissions("LUNA_Administrator")    
    @RequestMapping(value = "/credential/role/change/{credentialsId}", method = RequestMethod.POST)
    public String changeCredentialRole(
    		@RequestParam(value = "roleName", required = true, defaultValue = "") String oldRoleName,
            @PathVariable("credentialsId") Integer credentialsId,
            @RequestParam(value = "role", required = true, defaultValue = "") String role,
            @RequestParam(value = "collectionId", required = true, defaultValue = "") String collectionId) {    	       	
        boolean isDuplicateRole = false;
    	// New names follow collectionId:role. For example, collection "DEFAULT~0~0" with role
    	// "viewer" gives "DEFAULT~0~0:viewer".
    	String newRoleName = collectionId + ":" + role;
    	// collectionId is sometimes the string "DEFAULT~0~0", sometimes a guid...    	                
        Credential cred = credentialService.getCredential(credentialsId);       
        List<CredentialRole> credentialRoleList = new ArrayList<CredentialRole>();
        credentialRoleList = credentialRoleService.getCredentialRoles(cred.getId());  
        
        // Enriches the loaded roles before the checks. The loop below reads getCollectionId from
        // them.
        WebAdminUtils.setPropertiesInCredentialRole(credentialRoleList);
        
        // A name that is unchanged, ignoring case, redirects before any check or write.
        if (oldRoleName.equalsIgnoreCase(newRoleName)) {
        	return "redirect:/credential/" + credentialsId.toString();
        }
                
        // Checks the new and old role names, the credential's own name and each role it holds. For
        // a non-super-admin, any administrator role among them throws UnauthorizedException before
        // anything is written.
        rejectAdministratorRoles(cred, credentialRoleList, newRoleName, oldRoleName);
        // just grab the collection ids in deleting just to be able to check for dupes.
        HashMap<String,String> collectionIdsInRole = new HashMap<String,String>();
        List<CredentialRole> oldCrs = new ArrayList<CredentialRole>();
        // Sorts the current roles three ways: the roles being replaced, a flag set if the new name
        // already exists, and the collection ids of all the others.
        for (CredentialRole cr : credentialRoleList) {            	
        	if (cr.getRoleName().equalsIgnoreCase(oldRoleName)) {
        		oldCrs.add(cr);
        		continue;
        	} else if (cr.getRoleName().equalsIgnoreCase(newRoleName)) {
        		isDuplicateRole = true;
        		continue;
        	}
        	
        	collectionIdsInRole.put(cr.getCollectionId(), cr.getCollectionId());	
        }
        
        // The change goes ahead only when the new role is absent and no other role has
        // collectionId as its collection id. For example, holding "c1:viewer" and "c2:editor" with
        // collection ids c1 and c2, changing c2:editor to c1:admin is refused because c1 is taken,
        // and the request still redirects without any message.
        if (!isDuplicateRole && !collectionIdsInRole.containsKey(collectionId)) {
        	// we're adding a new role while deleting the old
        	for (CredentialRole oldCr : oldCrs) {
        		credentialRoleService.deleteCredentialRole(oldCr);
        	}
        	// The new role row carries only the credential id and the full collectionId:role name.
        	CredentialRole newCr = new CredentialRole();
        	newCr.setCredentialsId(credentialsId);
        	newCr.setRoleName(newRoleName);
        	credentialRoleService.addCredentialRole(newCr);
        	
        	// change roles is basically addCredentialRole for credentialLibraryMap
        	// add to credential_collection_map table        	
        	List<RolePermission> rolePermissionList = new ArrayList<RolePermission>();
        	// Existing permissions for the new role name are parsed into rprops. With none, they
        	// are generated from rprops, unless the role is a default profile.
        	rolePermissionList = rolePermissionService.getRolePermissionsByRoleName(newRoleName);
        	RoleProperties rprops = new RoleProperties(newRoleName);
            // Don't create rolePermissions if new role(i.e. "role" variable) selected from
            // dropdown is a default profile
            RoleProperties defaultRoleProperties = defaultProfiles.get(role.toLowerCase());
        	// A default-profile role gets no permission rows here, and its profile properties, not
        	// rprops, are written to the collection map below.
        	if (rolePermissionList == null || rolePermissionList.size() == 0) {
        		if(defaultRoleProperties == null) {
        			rprops.setCollectionId(collectionId);
        			List<RolePermission> newRolePermissionList = WebAdminUtils.constructRolePermissionList(rprops);
        			rolePermissionService.addAllRolePermissions(newRolePermissionList);
        		}
        	} else {      
        		for (RolePermission rp : rolePermissionList) {
        			WebAdminUtils.permissionParser(rprops, rp);        					
        		}
        	}
                	         
        	// make sure no duplicates in credential_collection_maps
        	credentialCollectionMapService.updateCredentialCollectionMap(credentialsId, collectionId, defaultRoleProperties != null ? defaultRoleProperties:rprops);

			// A failure to clear the cache is only logged at debug level. It does not undo the
			// role change already written.
			try {
				LunaSecurityUtils.clearAllCachedAuthorizationInfo();
			} catch (Exception e) {
				logger.debug("Error in clearing security cache!");
				e.printStackTrace();
			}
        }
    	
    	return "redirect:/credential/" + credentialsId.toString();
    }

    /**
     * Security validation to prevent an attempt to remove or add Role Administrator rights.
     */
    private void rejectAdministratorRoles(Credential cred, List<CredentialRole> credentialRoleList, String... roleNames) {
        // Reads the Shiro subject bound to the current request thread.
        Subject subject = SecurityUtils.getSubject();
        // Do nothing, if root role allowed to make changes and all permissions
        if (subject.hasRole(PermissionManager.getRoleSuperAdmin())) {
            return;
        }
        // Empty names are skipped, so an empty roleName, which changeCredentialRole receives by
        // default, is never looked up.
        for (String roleName : roleNames) {
            if (StringUtils.isNotEmpty(roleName)) {
                if (isAdministratorRole(roleName)) {
                    throw new UnauthorizedException();
                }
            }
        }
        // cred and credentialRoleList may be null. addCredential passes null for both, so only the
        // name it is about to create gets checked.
        if (cred != null) {
            if (isAdministratorRole(cred.getName())) {
                throw new UnauthorizedException();
            }
        }
        // Any held role that grants administration blocks the call, even when the role being
        // edited is a different one. A non-super-admin therefore cannot change an administrator
        // credential's roles at all.
        if (credentialRoleList != null) {
            for (CredentialRole cr : credentialRoleList) {
                if (isAdministratorRole(cr.getRoleName())) {
                    throw new UnauthorizedException();
                }
            }
        }
    }

    /**
     * Security validation to prevent an attempt to remove or add Role Administrator rights.
     */
    private boolean isAdministratorRole(String roleName) {
        // root user is always super admin
        if (StringUtils.equalsIgnoreCase(roleName, PermissionManager.getRoleSuperAdmin())) {
            return true;
        }
        // Otherwise the role counts as administrator when any of its stored permissions implies
        // LUNA_Administrator. A null permission list means it is not one.
        List<RolePermission> permissions = rolePermissionService.getRolePermissionsByRoleName(roleName);
        if (permissions == null) {
            return false;
        }
        for (RolePermission permission : permissions) {
            try {
                // This is Shiro wildcard implication, which ignores case by default. "*" and
                // "LUNA_Administrator:*" imply it, but "LUNA_Administrator:read" does not, because
                // its extra part is not a wildcard.
                if (new WildcardPermission(permission.getPermission()).implies(new WildcardPermission("LUNA_Administrator"))) {
                    return true;
                }
            } catch (IllegalArgumentException e) {
                // A permission string that WildcardPermission rejects, such as an empty one, is
                // treated as administrator, so such a role blocks the change.
                return true;
            }
        }
        return false;
    }

    /**
     * Ajax method to delete the specified role from the credential.
     */
    @RequiresPermissions("LUNA_Administrator")
    @RequestMapping(value = "/credential/role/delete/{credentialsId}", method = RequestMethod.GET)
    public String deleteCredentialRole(
            @PathVariable("credentialsId") Integer credentialsId,
            @RequestParam(value = "rolename", required = true, defaultValue = "") String credentialRoleName) {
        
    	
        // The credential's roles are loaded and enriched before the administrator check, which
        // covers the named role and all the roles held.
        Credential cred = credentialService.getCredential(credentialsId);
        List<CredentialRole> credentialRoleList = new ArrayList<CredentialRole>();
        credentialRoleList = credentialRoleService.getCredentialRoles(cred.getId());
        WebAdminUtils.setPropertiesInCredentialRole(credentialRoleList);
        
        rejectAdministratorRoles(cred, credentialRoleList, credentialRoleName);
        
        // Removes only the first role whose name equals the parameter exactly. This comparison is
        // case-sensitive, while changeCredentialRole ignores case.
        for (Iterator<CredentialRole> crIter = credentialRoleList.iterator(); crIter.hasNext(); ) {
        	CredentialRole cr = crIter.next();
        	if (!cr.getRoleName().equals(credentialRoleName)) {
                continue;
            }
        	// Looks up the map row by the role's credential id and collection id, and deletes it
        	// before the role row.
        	CredentialCollectionMap currentCCM = credentialCollectionMapService.getCredentialCollectionMap(cr.getCredentialsId(), cr.getCollectionId());
			if (currentCCM != null) {
				credentialCollectionMapService.deleteCredentialCollectionMap(currentCCM);
			}
			crIter.remove();
        	credentialRoleService.deleteCredentialRole(cr);
        	break;
        }

        // Runs even when no role matched. A failure to clear the cache is only logged.
        try {
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} catch (Exception e) {
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
        
        return "redirect:/credential/" + credentialsId.toString();
    }

    /**
     * Ajax method to add the specified credential.
     * @param cred
     * @param result
     * @return
     */
    @RequiresPermissions("LUNA_Administrator")
    @RequestMapping(value = "/credential/new", method = RequestMethod.POST)
    public ModelAndView addCredential(@Valid @ModelAttribute("credential") Credential cred, BindingResult result) {
        logger.info("Adding credential");
        // Validation failures render the error view with one "field message" line per field error.
        // Global errors are left out, and returnUrl points back to the list.
        if (result.hasErrors()) {
            ModelAndView mv = new ModelAndView("error");
            List<String> errorMsgs = new ArrayList<String>();
            for (ObjectError oe : result.getAllErrors()) {
                if (oe instanceof FieldError) {
                    errorMsgs.add(((FieldError)oe).getField() + " " + ((FieldError)oe).getDefaultMessage());
                }
            }
            mv.addObject("errorMsgs", errorMsgs);
            mv.addObject("returnUrl", "/webadmin/credential");
            return mv;
        }
        // Trimmed once, then used for the admin check, the creation and the lookup. For example, "
        // editors " becomes "editors".
        String credentialName = cred.getName().trim();
        // For a non-super-admin, this refuses a name equal to the super-admin role (ignoring case)
        // or one whose stored permissions already imply LUNA_Administrator.
        rejectAdministratorRoles(null, null, credentialName);

        // A fresh Credential is built from the trimmed name alone. No other field bound from the
        // form is copied onto it.
        Credential credToSave = new Credential(credentialName);
        credentialService.addCredential(credToSave);
        try {
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} catch (Exception e) {
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
        
        // Read back by name to get the stored id, which is needed for its self-named role entry
        // and for the redirect.
        Credential newCred = credentialService.getCredentialByName(credentialName);
        validateCredentialRoleEntry(newCred);
        
        return new ModelAndView("redirect:/credential/" + newCred.getId());
    }

    /**
     * Ajax method to delete the credential with the specified id.
     * @param credentialsId
     * @param request
     * @param response
     * @return
     */
    @RequiresPermissions("LUNA_Administrator")
    @RequestMapping(value = "/credential/{Id}", method = RequestMethod.DELETE)
    public ModelAndView deleteCredential(@PathVariable("Id") Integer credentialsId, HttpServletRequest request, HttpServletResponse response) {
        logger.info("Deleting credential");

        // Deletes the credential, then the credential-role rows and role permissions whose role
        // name equals the credential's name.
        Credential toDelete = credentialService.getCredential(credentialsId);
        credentialService.deleteCredential(toDelete);
        credentialRoleService.deleteCredentialRolesByRoleName(toDelete.getName());
        rolePermissionService.deleteRolePermissionByRoleName(toDelete.getName());

        
        try {
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} catch (Exception e) {
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
        
        List<Credential> creds = credentialService.listCredentials();
        // The loop returns on its first pass, sending the client the URL of the first remaining
        // credential. With none left, it falls through to the users page.
        for (Credential c : creds) {
            return JsonView.Render("/webadmin/credential/" + c.getId(), request, response);
        }

        return JsonView.Render("/webadmin/users", request, response);
    }

    /**
     * Ajax method to modify the credential with the specified id.
     * @param credentialsId
     * @param cred
     * @param result
     * @param request
     * @return
     */
    @RequiresPermissions("LUNA_Administrator")
    @RequestMapping(value = "/credential/edit/{Id}", method = RequestMethod.POST)
    public ModelAndView editCredential(@PathVariable("Id") Integer credentialsId, 
    			@Valid @ModelAttribute("credential") Credential cred, BindingResult result, HttpServletRequest request) {

        // Same error rendering as addCredential, but returnUrl leads back to the credential being
        // edited.
        if (result.hasErrors()) {
            ModelAndView mv = new ModelAndView("error");
            List<String> errorMsgs = new ArrayList<String>();
            for (ObjectError oe : result.getAllErrors()) {
                if (oe instanceof FieldError) {
                    errorMsgs.add(((FieldError)oe).getField() + " " + ((FieldError)oe).getDefaultMessage());
                }
            }
            mv.addObject("errorMsgs", errorMsgs);
            mv.addObject("returnUrl", "/webadmin/credential/" + credentialsId);
            return mv;
        }
        Credential existingCred = credentialService.getCredential(credentialsId);
        // An unknown id redirects to its page without writing anything.
        if (existingCred == null) {
            return new ModelAndView("redirect:/credential/" + credentialsId);
        }

        // The permission flags come from raw request parameters. Boolean.parseBoolean is true only
        // for "true" in any case, so an absent parameter or a value such as "on" becomes false.
        CredentialProperties credProps = new CredentialProperties(existingCred.getId().intValue());	

        credProps.setCredentialName(existingCred.getName());
        credProps.setCollectionCreate(Boolean.parseBoolean(request.getParameter("collectionCreate")));
        credProps.setCollectionDelete(Boolean.parseBoolean(request.getParameter("collectionDelete")));
        credProps.setCollectionEdit(Boolean.parseBoolean(request.getParameter("collectionEdit")));
        credProps.setTemplateCreate(Boolean.parseBoolean(request.getParameter("templateCreate")));
        credProps.setTemplateDelete(Boolean.parseBoolean(request.getParameter("templateDelete")));
        credProps.setTemplateEdit(Boolean.parseBoolean(request.getParameter("templateEdit")));
        credProps.setPublisherAccessAllowed(Boolean.parseBoolean(request.getParameter("publisherAccessAllowed")));

        // Only a super-admin sets the administrator flag from the form. For anyone else it is
        // recomputed from the credential's current permissions, so it keeps its present value.
        Subject subject = SecurityUtils.getSubject();
        // superuser is always lunaAdministrator
        if (subject.hasRole(PermissionManager.getRoleSuperAdmin())) {
            credProps.setLunaAdministrator(Boolean.parseBoolean(request.getParameter("lunaAdministrator")));
        } else {
            // for admin user, role equivalent to user, so if this role has access permission, keep to be luna admin
            List<RolePermission> permissions = rolePermissionService.getRolePermissionsByRoleName(existingCred.getName());
            boolean lunaAdministrator = false;
            if (permissions != null) {
                for (RolePermission permission : permissions) {
                    try {
                        // Same implication test as isAdministratorRole, including counting an
                        // unparseable permission as administrator.
                        if (new WildcardPermission(permission.getPermission()).implies(new WildcardPermission("LUNA_Administrator"))) {
                            lunaAdministrator = true;
                            break;
                        }
                    } catch (IllegalArgumentException e) {
                        lunaAdministrator = true;
                        break;
                    }
                }
            }
            credProps.setLunaAdministrator(lunaAdministrator);
        }

        // Viewer settings are copied from the bound form object onto the loaded entity, so fields
        // not copied here keep their stored values.
        existingCred.setExportAllowed(cred.getExportAllowed());
        existingCred.setPublicContentAllowed(cred.getPublicContentAllowed());
        existingCred.setSupportedUploadFormats(cred.getSupportedUploadFormats());

        existingCred.setUploadAllowed(cred.getUploadAllowed());
    	existingCred.setFacetsRestricted(cred.getFacetsRestricted());
    	existingCred.setFullyRestricted(cred.getFullyRestricted());
        // need to check as the useAsDefault property is only display with role 'LUNA_Administrator'. When role not 'LUNA_Administrator' the value
        // is null and setUseAsDefault with a null value will cause an exception.
        if (cred.getUseAsDefault() != null) {
        	existingCred.setUseAsDefault(cred.getUseAsDefault());
        }

        // Saved through the same call used for new credentials, passing the loaded entity with its
        // id.
        credentialService.addCredential(existingCred);
        // Makes sure the self-named role row exists before the permissions are rewritten.
        validateCredentialRoleEntry(existingCred);

        // The permissions under the credential's name are replaced wholesale: all are deleted,
        // then rebuilt from credProps alone.
        rolePermissionService.deleteRolePermissionByRoleName(existingCred.getName());
        rolePermissionService.addAllRolePermissions(WebAdminUtils.constructCredentialPermissionList(credProps));

        try {
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} catch (Exception e) {
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
        
        return new ModelAndView("redirect:/credential/" + credentialsId);
    }

    /**
     * Ajax method to get a list of credentials.
     * @return
     */
    @RequestMapping(value = "/credential/list", method = RequestMethod.GET)
    @ResponseBody
    public String listCredentials() {
        // Returns a JSON array of {name, id} objects. A null list yields "[]", and a credential
        // that fails to serialize is logged and left out.
        List<Credential> creds = credentialService.listCredentials();
        JSONArray arr = new JSONArray();
        if (creds != null) {
            for (Credential c : creds) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("name", c.getName());
                    obj.put("id", c.getId());
                    arr.put(obj);
                } catch (Exception e) {
                    logger.error("Error in getting credential", e);
                }

            }
        }
        return arr.toString();
    }

    private boolean isPublisherAccessAllowed(Credential credential)
    {
       // True when any permission found for the credential's name equals PERMISSION_SECURE
       // exactly. No wildcard implication is applied.
       List<RolePermission> rpList = rolePermissionService.getRolePermissionsByCredentialName(credential.getName());

       for(Iterator i = rpList.iterator(); i.hasNext();)
       {
          RolePermission rp = (RolePermission)i.next();

          if(rp.getPermission().equals(PERMISSION_SECURE))
          {
             return true;
          }
       }

       return false;
    }

    
    /**
     * Returns only the credential's collection roles, each filled in with its role part,
     * collection id and collection name for the view.
     */
    private List<CredentialRole> constructCredentialRoleList(Credential credential) {
    	List<CredentialRole> credentialRoleList = new ArrayList<CredentialRole>();
        credentialRoleList = credentialRoleService.getCredentialRoles(credential.getId());   
        // Names without a colon, such as a role named just after the credential, are dropped, so
        // only collectionId:role entries remain.
        for (Iterator i = credentialRoleList.iterator(); i.hasNext(); ) {
        	CredentialRole cr = (CredentialRole) i.next(); 
        	if (!StringUtils.contains(cr.getRoleName(), ":")) {
        		i.remove();
        	}        	
        }
        
        String collectionId ="";
        // split each "collectionId:role" name into its collection and role parts
        for (CredentialRole cr : credentialRoleList) {
            // Split at the first colon: "c1:editor" gives role "editor" and prefix "c1", while
            // "c1:a:b" gives role "a:b". The branches for names without a colon are never taken,
            // because the filter above kept only names with one.
            String roleName = StringUtils.contains(cr.getRoleName(), ":") ? StringUtils.substring(cr.getRoleName(), StringUtils.indexOf(cr.getRoleName(), ":") + 1, cr.getRoleName().length()):cr.getRoleName();  
        	String roleNamePrefix = StringUtils.contains(cr.getRoleName(), ":") ? StringUtils.substring(cr.getRoleName(), 0, StringUtils.indexOf(cr.getRoleName(), ":")):cr.getRoleName();
        	
        	
    		String collectionName = "";
        	collectionId = roleNamePrefix;
    		// Each role triggers a fresh listing of all collections to find its name. An id with
    		// no match leaves the name empty.
    		List<MediaCollection> mcs = mediaCollectionService.listMediaCollections();
            for (MediaCollection mc : mcs) {
            	if (StringUtils.equals(collectionId, mc.getId())) {
            		collectionName = mc.getCollectionName();
            		break;
            	}
            }
           
        	// The sentinel prefix overrides any lookup result with the same label the role form's
        	// dropdown uses.
        	if (StringUtils.equals(roleNamePrefix, "DEFAULT~0~0")) {
    			collectionName = "Independent Media Items";
    		}    		       
        	cr.setRole(roleName);
        	cr.setCollectionName(collectionName);
        	cr.setCollectionId(collectionId);

        	logger.info("Collection Name: " + collectionName + " Role Name: " + roleName);
        	
        	
        }
        return credentialRoleList;
    }
    
    /**
     * Starts from a properties object holding only the id and folds each permission under the
     * credential's name into it. Each parser call returns the object that the next call receives.
     */
    private CredentialProperties constructCredentialProperties(Credential cred) {
    	List<RolePermission> credentialPermissionList = new ArrayList<RolePermission>(); 
    	credentialPermissionList = rolePermissionService.getRolePermissionsByCredentialName(cred.getName()); 
    	CredentialProperties cp = new CredentialProperties(cred.getId().intValue());
		for (RolePermission rp : credentialPermissionList) {
			cp = WebAdminUtils.credentialPermissionParser(cp, rp);
		}
		return cp;
    }
    
    /**
     * Makes sure the credential holds a role named exactly after itself (case-sensitive) and adds
     * one if it is missing, so repeated calls create no duplicate.
     */
    private void validateCredentialRoleEntry(Credential cred) {
    	boolean hasCredentialRoleEntry = false;
    	
    	List<CredentialRole> crs = credentialRoleService.getCredentialRoles(cred.getId());
        for (CredentialRole cr : crs) {
            if (cr.getRoleName().equals(cred.getName())) {
            	hasCredentialRoleEntry = true;
                break;
            }
        }
        
        if (!hasCredentialRoleEntry) {
        	credentialRoleService.addCredentialRole(new CredentialRole(cred.getId(), cred.getName()));
        }
    }

    /**
     * Setter injection fills the service fields after construction, so the constructor cannot use
     * them.
     */
    @Autowired
    public void setCredentialService(CredentialService credentialService) {
        this.credentialService = credentialService;
    }
    @Autowired
    public void setCredentialRoleService(CredentialRoleService credentialRoleService) {
        this.credentialRoleService = credentialRoleService;
    }

    @Autowired
    public void setMediaCollectionService(MediaCollectionService mediaCollectionService) {
        this.mediaCollectionService = mediaCollectionService;
    }

    @Autowired
    public void setRolePermissionService(RolePermissionService rolePermissionService) {
        this.rolePermissionService = rolePermissionService;
    }
    
    @Autowired
    public void setCredentialCollectionMapService(CredentialCollectionMapService credentialCollectionMapService) {
        this.credentialCollectionMapService = credentialCollectionMapService;
    }

    /**
     * Spring calls this because the class implements MessageSourceAware. Every form-builder method
     * depends on it.
     */
    @Override
    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }
}
