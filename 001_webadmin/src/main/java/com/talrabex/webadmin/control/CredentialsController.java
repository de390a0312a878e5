package com.talrabex.webadmin.control;

import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.domain.CredentialCollectionMap;
import com.talrabex.webadmin.domain.CredentialProperties;
import com.talrabex.webadmin.domain.CredentialRole;
import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.domain.MediaCollection;
import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.domain.RoleProperties;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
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
import org.springframework.web.servlet.ModelAndView;

@Controller
public class CredentialsController implements MessageSourceAware  {

	protected CredentialService credentialService = null;
	protected CredentialRoleService credentialRoleService = null;
	protected MediaCollectionService mediaCollectionService = null; 
	protected RolePermissionService rolePermissionService = null;
	protected CredentialCollectionMapService credentialCollectionMapService = null;

	private static final Logger logger = LoggerFactory.getLogger(CredentialsController.class);
	private MessageSource messageSource;
	/**
	 * Injected from the defaultProfiles bean. It is keyed by lowercase role name, as the lookup in
	 * changeCredentialRole relies on.
	 */
	@Value("#{defaultProfiles}") private LinkedHashMap<String, RoleProperties> defaultProfiles = null;

	public static final String PERMISSION_SECURE = PermissionManager.Permissions.Secure.toString(); 

