/*
 * Spring MVC controller for role properties, which are permission sets scoped to a collection and
 * named "collectionId:role". The GET handler turns stored permission rows into RoleProperties for
 * a form view and pairs them with field descriptors from getFormProperties. The POST handler saves
 * a form by deleting the role's permissions, re-adding them and pushing the new properties into
 * each credential holding the role. Another POST seeds template profiles for a collection sent as
 * XML. Two DELETE handlers remove one role or every role of a collection. The save and delete
 * handlers clear cached authorization info afterwards so permission checks see the change.
 */
package com.talrabex.webadmin.control;

import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.domain.CredentialCollectionMap;
import com.talrabex.webadmin.domain.CredentialRole;
import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.domain.MediaCollection;
import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.domain.RoleProperties;
import com.talrabex.webadmin.domain.User;
import com.talrabex.webadmin.service.CredentialCollectionMapService;
import com.talrabex.webadmin.service.CredentialRoleService;
import com.talrabex.webadmin.service.CredentialService;
import com.talrabex.webadmin.service.MediaCollectionService;
import com.talrabex.webadmin.service.RolePermissionService;
import com.talrabex.webadmin.service.UserService;
import com.talrabex.webadmin.util.LunaSecurityUtils;
import com.talrabex.webadmin.util.WebAdminUtils;
import com.talrabex.webadmin.view.JsonView;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.oxm.jaxb.Jaxb2Marshaller;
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
import org.springframework.web.multipart.MultipartHttpServletRequest;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class RolePropertiesController implements MessageSourceAware
{
	private CredentialService credentialService = null;
	private MediaCollectionService mediaCollectionService = null;
	private RolePermissionService rolePermissionService = null;
	private CredentialRoleService credentialRoleService = null;
	private CredentialCollectionMapService credentialCollectionMapService = null;
	private UserService userService = null;
	private MessageSource messageSource;
	/**
	 * Only createDefaultRoleProperties uses it, to turn the posted collection XML into a
	 * core-domain media collection object.
	 */
	private Jaxb2Marshaller jaxb2Marshaller = null;
	
	/**
	 * Template profiles from a SpEL bean reference; createDefaultRoleProperties copies each value
	 * before changing it, so the shared templates stay the same for every request.
	 */
	@Value("#{defaultProfiles}") private Map<String, RoleProperties> defaultProfiles = null;
	
	/**
	 * Both the default page size and the maxPageSize sent to the view; the request-param default
	 * is built by string concatenation because annotation values must be compile-time constants.
	 */
	private static final int RESULT_SIZE = 10000;
	
	private static final Logger logger = LoggerFactory.getLogger(RolePropertiesController.class);

	/**
	 * Lists the collection-scoped roles together with all credentials and collections; the offset
	 * is only passed through to the view.
	 */
	@RequestMapping(value="/roleproperties", method = RequestMethod.GET)
	public ModelAndView listRolePermissions(@RequestParam(value = "os", required = false, defaultValue = "0") int offset, 
										    @RequestParam(value = "pgs", required = false, defaultValue = "" + RESULT_SIZE) int pageSize)
	{
		ModelAndView mv = new ModelAndView("roleProperties");
		logger.info("listRolePermissions");
		
		List<Credential> credentials = credentialService.listCredentials();
		List<MediaCollection> mcs = mediaCollectionService.listMediaCollections();
		
		List<RolePermission> rolePermissions = rolePermissionService.listRolePermissions();
		// WebAdminUtils builds the RoleProperties list from the permission rows and the
		// collections; the loop below then adjusts that list in place.
		List<RoleProperties> roleProperties = WebAdminUtils.constructRolePropertiesList(rolePermissions, mcs);
		// An explicit Iterator is used so entries can be removed during the loop without a
		// ConcurrentModificationException.
		Iterator<RoleProperties> i = roleProperties.iterator();
		while (i.hasNext())
		{
			RoleProperties rp = i.next();
			// The form shows create and edit as one checkbox, so it is ticked only when both flags
			// are set; addRoleProperties expands it back into both flags on save.
			if (rp.isEditorEntityCreate() && rp.isEditorEntityEdit())
			{
				rp.setEditorEntityAddEditCombined(true);
			}
			if (rp.isEditorMediaCreate() && rp.isEditorMediaEdit())
			{
				rp.setEditorMediaAddEditCombined(true);
			}
			// StringUtils.contains returns false for a null role name, so such roles are dropped
			// too; "c1:EDITOR" stays, a bare "EDITOR" is removed.
			if (!StringUtils.contains(rp.getRoleName(), ":"))
			{  // drop roles not scoped to a collection
				i.remove();
			}
		}
	
		mv.addObject("offset", offset);
		mv.addObject("maxPageSize", RESULT_SIZE);
		mv.addObject("credentialList", credentials);
		mv.addObject("mediaCollectionList", mcs);
		mv.addObject("rolePropertiesList", roleProperties);
		mv.addObject("formFields", getFormProperties());
        
        return mv;
	}
	
	/**
	 * Builds the field descriptors that the roleProperties view renders, in array order. It runs
	 * on each list request, so the collection dropdown reflects the current collections and every
	 * label is resolved in the JVM default locale.
	 */
	private FormFieldProperties[] getFormProperties()
	{
		// LinkedHashMap keeps insertion order, so the dropdown lists resolutions from 8 down to 0
		// with key and label the same.
		LinkedHashMap<String, String> resolutionList = new LinkedHashMap<String, String>();
		resolutionList.put("8", "8");
		resolutionList.put("7", "7");
		resolutionList.put("6", "6");
		resolutionList.put("5", "5");
		resolutionList.put("4", "4");
		resolutionList.put("3", "3");
		resolutionList.put("2", "2");
		resolutionList.put("1", "1");
		resolutionList.put("0", "0");
		
		List<MediaCollection> mcs = mediaCollectionService.listMediaCollections();
		LinkedHashMap<String, String> collectionList = new LinkedHashMap<String, String>();
		
		// If the service returns null, the dropdown holds only the DEFAULT entry added below.
		if (mcs != null)
		{
			for (MediaCollection mc : mcs)
			{
				collectionList.put(mc.getId(), mc.getCollectionName());
			}
		}
		// Added after the real collections, so it appears last; addRoleProperties checks for this
		// exact id and turns off every entity editor flag for it. If a real collection had this
		// id, put would only replace its label and keep its position.
		collectionList.put("DEFAULT~0~0", "Independent Media Items");
		
		// These three checkboxes are nested into one "array" descriptor further down; the entity
		// group below is built the same way.
		FormFieldProperties[] mediaSettings = 
			{ new FormFieldProperties("editorMediaView", "editorMediaView", messageSource.getMessage("form.field.roleProperties.editorMediaView", null, Locale.getDefault()), "checkbox", "true"),
			  new FormFieldProperties("editorMediaAddEditCombined", "editorMediaAddEditCombined", messageSource.getMessage("form.field.roleProperties.editorMediaAddEditCombined", null, Locale.getDefault()), "checkbox", "true"),
			  new FormFieldProperties("editorMediaDelete", "editorMediaDelete", messageSource.getMessage("form.field.roleProperties.editorMediaDelete", null, Locale.getDefault()), "checkbox", "true")};
		
		FormFieldProperties[] entitySettings = 
			{ new FormFieldProperties("editorEntityRead", "editorEntityRead", messageSource.getMessage("form.field.roleProperties.editorEntityRead", null, Locale.getDefault()), "checkbox", "true"),
			  new FormFieldProperties("editorEntityAddEditCombined", "editorEntityAddEditCombined", messageSource.getMessage("form.field.roleProperties.editorEntityAddEditCombined", null, Locale.getDefault()), "checkbox", "true"),
			  new FormFieldProperties("editorEntityDelete", "editorEntityDelete", messageSource.getMessage("form.field.roleProperties.editorEntityDelete", null, Locale.getDefault()), "checkbox", "true")};
		
		FormFieldProperties exportFfp = new FormFieldProperties("maxExportResolution", "maxExportResolution", messageSource.getMessage("form.field.roleProperties.maxExportResolution", null, Locale.getDefault()), 
																"select", "true", resolutionList);
		exportFfp.setTitle(messageSource.getMessage("form.field.roleProperties.maxExportResolution.title", null, Locale.getDefault()));
		
		// Header rows have an empty name and carry only an id and label; the header and its rows
		// share a row class name so they form one group.
		FormFieldProperties recordSettingsFfp = new FormFieldProperties("", "recordSettings", messageSource.getMessage("form.field.roleProperties.recordSettings", null, Locale.getDefault()), "formHeader", "false");
		FormFieldProperties editorEntitySettingsFfp = new FormFieldProperties("editorEntitySettings", "editorEntitySettings", "", "array", "true", null, entitySettings);
		
		FormFieldProperties editorEntityCommitFfp = new FormFieldProperties("editorEntityCommit", "editorEntityCommit", messageSource.getMessage("form.field.roleProperties.editorEntityCommit", null, Locale.getDefault()), "checkbox", "false");
		FormFieldProperties editorEntityEnableFfp = new FormFieldProperties("editorEntityEnable", "editorEntityEnable", messageSource.getMessage("form.field.roleProperties.editorEntityEnable", null, Locale.getDefault()), "checkbox", "true");
		FormFieldProperties editorEntityExportFfp = new FormFieldProperties("editorEntityExport", "editorEntityExport", messageSource.getMessage("form.field.roleProperties.editorEntityExport", null, Locale.getDefault()), "checkbox", "true");

		recordSettingsFfp.setRowClassName("recordSettingsGroup");
		editorEntitySettingsFfp.setRowClassName("recordSettingsGroup");
		editorEntityCommitFfp.setRowClassName("recordSettingsGroup");
		editorEntityEnableFfp.setRowClassName("recordSettingsGroup");
		editorEntityExportFfp.setRowClassName("recordSettingsGroup");
		
		// Same header-plus-group arrangement as the record settings, using the mediaSettingsGroup
		// class.
		FormFieldProperties mediaSettingsFfp = new FormFieldProperties("", "mediaItemSettings", messageSource.getMessage("form.field.roleProperties.mediaItemSettings", null, Locale.getDefault()), "formHeader", "false");
		FormFieldProperties editorMediaSettingsFfp = new FormFieldProperties("editorMediaSettings", "editorMediaSettings", "", "array", "true", null, mediaSettings);
		
		FormFieldProperties editorMediaEnableFfp = new FormFieldProperties("editorMediaEnable", "editorMediaEnable", messageSource.getMessage("form.field.roleProperties.editorMediaEnable", null, Locale.getDefault()), "checkbox", "true");
		FormFieldProperties editorMediaCommitFfp = new FormFieldProperties("editorMediaCommit", "editorMediaCommit", messageSource.getMessage("form.field.roleProperties.editorMediaCommit", null, Locale.getDefault()), "checkbox", "false");
         
		mediaSettingsFfp.setRowClassName("mediaSettingsGroup");
		editorMediaSettingsFfp.setRowClassName("mediaSettingsGroup");
		editorMediaEnableFfp.setRowClassName("mediaSettingsGroup");
		editorMediaCommitFfp.setRowClassName("mediaSettingsGroup");

		// The collection select and the role text box together give the collectionId and role that
		// addRoleProperties joins into a new role name.
		FormFieldProperties collectionIdFfp = new FormFieldProperties("collectionId", "collectionId", messageSource.getMessage("form.field.credential.crCollectionSelection", null, Locale.getDefault()), "select", "false", collectionList);
		FormFieldProperties roleFfp = new FormFieldProperties("role", "role", messageSource.getMessage("form.field.roleProperties.role", null, Locale.getDefault()), "text", "false");
		collectionIdFfp.setRowClassName("collectionRoleGroup");
		roleFfp.setRowClassName("collectionRoleGroup");

		// The order of this array is the order of the form. The hidden roleName, placed last,
		// carries an existing role's name when editing, so saving rewrites that role instead of
		// deriving a new name.
		FormFieldProperties[] ffp = 
			{ collectionIdFfp,
			  roleFfp,
			  new FormFieldProperties("", "lunaLibraryViewerSettings", messageSource.getMessage("form.field.roleProperties.lunaLibraryViewerSettings", null, Locale.getDefault()), "formHeader", "false"),
			  exportFfp,
			  new FormFieldProperties("", "lunaViewerSettings", messageSource.getMessage("form.field.roleProperties.lunaViewerSettings", null, Locale.getDefault()), "formHeader", "false"),
			  new FormFieldProperties("defaultRole", "defaultRole", messageSource.getMessage("form.field.roleProperties.defaultRole", null, Locale.getDefault()), 
					  				  "checkbox", "false"),
			  new FormFieldProperties("collectionLevelAnnotations", "collectionLevelAnnotations", messageSource.getMessage("form.field.roleProperties.collectionLevelAnnotations", null, Locale.getDefault()), 
					  				  "checkbox", "true"),
			  new FormFieldProperties("maxViewableResolution", "maxViewableResolution", messageSource.getMessage("form.field.roleProperties.maxViewableResolution", null, Locale.getDefault()), 
					  				  "select", "true", resolutionList),
			  recordSettingsFfp,
			  editorEntitySettingsFfp,
			  editorEntityCommitFfp,
			  editorEntityEnableFfp,
			  editorEntityExportFfp,
			  mediaSettingsFfp,
			  editorMediaSettingsFfp,
			  editorMediaEnableFfp,
			  editorMediaCommitFfp,
			  new FormFieldProperties("roleName", "roleName", messageSource.getMessage("form.field.roleProperties.roleName", null, Locale.getDefault()), "hidden", "false")
			 };
	
		return ffp;	
	}
	
	/**
	 * Expects a multipart POST with "username" and an XML "mediaCollection". Seeds the template
	 * profiles only when the collection has no permissions yet; otherwise it changes nothing and
	 * still answers 201 with LunaStatus "created", so repeating the call is harmless. Any
	 * exception inside the try block yields 420 METHOD_FAILURE with LunaStatus "failed".
	 */
	@RequestMapping(value="/default/roleproperties", method = RequestMethod.POST)
	public @ResponseBody ResponseEntity<Object> createDefaultRoleProperties(HttpServletRequest request, HttpServletResponse response)
	{
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<Object> responseEntity = null;
		
		// These steps run before the try block, so a non-multipart request or a missing parameter
		// throws out of the method instead of producing the "failed" response.
		MultipartHttpServletRequest multipartRequest = (MultipartHttpServletRequest) request;
		Map<String, String[]> paramMap = multipartRequest.getParameterMap();
		
		String lcid = "";
		String sUsername = paramMap.get("username")[0];
		String sMediaCollection = paramMap.get("mediaCollection")[0];
		
		Source source = new StreamSource(new StringReader(sMediaCollection));
		com.selmevia.insight.core.domain.MediaCollection mediaCollection = null;
		// A null user is allowed here; the ADMIN assignment below is then skipped.
		User user = userService.getUser(sUsername);
		
		try {
			mediaCollection = (com.selmevia.insight.core.domain.MediaCollection) jaxb2Marshaller.unmarshal(source);
			Map<String, RoleProperties> defaultProfiles = getDefaultProfiles();
	
			lcid = mediaCollection.getId();   // mediaCollection.getId() returns lcid
			List<RolePermission> rolePermissions = rolePermissionService.getRolePermissionsByCollectionId(lcid);
			if (rolePermissions == null || rolePermissions.size() <= 0)
			{
				// A null collection id or missing templates is turned into an exception so the
				// catch block sends the "failed" response.
				if (defaultProfiles != null && mediaCollection != null && mediaCollection.getCollectionId() != null)
				{
					Iterator<Map.Entry<String, RoleProperties>> entries = defaultProfiles.entrySet().iterator();
					while (entries.hasNext()) 
					{
						Map.Entry<String, RoleProperties> entry = entries.next();
						// a copy, so that the shared default profile stays as it is for other requests
						RoleProperties rp = new RoleProperties();
						BeanUtils.copyProperties(entry.getValue(), rp);
						// The role name joins lcid and role, e.g. "c1" and "ADMIN" give
						// "c1:ADMIN", which contains a colon and so shows up in
						// listRolePermissions.
						rp.setCollectionId(mediaCollection.getId());
						rp.setCollectionName(mediaCollection.getCollectionName());
						rp.setRoleName(lcid + ":" + rp.getRole());
						logger.info("Adding role: " + rp.getRoleName());
						// Same order as addRoleProperties: the default-role update for the
						// collection runs before the new permissions are added.
						if (rp.isDefaultRole())
						{
							rolePermissionService.updateDefaultRoleByCollectionId(rp.getCollectionId());
						}
						rolePermissionService.addAllRolePermissions(WebAdminUtils.constructRolePermissionList(rp));
						// equalsIgnoreCase also matches "admin"; a template with a null role
						// throws here and ends in the "failed" response.
						if (rp.getRole().equalsIgnoreCase("ADMIN") && user != null) // Allow Admin role only to be assigned to a credential
						{
							assignRoleToCredential(user.getCredentialsId(), lcid, rp);
						}
					}
				}
				else
				{
					throw new NullPointerException("Media Collection or Default Profiles is null.");
				}
				responseHeaders.set("LunaStatus", "created");
				responseEntity = new ResponseEntity<Object>("", responseHeaders, HttpStatus.CREATED);
			}
			else
			{
				responseHeaders.set("LunaStatus","created");
				responseEntity = new ResponseEntity<Object>("", responseHeaders, HttpStatus.CREATED);
			}
				
		} catch (Exception e) {
			responseHeaders.set("LunaStatus","failed");
			responseEntity = new ResponseEntity<Object>("", responseHeaders, HttpStatus.METHOD_FAILURE);
			e.printStackTrace();
		}
		return responseEntity;
	}

	/**
	 * Saves one role from the form. Binding or validation errors return the error view with a link
	 * back to the list; otherwise the flags are normalized and the role's stored permissions are
	 * replaced.
	 */
	@RequestMapping(value="/roleproperties", method = RequestMethod.POST)
	public ModelAndView addRoleProperties(@Valid @ModelAttribute("roleProperties") RoleProperties roleProperties, BindingResult result)
	{
		if (result.hasErrors())
		{
			ModelAndView mv = new ModelAndView("error");
			List<String> errorMsgs  = new ArrayList<String>();
			
			// Only field errors are listed, each as field name plus message, e.g. "role may not be
			// empty"; global errors are left out of the list.
			for (ObjectError oe : result.getAllErrors())
			{
				if (oe instanceof FieldError)
				{
					errorMsgs.add(((FieldError)oe).getField() + " " + ((FieldError)oe).getDefaultMessage());
				}
			}
			mv.addObject("errorMsgs", errorMsgs);
			mv.addObject("returnUrl","/webadmin/roleproperties");
			return mv;
		}
		
		// Expands the combined checkbox into both flags; if it is unticked, create and edit keep
		// whatever was bound from the request.
		if (roleProperties.isEditorEntityAddEditCombined())
		{
			roleProperties.setEditorEntityCreate(true);
			roleProperties.setEditorEntityEdit(true);
		}
		
		if (roleProperties.isEditorMediaAddEditCombined())
		{
			roleProperties.setEditorMediaCreate(true);
			roleProperties.setEditorMediaEdit(true);
		}
		
		// A new role has no hidden roleName, so one is derived: collection "c1" and role "VIEWER"
		// give "c1:VIEWER".
		if (StringUtils.isEmpty(roleProperties.getRoleName()))
		{
			roleProperties.setRoleName(roleProperties.getCollectionId() + ":" + roleProperties.getRole());
		}
		
		// Runs after the combined checkbox is expanded, so for the DEFAULT pseudo-collection
		// entity create and edit end up false even when that box was ticked. A null collection id
		// throws here.
		if (roleProperties.getCollectionId().equals("DEFAULT~0~0"))
		{
			roleProperties.setEditorEntityCreate(false);
			roleProperties.setEditorEntityDelete(false);
			roleProperties.setEditorEntityEdit(false);
			roleProperties.setEditorEntityEnable(false);
			roleProperties.setEditorEntityExport(false);
			roleProperties.setEditorEntityRead(false);
		}
		
		// Deleting first makes the save a full replace, so permissions dropped in the form don't
		// survive next to the new ones.
		rolePermissionService.deleteRolePermissionByRoleName(roleProperties.getRoleName()); // clean up
		if (roleProperties.isDefaultRole())
		{
			rolePermissionService.updateDefaultRoleByCollectionId(roleProperties.getCollectionId());
		}
		
		rolePermissionService.addAllRolePermissions(WebAdminUtils.constructRolePermissionList(roleProperties));
		
		// Each credential already holding this role gets the new properties written into its
		// collection map.
		List<CredentialRole> crs = credentialRoleService.getCredentialRolesByRoleName(roleProperties.getRoleName());
		if (crs != null)
		{
			for (CredentialRole cr : crs)
			{
				credentialCollectionMapService.updateCredentialCollectionMap(cr.getCredentialsId(), cr.getCollectionId(), roleProperties);
			}
		}
		
        try 
		{
			// A failure to clear the cache is only logged; the save has already happened and the
			// redirect still follows.
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} 
		catch (Exception e) 
		{
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
		
		// Redirecting after the POST means a browser refresh reloads the list instead of posting
		// the form again.
		return new ModelAndView("redirect:/roleproperties");
	}
	
	/**
	 * Removes one role by the name bound from the request: credential assignments first, then its
	 * permission rows, then the cache. Answers with an empty JSON body.
	 */
	@RequestMapping(value="/roleproperties", method = RequestMethod.DELETE)
	public Object deleteRoleProperties(@ModelAttribute("roleProperties") RoleProperties roleProperties, HttpServletRequest request, HttpServletResponse response)
	{
		logger.info("deleteRoleProperties");
		
		credentialRoleService.deleteCredentialRolesByRoleName(roleProperties.getRoleName());
		rolePermissionService.deleteRolePermissionByRoleName(roleProperties.getRoleName());
		
        try 
		{
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} 
		catch (Exception e) 
		{
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
		
		return JsonView.Render("", request, response);
	}
	
	/**
	 * Removes every permission, credential role and credential collection map of the given lcid.
	 * It loads all credential roles and all maps and deletes the matching ones one at a time, then
	 * answers 200 with LunaStatus "success".
	 */
	@RequestMapping(value="/collection/all/roleproperties/{lcid}", method = RequestMethod.DELETE)
	public ResponseEntity<String> deleteCollectionRoleProperties(@PathVariable("lcid") String lcid, HttpServletRequest request, HttpServletResponse response)
	{
		HttpHeaders responseHeaders = new HttpHeaders();
		ResponseEntity<String> responseEntity = null;
		
		List<CredentialRole> credentialRoles = credentialRoleService.listCredentialRoles();
		List<CredentialCollectionMap> ccMaps = credentialCollectionMapService.listCredentialCollectionMaps();
		
		rolePermissionService.deleteRolePermissionByCollectionId(lcid);
		Iterator<CredentialRole> iterCr = credentialRoles.iterator();
		while (iterCr.hasNext())
		{
			CredentialRole cr = iterCr.next();
			// The null check skips credential roles without a collection id instead of throwing.
			if (cr.getCollectionId() != null && cr.getCollectionId().equals(lcid))
			{
				credentialRoleService.deleteCredentialRole(cr);
				iterCr.remove();
			}
		}
		
		Iterator<CredentialCollectionMap> iterCcmap = ccMaps.iterator();
		while (iterCcmap.hasNext())
		{
			CredentialCollectionMap ccMap = iterCcmap.next();
			if (ccMap.getCollectionId().equals(lcid))
			{
				credentialCollectionMapService.deleteCredentialCollectionMap(ccMap);
				iterCcmap.remove();
			}
		}
		
        try 
		{
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} 
		catch (Exception e) 
		{
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
		responseHeaders.set("LunaStatus", "success");
		responseEntity = new ResponseEntity<String>("", responseHeaders, HttpStatus.OK);
		return responseEntity;
	}
	
	@Autowired
	public void setCredentialService(CredentialService credentialService)
	{
		this.credentialService = credentialService;
	}

	@Autowired
	public void setMediaCollectionService(MediaCollectionService mediaCollectionService)
	{
		this.mediaCollectionService = mediaCollectionService;
	}
	
	@Autowired
	public void setRolePermissionService(RolePermissionService rolePermissionService)
	{
		this.rolePermissionService = rolePermissionService;
	}

	@Autowired
	public void setCredentialRoleService(CredentialRoleService credentialRoleService)
	{
		this.credentialRoleService = credentialRoleService;
	}

	@Autowired
	public void setCredentialCollectionMapService(CredentialCollectionMapService credentialCollectionMapService)
	{
		this.credentialCollectionMapService = credentialCollectionMapService;
	}

	@Autowired
	public void setUserService(UserService userService)
	{
		this.userService = userService;
	}
	
	/**
	 * Called by the container because the class implements MessageSourceAware.
	 */
	public void setMessageSource(MessageSource messageSource) 
	{
		this.messageSource = messageSource;
	}

	@Autowired
	public void setJaxb2Marshaller(@Qualifier("jaxbMarshaller") final Jaxb2Marshaller marshaller) 
	{
    	this.jaxb2Marshaller = marshaller;
	}
	
	/**
	 * createDefaultRoleProperties reads the templates through this getter, so a map given here
	 * replaces the injected one.
	 */
	public void setDefaultProfiles(Map<String, RoleProperties> defaultProfiles) 
	{
		this.defaultProfiles = defaultProfiles;
	}

	public Map<String, RoleProperties> getDefaultProfiles() 
	{
		return defaultProfiles;
	}
	
	/**
	 * Gives a credential a role: stores a CredentialRole with the credential id and role name,
	 * writes the role's properties into that credential's map for the collection, then clears the
	 * cache. Only createDefaultRoleProperties calls it, for ADMIN roles.
	 */
	private void assignRoleToCredential(int credentialsId, String collectionId, RoleProperties rp)
	{
		logger.debug("Assign Role: " + rp.getRoleName() + " to Credential: " + credentialsId);
		CredentialRole newCr = new CredentialRole();
  		newCr.setCredentialsId(credentialsId);
  		newCr.setRoleName(rp.getRoleName());
  		credentialRoleService.addCredentialRole(newCr);
  			
  		// The collection id goes only to the map update; the CredentialRole itself gets just the
  		// credential id and the role name.
  		credentialCollectionMapService.updateCredentialCollectionMap(credentialsId, collectionId, rp);
  			
  		try {
  				LunaSecurityUtils.clearAllCachedAuthorizationInfo();
  		} catch (Exception e) {
  				logger.debug("Error in clearing security cache!");
  				e.printStackTrace();
  		}
	}
}