	//Begin field definitions
	private FormFieldProperties[] getRoleFormProperties () {
		LinkedHashMap<String, String> roleList = new LinkedHashMap<String, String>();
		for(Map.Entry<String, RoleProperties> entry : defaultProfiles.entrySet()) {
			//What gets saved into the database
			roleList.put(entry.getValue().getRole(), entry.getValue().getRole());
		}
		
		List<MediaCollection> mcs = mediaCollectionService.listMediaCollections();
		LinkedHashMap<String, String> collectionList = new LinkedHashMap<String, String>();
		// The independent-media-items entry is inserted first, so it always heads the select. The
		// sorted collections follow in insertion order kept by LinkedHashMap.
		collectionList.put("DEFAULT~0~0", "Independent Media Items");
		WebAdminUtils.sortMediaCollectionByName(mcs);
		for(MediaCollection mc : mcs) {
			//What gets saved into the database
			collectionList.put(mc.getId(), mc.getCollectionName());
		}
		
		FormFieldProperties[] ffp = new FormFieldProperties[] {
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
	 * Field names here must match the Credential properties bound in editCredential and the
	 * parameter names it reads for permissions.
	 */
	private FormFieldProperties[] getFormProperties() {
		FormFieldProperties ffExportAllowed = new FormFieldProperties("exportAllowed", "exportAllowed", messageSource.getMessage("form.field.credential.exportAllowed.displayname", null, Locale.getDefault()), "checkbox", "true");
		ffExportAllowed.setTitle(messageSource.getMessage("form.field.credential.exportAllowed.title", null, Locale.getDefault()));

		FormFieldProperties[] collectionFfps = new FormFieldProperties[] {
				new FormFieldProperties("collectionCreate", "collectionCreate", messageSource.getMessage("form.field.credential.collectioncreate.create", null, Locale.getDefault()), "checkbox", "true"),
				new FormFieldProperties("collectionEdit", "collectionEdit", messageSource.getMessage("form.field.credential.collectioncreate.edit", null, Locale.getDefault()), "checkbox", "true"),
				new FormFieldProperties("collectionDelete", "collectionDelete", messageSource.getMessage("form.field.credential.collectioncreate.delete", null, Locale.getDefault()), "checkbox", "true") 
		};

		FormFieldProperties[] templateFfps = new FormFieldProperties[] {
				new FormFieldProperties("templateCreate", "templateCreate", messageSource.getMessage("form.field.credential.templatecreate.create", null, Locale.getDefault()), "checkbox", "false"),
				new FormFieldProperties("templateEdit", "templateEdit", messageSource.getMessage("form.field.credential.templatecreate.edit", null, Locale.getDefault()), "checkbox", "true"),
				new FormFieldProperties("templateDelete", "templateDelete", messageSource.getMessage("form.field.credential.templatecreate.delete", null, Locale.getDefault()), "checkbox", "true")
		};

		FormFieldProperties[] myUploadFfps = new FormFieldProperties[] {
				new FormFieldProperties("supportedUploadFormats", "supportedUploadFormats", messageSource.getMessage("form.field.credential.supportedUploadFormats", null, Locale.getDefault()), "text", "true"),
				new FormFieldProperties("loadDefaults", "loadDefaults", messageSource.getMessage("form.field.credential.loadDefaults", null, Locale.getDefault()), "button", "true")
		};
		// Groups the upload-format fields as sub-fields of the uploadAllowed row.
		FormFieldProperties myUploadFfpsRow = new FormFieldProperties("uploadAllowed", "uploadAllowed", "", "text", "true", null, myUploadFfps);

		FormFieldProperties[] adminPublisherFfps = new FormFieldProperties[] {
				new FormFieldProperties("lunaAdministrator", "lunaAdministrator", messageSource.getMessage("form.field.credential.luna.administrator", null, Locale.getDefault()), "checkbox", "true"),
				new FormFieldProperties("publisherAccessAllowed", "publisherAccessAllowed", messageSource.getMessage("form.field.credential.publisher.access.allowed", null, Locale.getDefault()), "checkbox", "true")
		};
		FormFieldProperties adminPublisherFfpsRow = new FormFieldProperties("adminPublisher", "adminPublisher", "", "text", "true", null, adminPublisherFfps);


		FormFieldProperties[] ffp = new FormFieldProperties[] {
				new FormFieldProperties("", "lunaViewerSettings", messageSource.getMessage("form.field.credential.lunaViewerSettings", null, Locale.getDefault()), "formHeader", "false"),
				new FormFieldProperties("credentialid", "id", messageSource.getMessage("form.field.credential.credentialid", null, Locale.getDefault()), "hidden", "false"),
				new FormFieldProperties("name", "name", messageSource.getMessage("form.field.credential.name", null, Locale.getDefault()), "hidden", "false"),
				ffExportAllowed,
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
	
	//End field definitions


	@RequestMapping(value = "/credential", method = {RequestMethod.GET})
	public String home() {
		// Expects at least one credential. get(0) on an empty list throws
		// IndexOutOfBoundsException.
		List<Credential> creds = credentialService.listCredentials();
		return "redirect:/credential/" + creds.get(0).getId();
	}

	@RequestMapping(value = "/credential/get/roles", method = {RequestMethod.GET})
	public Object getRolesHandler(@RequestParam String collectionId, 
			HttpServletRequest request, HttpServletResponse response) {		
		Map<String, Object> toReturn = new HashMap<String, Object>();
		Map<String, String> roles = new HashMap<String, String>();
		List<String> roleList = new ArrayList<String>();

		List<RolePermission> rolePermissions = rolePermissionService.listRolePermissions();
		for(RolePermission rp : rolePermissions) {
			// Only role names scoped to this collection count. "12:editor" and "12:viewer" give
			// roles "editor" and "viewer", deduplicated through the map keys, so their order is
			// not fixed.
			if(rp.getRoleName().startsWith(collectionId + ":")) {
				try {
					// StringUtils.split drops empty tokens, so a name with nothing after the colon
					// has no token[1]. The exception is swallowed and that entry is skipped.
					String[] token = StringUtils.split(rp.getRoleName(), ":");
					roles.put(token[1], "");
				} catch (Exception e) {
					//Do nothing for this rp;
				}
			}
		}
		for(String r : roles.keySet()) {
			roleList.add(r);
		}
		
		toReturn.put("roles", roleList);
		// "DEFAULT~0~0" is the key of the independent-media-items entry. It has no MediaCollection
		// row, so no lookup is made and the type is empty.
		if("DEFAULT~0~0".equalsIgnoreCase(collectionId)) {
			toReturn.put("collectionType", "");
		} else {
			MediaCollection mc = mediaCollectionService.getMediaCollection(collectionId);
			toReturn.put("collectionType", mc.getCollectionType());
		}
		return JsonView.Render(toReturn, request, response);
	}
	
	@RequestMapping(value = "/credential/{Id}", method = {RequestMethod.GET})
	public ModelAndView getCrednetial(@PathVariable("Id") Integer id) {

		ModelAndView mv = new ModelAndView("credential");

		List<Credential> creds = credentialService.listCredentials();
		mv.addObject("credentialList", creds);

		// If no credential has this id, the view gets only the credential list and no form data.
		if (id != null) {
			for (Credential cred : creds) {
				if (cred.getId().equals(id)) {
					// create model
					List<CredentialRole> credRoleList = constructCredentialRoleList(cred);
					CredentialProperties credProps = constructCredentialProperties(cred);
					// The credential carries only collection-scoped roles, as filtered by
					// constructCredentialRoleList.
					cred.setCredentialRoles(credRoleList);

					//Set the model on the view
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

	@RequestMapping(value = "/credential/role/change/{credentialsId}", method = RequestMethod.POST)
	public String changeCredentialRole(@RequestParam(value="roleName", required=true, defaultValue="") String oldRoleName,
			@PathVariable("credentialsId") Integer credentialsId,
			@RequestParam(value="role", required=true, defaultValue="") String role,
			@RequestParam(value="collectionId", required=true, defaultValue="") String collectionId) {

		boolean isDuplicateRole = false;		
		String newRoleName = collectionId + ":" + role;
		Credential cred = credentialService.getCredential(credentialsId);
		List<CredentialRole> credentialRoleList = new ArrayList<CredentialRole>();
		credentialRoleList = credentialRoleService.getCredentialRoles(cred.getId());
		WebAdminUtils.setPropertiesInCredentialRole(credentialRoleList);
		//if this is a reset we just redirect to the page
		if(oldRoleName.equalsIgnoreCase(newRoleName)) {
			return "redirect:/credential/" + credentialsId.toString();
		}

		HashMap<String, String> collectionIdsInRole = new HashMap<String, String>();
		//iterate through the list and figure out what we are changing
		for(CredentialRole cr : credentialRoleList) {
			if(cr.getRoleName().equalsIgnoreCase(oldRoleName)) {
				//delete the current CR first
				credentialRoleService.deleteCredentialRole(cr);
				continue;
			}

			if(cr.getRoleName().equalsIgnoreCase(newRoleName)) {
				//ignore the same roleName if we have changed things
				isDuplicateRole = true;
				continue;
			} else {
				collectionIdsInRole.put(cr.getCollectionId(), cr.getCollectionId());
				continue;
			}
		}

		// This blocks both an exact role already held and any other role already on the chosen
		// collection.
		if(isDuplicateRole || collectionIdsInRole.containsKey(collectionId)) {
			//there is already a role associated to this collection
			return "redirect:/credential/" + credentialsId.toString();
		}
		//finish by adding the new CR and, if needed, its role permissions
		CredentialRole newCr = new CredentialRole();
		newCr.setCredentialsId(credentialsId);
		newCr.setRoleName(newRoleName);
		credentialRoleService.addCredentialRole(newCr);
		
		List<RolePermission> rolePermissionList = new ArrayList<RolePermission>();
		rolePermissionList = rolePermissionService.getRolePermissionsByRoleName(newRoleName);
		
		RoleProperties rprops = new RoleProperties(newRoleName);
		// Default profiles are looked up by lowercase role name, so "Editor" and "editor" resolve
		// to the same profile.
		RoleProperties defaultRoleProperties = defaultProfiles.get(role.toLowerCase());
		
		// New permission rows are written only when the role key has none in the database and no
		// default profile covers the role. Default roles never get per-collection rows here.
		if((rolePermissionList == null || rolePermissionList.size() == 0) && defaultRoleProperties == null) {
			//no roles were found in the DB associated to this new role so lets go ahead and add them
			rprops.setCollectionId(collectionId);
			List<RolePermission>newRolePermissionList = WebAdminUtils.constructRolePermissionList(rprops);
			rolePermissionService.addAllRolePermissions(newRolePermissionList);
		} 
		// When a default profile matches, its properties drive the collection map. Otherwise
		// rprops is used, which carries the collection id only if the branch above ran.
		credentialCollectionMapService.updateCredentialCollectionMap(
				credentialsId, 
				collectionId, 
				(defaultRoleProperties != null ? defaultRoleProperties : rprops));
		
		// Cached authorization is cleared so the changed role applies on the next check. A failure
		// is only logged at debug and the redirect still happens.
		try {
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} catch (Exception e) {
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
		
		return "redirect:/credential/" + credentialsId.toString();
	}
	
	@RequestMapping(value = "/credential/role/delete/{credentialsId}", method = RequestMethod.GET)
	public String deleteCredentialRole(@PathVariable("credentialsId") Integer credentialsId,
			@RequestParam(value="rolename", required=true, defaultValue="") String credentialRoleName) {
		Credential cred = credentialService.getCredential(credentialsId);
		List<CredentialRole> credentialRoleList = new ArrayList<CredentialRole>();
		credentialRoleList = credentialRoleService.getCredentialRoles(cred.getId());
		WebAdminUtils.setPropertiesInCredentialRole(credentialRoleList);
		
		Iterator<CredentialRole> crIter = credentialRoleList.iterator();
		while(crIter.hasNext()) {
			CredentialRole cr = crIter.next();
			//we found the role to delete
			if(cr.getRoleName().equals(credentialRoleName)) {
				//first remove the association to the collection
				CredentialCollectionMap currentCCM = credentialCollectionMapService.getCredentialCollectionMap(cr.getCredentialsId(), cr.getCollectionId());
				if(currentCCM != null) {
					credentialCollectionMapService.deleteCredentialCollectionMap(currentCCM);
				}
				crIter.remove();
				//then remove the role itself
				credentialRoleService.deleteCredentialRole(cr);
				break;
			}
		}
		
		try {
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} catch (Exception e) {
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
		
		return "redirect:/credential/" + credentialsId.toString();
	}
	
	@RequestMapping(value = "/credential/new", method = RequestMethod.POST)
	public ModelAndView addCredential(@Valid @ModelAttribute("credential") Credential cred,
			BindingResult result) {

		logger.info("Adding credential");
		if (result.hasErrors()) {
			ModelAndView mv = new ModelAndView("error");
			List<String> errorMsgs = new ArrayList<String>();
			// Only field errors are reported. Object-level errors are dropped from the message
			// list.
			for (ObjectError oe : result.getAllErrors()) {
				if (oe instanceof FieldError) {
					FieldError fe = (FieldError) oe;
					errorMsgs.add(fe.getField() + " " + fe.getDefaultMessage());
				}
			}
			mv.addObject("errorMsgs", errorMsgs);
			mv.addObject("returnUrl", "/webadmin/credential");
			return mv;
		} else {
			// Only the name is copied from the bound object. All other fields keep their
			// constructor defaults.
			Credential credToSave = new Credential(cred.getName());
			credentialService.addCredential(credToSave);

			try {
				LunaSecurityUtils.clearAllCachedAuthorizationInfo();
			} catch (Exception e) {
				logger.debug("Error in clearing security cache!");
				e.printStackTrace();
			}

			// The credential is re-read by name to obtain its stored id. The name therefore has to
			// identify a single credential.
			Credential newCred = credentialService.getCredentialByName(cred.getName());
			validateCredentialRoleEntry(newCred);

			return new ModelAndView("redirect:/credential/" + newCred.getId());
		}
	}

	@RequestMapping(value = "/credential/{Id}", method = RequestMethod.DELETE)
	public ModelAndView deleteCredential(@PathVariable("Id") Integer credentialsId,
			HttpServletRequest request, HttpServletResponse response) {

		logger.info("Deleting credential");
		// Role entries and permissions are removed only where the role name equals the credential
		// name.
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
		// Redirects to the first remaining credential. If none remain, it goes to the users page.
		// Both are sent as JSON URLs.
		for (Credential c : creds) {
			return JsonView.Render("/webadmin/credential/" + c.getId(), request, response);
		}

		return JsonView.Render("/webadmin/users", request, response);
	}

	@RequestMapping(value = "/credential/edit/{Id}", method = {RequestMethod.POST})
	public ModelAndView editCredential(@PathVariable("Id") Integer credentialsId,
			@Valid @ModelAttribute("credential") Credential cred,
			BindingResult result,
			HttpServletRequest request) {

		if (result.hasErrors()) {
			ModelAndView mv = new ModelAndView("error");
			List<String> errorMsgs = new ArrayList<String>();
			for (ObjectError oe : result.getAllErrors()) {
				if (oe instanceof FieldError) {
					FieldError fe = (FieldError) oe;
					errorMsgs.add(fe.getField() + " " + fe.getDefaultMessage());
				}
			}
			mv.addObject("errorMsgs", errorMsgs);
			mv.addObject("returnUrl", "/webadmin/credential/" + credentialsId);
			return mv;
		}

		Credential existingCred = credentialService.getCredential(credentialsId);
		if (cred == null) {
			return new ModelAndView("redirect:/credential/" + credentialsId);
		}

		// Permission checkboxes are read from raw request parameters. An unchecked box is absent,
		// and Boolean.parseBoolean(null) is false, so absence revokes the permission.
		CredentialProperties credProps = new CredentialProperties(existingCred.getId());
		credProps.setCredentialName(existingCred.getName());
		credProps.setCollectionCreate(Boolean.parseBoolean(request.getParameter("collectionCreate")));
		credProps.setCollectionDelete(Boolean.parseBoolean(request.getParameter("collectionDelete")));
		credProps.setCollectionEdit(Boolean.parseBoolean(request.getParameter("collectionEdit")));
		credProps.setTemplateCreate(Boolean.parseBoolean(request.getParameter("templateCreate")));
		credProps.setTemplateDelete(Boolean.parseBoolean(request.getParameter("templateDelete")));
		credProps.setTemplateEdit(Boolean.parseBoolean(request.getParameter("templateEdit")));
		credProps.setPublisherAccessAllowed(Boolean.parseBoolean(request.getParameter("publisherAccessAllowed")));
		credProps.setLunaAdministrator(Boolean.parseBoolean(request.getParameter("lunaAdministrator")));

		//set the basic properties
		existingCred.setExportAllowed(cred.getExportAllowed());
		existingCred.setPublicContentAllowed(cred.getPublicContentAllowed());
		existingCred.setSupportedUploadFormats(cred.getSupportedUploadFormats());
		existingCred.setUploadAllowed(cred.getUploadAllowed());
		// useAsDefault is overwritten only when the form supplies it.
		if(cred.getUseAsDefault() != null) {
			existingCred.setUseAsDefault(cred.getUseAsDefault());
		}

		// addCredential is used here to store the modified existing credential.
		credentialService.addCredential(existingCred);
		validateCredentialRoleEntry(existingCred);

		//set the credential permissions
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


	/*
	 * Private methods that do work on the model to make it pretty
	 */
	private boolean isPublisherAccessAllowed(Credential credential) {
		// Publisher access holds when any permission under the credential name equals the Secure
		// permission string.
		List<RolePermission> rpList = rolePermissionService.getRolePermissionsByCredentialName(credential.getName());
		for(RolePermission rp : rpList) {
			if(rp.getPermission().equals(PERMISSION_SECURE)) {
				return true;
			}
		}

		return false;
	}

	private List<CredentialRole> constructCredentialRoleList(Credential credential) {
		List<CredentialRole> credentialRoleList = new ArrayList<CredentialRole>();
		credentialRoleList = credentialRoleService.getCredentialRoles(credential.getId());

		//chop the list down to only collections
		Iterator iterator = credentialRoleList.iterator();
		while(iterator.hasNext()) {
			CredentialRole cr = (CredentialRole) iterator.next();
			if(!StringUtils.contains(cr.getRoleName(), ":")) {
				iterator.remove();
			}
		}

		//set the properties
		for(CredentialRole cr : credentialRoleList) {
			// Splits at the first colon: "12:editor" gives role "editor" and collection id "12".
			String roleName = (StringUtils.contains(cr.getRoleName(), ":") ?
					StringUtils.substring(cr.getRoleName(), StringUtils.indexOf(cr.getRoleName(), ":") +1, cr.getRoleName().length()) : cr.getRoleName());
			String collectionId = (StringUtils.contains(cr.getRoleName(), ":") ? StringUtils.substring(cr.getRoleName(), 0, StringUtils.indexOf(cr.getRoleName(), ":")) : cr.getRoleName());
			// Stays empty when no collection has this id.
			String collectionName = "";

			List<MediaCollection> mcs = mediaCollectionService.listMediaCollections();
			for(MediaCollection mc : mcs) {
				if(StringUtils.equals(collectionId, mc.getId())) {
					collectionName = mc.getCollectionName();
					break;
				}
			}
			// The independent-media-items key has no collection row, so its label is set directly.
			// This matches the label in getRoleFormProperties.
			if(StringUtils.equals(collectionId, "DEFAULT~0~0")) {
				collectionName = "Independent Media Items";
			}
			
			//Set the properties
			cr.setRole(roleName);
			cr.setCollectionName(collectionName);
			cr.setCollectionId(collectionId);

			logger.info("Collection Name: " + collectionName + " Role Name: " + roleName);
		}

		return credentialRoleList;
	}

	private CredentialProperties constructCredentialProperties(Credential cred) {
		List<RolePermission> credentialPermissionList = new ArrayList<RolePermission>();
		credentialPermissionList = rolePermissionService.getRolePermissionsByCredentialName(cred.getName());
		//need to parse the list of permissions
		CredentialProperties cp = new CredentialProperties(cred.getId());
		// Each permission is folded into cp, and the parser's returned object replaces the current
		// one.
		for(RolePermission rp : credentialPermissionList) {
			cp = WebAdminUtils.credentialPermissionParser(cp, rp);
		}

		return cp;
	}

	/**
	 * Guarantees exactly one entry whose role name equals the credential name, compared
	 * case-sensitively. Calling it again adds nothing.
	 */
	private void validateCredentialRoleEntry(Credential cred) {
		//validate that there is an entry in the credential role table
		boolean hasCrednetialRoleEntry = false;
		List<CredentialRole> crs = credentialRoleService.getCredentialRoles(cred.getId());
		for(CredentialRole cr : crs) {
			if(cr.getRoleName().equals(cred.getName())) {
				hasCrednetialRoleEntry = true;
				break;
			}
		}
		if(!hasCrednetialRoleEntry) {
			credentialRoleService.addCredentialRole(new CredentialRole(cred.getId(), cred.getName()));
		}
	}
	/*
	 * Begin getter/setters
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
	public void setMediaCollectionService (MediaCollectionService mediaCollectionService) {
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

	@Override
	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
