/*
 * Runs the user administration pages and their JSON endpoints through Spring MVC, with Shiro
 * deciding what the current subject may do. Form handlers (addUser, editUsers, deleteUsers,
 * deleteUser) run a chain of role and credential checks before calling the user service. Failed
 * checks either redirect to /webadmin/users with an errorMsg query parameter, which listUsers
 * copies into the model, or return a 405 JSON error. After a change they clear Shiro's cached
 * authorization and authentication info. Every listing endpoint blanks passwords before users
 * leave the controller, and the private helpers decide which users or credentials count as
 * privileged and whether a request would leave no super admin.
 */
package com.talrabex.webadmin.control;

import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.domain.CredentialRole;
import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.domain.RolePermission;
import com.talrabex.webadmin.domain.User;
import com.talrabex.webadmin.domain.UserList;
import com.talrabex.webadmin.service.CredentialRoleService;
import com.talrabex.webadmin.service.CredentialService;
import com.talrabex.webadmin.service.RolePermissionService;
import com.talrabex.webadmin.service.UserService;
import com.talrabex.webadmin.util.JsonUtils;
import com.talrabex.webadmin.util.LunaSecurityUtils;
import com.talrabex.webadmin.view.JsonView;
import com.selmevia.insight.core.utils.PasswordEncryptUtils;
import com.selmevia.security.permission.PermissionManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.apache.shiro.authz.permission.WildcardPermission;
import org.apache.shiro.subject.Subject;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.stereotype.Controller;
import org.springframework.validation.BindingResult;
import org.springframework.validation.FieldError;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

/**
 * Handles user requests for the user page
 */
@Controller
public class UsersController implements MessageSourceAware {
    private UserService userService = null;
    private CredentialService credentialService = null;
    private CredentialRoleService credentialRoleService = null;
    private RolePermissionService rolePermissionService = null;

    /**
     * Set by Spring through MessageSourceAware and used for form labels and every localized error
     * message.
     */
    private MessageSource messageSource;

    /**
     * Used as the default for the pgs request parameter and passed to the view as maxPageSize.
     */
    private static final int RESULT_SIZE = 10000;

    private static final Logger logger = LoggerFactory.getLogger(UsersController.class);

    @RequestMapping(value = "/users", method = RequestMethod.GET)
    public ModelAndView listUsers(@RequestParam(value = "os", required = false, defaultValue = "0") int offset,
                                  @RequestParam(value = "pgs", required = false, defaultValue = "" + RESULT_SIZE) int pageSize,
                                  HttpServletRequest request)
    {
        // Builds the "users" view from the full user and credential lists, and shows an errorMsg
        // left by a redirect from one of the edit handlers.
        ModelAndView mv = new ModelAndView("users");

        List<User> users = userService.listUsers();
        List<Credential> credentials = credentialService.listCredentials();

        //Build a list of credential names, associated with their IDs.
        LinkedHashMap<Integer, String> credNameList = new LinkedHashMap<Integer, String>();
        // Maps credential id to name; if two credentials share an id, the later one's name wins.
        for (Credential cr : credentials) {
            credNameList.put(cr.getId(), cr.getName()) ;
        }
        //set the credentials names associated with credential IDs pulled from the db.
        for (User u : users)
        {
            // A user whose credentialsId matches no loaded credential gets a null display name.
            u.setCredentialDisplayName(credNameList.get(u.getCredentialsId()));
            if(!u.isSuperAdmin())
                u.setSuperAdmin(false);
        }
        // Both helpers change the User objects in place, so the list handed to the view holds
        // shortened authenticator types and empty passwords.
        users = generateDisplayText(users);
        users = clearPasswords(users);

        mv.addObject("offset", offset);
        mv.addObject("maxPageSize", RESULT_SIZE);
        mv.addObject("userList", users);
        mv.addObject("credentialList", credentials);
        mv.addObject("formFields", getFormProperties(credentials, request))  ;

        String errorMsg;
        // errorMsg arrives as a query parameter on redirects from addUser and editUsers, already
        // URL-decoded by the servlet container.
        if((errorMsg = request.getParameter("errorMsg")) != null)
        	mv.addObject("errorMsg", errorMsg);

        return mv;
    }

    /**
     *   Get the properties of the form fields.
     */
    private List<FormFieldProperties> getFormProperties(List<Credential> credentialList, HttpServletRequest request) {

    	//Data to set fields options.
        LinkedHashMap<String, String> pageSize = new LinkedHashMap<String, String>();
        pageSize.put("50", "50") ;
        pageSize.put("100", "100") ;
        pageSize.put("250", "250") ;
        LinkedHashMap<String, String> thumbnailSize = new LinkedHashMap<String, String>();
        thumbnailSize.put("0", "0") ;
        thumbnailSize.put("1", "1") ;
        thumbnailSize.put("2", "2") ;
        LinkedHashMap<String, String> minimalClientSide = new LinkedHashMap<String, String>();
        minimalClientSide.put("true", "true") ;
        minimalClientSide.put("false", "false") ;
        LinkedHashMap<String, String> enabled = new LinkedHashMap<String, String>();
        enabled.put("true", "true") ;
        enabled.put("false", "false") ;
        LinkedHashMap<String, String> superadmin = new LinkedHashMap<String, String>();
        superadmin.put("true", "true") ;
        superadmin.put("false", "false") ;
        //The credentialList is a list of credentials objects that needs to be converted to a LinkedHashMap.
        LinkedHashMap<String, String> credList = new LinkedHashMap<String, String>();
        // Option keys are the credential id as text and labels combine id and name, so id 3 named
        // "Viewer" gives key "3" and label "3-Viewer".
        for (Credential cr : credentialList) {
        	credList.put(cr.getId().toString(), cr.getId().toString() + "-" + cr.getName()) ;
        }


        List<FormFieldProperties> ffp = new ArrayList<FormFieldProperties>() ;
      	// Labels and hints are resolved in the request's locale.
      	try {
      		Subject subject = SecurityUtils.getSubject();
			ffp.add(new FormFieldProperties("id", "id", messageSource.getMessage("form.field.users.userid", null, request.getLocale()),"hidden","false",""));
			ffp.add(new FormFieldProperties("username", "username", messageSource.getMessage("form.field.users.username", null, request.getLocale()),"text","false",messageSource.getMessage("field.message.users.username", null, request.getLocale())));
			ffp.add(new FormFieldProperties("password", "password", messageSource.getMessage("form.field.users.password", null, request.getLocale()),"password","false",messageSource.getMessage("field.message.users.password", null, request.getLocale())));
			ffp.add(new FormFieldProperties("", "credentialsIdSetting", messageSource.getMessage("form.field.users.credentialsIdSetting", null, request.getLocale()),"","false"));
			ffp.add(new FormFieldProperties("credentialsId", "credentialsId", "","select","true", credList));
			ffp.add(new FormFieldProperties("firstName", "firstName", messageSource.getMessage("form.field.users.firstName", null, request.getLocale()),"text","false",messageSource.getMessage("field.message.users.firstname", null, request.getLocale())));
			ffp.add(new FormFieldProperties("lastName", "lastName", messageSource.getMessage("form.field.users.lastName", null, request.getLocale()),"text","false",messageSource.getMessage("field.message.users.lastname", null, request.getLocale())));
			ffp.add(new FormFieldProperties("email", "email", messageSource.getMessage("form.field.users.email", null, request.getLocale()),"text","false",messageSource.getMessage("field.message.users.email", null, request.getLocale())));
			ffp.add(new FormFieldProperties("enabled", "enabled", messageSource.getMessage("form.field.users.enabledSetting", null, request.getLocale()),"checkbox","true",enabled));
			// The superAdmin checkbox is offered only to an authenticated subject holding the
			// super admin role.
			if (subject.isAuthenticated() && subject.hasRole(PermissionManager.getRoleSuperAdmin()))
				ffp.add(new FormFieldProperties("superAdmin", "superAdmin", messageSource.getMessage("form.field.users.superadmin", null, request.getLocale()),"checkbox","false"));
			ffp.add(new FormFieldProperties("authenticatorType", "authenticatorType", messageSource.getMessage("form.field.users.authenticatorType", null, request.getLocale()),"hidden","false"));
			ffp.add(new FormFieldProperties("defaultPageSize", "defaultPageSize", "","hidden","true"));
			ffp.add(new FormFieldProperties("defaultThumbnailSize", "defaultThumbnailSize", "","hidden","true"));
			ffp.add(new FormFieldProperties("defaultGroupId", "defaultGroupId", "","hidden","true"));
			ffp.add(new FormFieldProperties("defaultPresentationId", "defaultPresentationId", "","hidden","true"));
			ffp.add(new FormFieldProperties("minimalClientSide", "minimalClientSide", "","hidden","true"));
			ffp.add(new FormFieldProperties("domainAuthenticationRequired", "domainAuthenticationRequired", "","hidden","true"));
			ffp.add(new FormFieldProperties("displayHelpfulTips", "displayHelpfulTips", "","hidden","true"));

      	} catch (Exception ex) {
			// If any message lookup throws, such as for a missing key, the stack trace is printed
			// and the fields added before it are returned, so the form can come back partial.
			ex.printStackTrace();
      	}
      	return ffp;
    }



    /**
     * Handles the request to add a user
     */
    @RequiresPermissions(value = { "LUNA_Administrator" })
    @RequestMapping(value = "/user", method = RequestMethod.POST)
    public ModelAndView addUser(@Valid @ModelAttribute("user") User user, BindingResult result, HttpServletRequest request, HttpServletResponse response)
                throws Exception
    {

        // Only field errors are listed, each as "field message"; global object errors are dropped,
        // so the error view can show an empty list.
        if (result.hasErrors())
        {
            ModelAndView mv = new ModelAndView("error");

            List<String> errorMsgs = new ArrayList<String>();


            for (ObjectError oe : result.getAllErrors())
            {
                if (oe instanceof FieldError) {
                    errorMsgs.add(((FieldError) oe).getField() + ' ' + ((FieldError) oe).getDefaultMessage());
                }
            }

            mv.addObject("errorMsgs", errorMsgs);
            mv.addObject("returnUrl", "/webadmin/users");

            return mv;

        }
        Subject subject = SecurityUtils.getSubject();
		// The name is trimmed before the collision lookup, so "bob " and "bob" are treated as the
		// same user.
		user.setUsername(user.getUsername().trim());
        User existingUser = userService.getUser(user.getUsername());
        // A match is a collision unless it is the very record being edited; for a new user (id
        // null) any match collides.
        if (existingUser != null && (user.getId() == null || !user.getId().equals(existingUser.getId()))) {
			// User name collides with an existing username
            response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.user.name.already.exists", null, request.getLocale()), "UTF-8"));
            return null;
        }
        // A new user must have a non-blank password; for edits a blank password later means "keep
        // the stored one".
        if (user.getId() == null && StringUtils.isBlank(user.getPassword())) {
            // Creating a new user but password was left blank
            response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.user.password.empty", null, request.getLocale()), "UTF-8"));
            return null;            
        }
        // Only the super admin role may set a password while editing an existing user.
        if(user.getId() != null && StringUtils.isNotBlank(user.getPassword()) &&
            !subject.hasRole(PermissionManager.getRoleSuperAdmin())) {
            // Editing user and changing password, but super admin permission is required
            response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.user.password.create.not.permitted", null, request.getLocale()), "UTF-8"));
            return null;            
        }
        // A missing credential defaults to id 1; this default is in place before the administrator
        // credential check below, so it is checked too.
        if(user.getCredentialsId() == null)
            user.setCredentialsId(1) ;

        // oldUser is loaded only for edits and is relied on below whenever the id is non-null.
        User oldUser = user.getId() == null ? null : userService.getUser(user.getId());
        if (user.getId() != null && oldUser == null) {
            // User id has been set but user does not exist
            response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.user.not.found", null, request.getLocale()), "UTF-8"));
            return null;  
        }

        //If not super admin and credential is admin user, then ERROR
        if(!subject.hasRole(PermissionManager.getRoleSuperAdmin()) && 
           isAdministratorCredential(user.getCredentialsId()) && 
           (user.getId() == null || !user.getCredentialsId().equals(oldUser.getCredentialsId()))) {
           	// Admin privileges assigned to a user but super admin permission is required 
            response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.user.admin.credential.not.permitted", null, request.getLocale()), "UTF-8"));
            return null;            
        }


        if(user.getEnabled() == null)
            user.setEnabled(false) ;

        // Taken before the password field is replaced, so it holds the plain value the form sent.
        String newPassword = user.getPassword() ;
        //Keep the old value of the password if none was entered
        if(user.getId() != null)
        {
			List<User> superAdmins = userService.getSuperAdmins();
            // Example: if the only super admin has id 7 and a super admin submits user 7 with
            // superAdmin unticked, the request is refused. Other callers cannot reach this case
            // because their superAdmin value is reset from oldUser below.
            if (subject.hasRole(PermissionManager.getRoleSuperAdmin()) && superAdmins != null && 
                superAdmins.size() == 1 && !user.isSuperAdmin() && superAdmins.get(0).getId().intValue() == user.getId().intValue()) {
                // Unassign the last active super admin! 
                response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.cannot.unassign.last.super.admin", null, request.getLocale()), "UTF-8"));
                return null;
            }

            String oldPassword = oldUser.getPassword() ;
            
            // Granting super admin without the role throws instead of redirecting, so the caller
            // sees a server error rather than a message on the users page.
            if (!subject.hasRole(PermissionManager.getRoleSuperAdmin()) && user.isSuperAdmin() && !oldUser.isSuperAdmin()) {
                throw new Exception("Super admin permission can only be granted by super admins!");
            }
            // Without the super admin role the stored flag is kept, whatever the form sent.
            if (!subject.hasRole(PermissionManager.getRoleSuperAdmin())) {
				user.setSuperAdmin(oldUser.isSuperAdmin());
			}
            // The stored password is a digest, so a non-empty new value is compared with that
            // digest; it is digested and stored only when it differs and the subject is
            // authenticated, and otherwise the stored digest is kept unchanged.
            if( subject.isAuthenticated() &&
                    ( StringUtils.isNotEmpty(newPassword) && !StringUtils.equals(oldPassword, newPassword))) {
                user.setPassword( PasswordEncryptUtils.digest(newPassword) );
            } else {
                user.setPassword( oldPassword ); //User were not allowed to change password or they did not enter a new one
            }
        }
        else {
            // For a new user the same super admin rule applies, and the non-blank password checked
            // earlier is digested.
            if (!subject.hasRole(PermissionManager.getRoleSuperAdmin()) && user.isSuperAdmin()) {
                throw new Exception("Super admin permission can only be granted by super admins!");
            }
            user.setPassword( PasswordEncryptUtils.digest(newPassword) );
        }


        // Preferences the form left out get fixed defaults: page size 0, thumbnail size 1, group
        // 0, presentation 0, minimal client side true, domain authentication off, a string of
        // zeros for helpful tips and an empty authenticator type.
        if(user.getDefaultPageSize() == null)
            user.setDefaultPageSize(0) ;
        if(user.getDefaultThumbnailSize() == null)
            user.setDefaultThumbnailSize(1) ;
        if(user.getDefaultGroupId() == null)
            user.setDefaultGroupId(0) ;
        if(user.getDefaultPresentationId() == null)
            user.setDefaultPresentationId(0) ;
        if(user.getMinimalClientSide() == null)
            user.setMinimalClientSide(true);
        if(user.getDomainAuthenticationRequired() == null)
            user.setDomainAuthenticationRequired(false);
        if(user.getDisplayHelpfulTips() == null || StringUtils.isBlank(user.getDisplayHelpfulTips()))
            user.setDisplayHelpfulTips("00000000000000000000000000");
        if(user.getAuthenticatorType() == null)
            user.setAuthenticatorType("");
        if(!user.isSuperAdmin())
        {
            user.setSuperAdmin(false);
        }
        // Reached when no password ended up on the user (for example an edit that kept an empty
        // stored password) and domain authentication is off; the user is not saved, and the
        // service's initialize is called before the error view is returned.
        if(!StringUtils.isNotEmpty(user.getPassword()) && !user.getDomainAuthenticationRequired())
        {
            userService.initialize();
            ModelAndView mv = new ModelAndView("error");

            String errorMsg = "A system error occurred when saving your changes, please try saving again. If this has already failed " +
                    "twice, try resetting the password at the same time.";
            List<String> errorMsgs = new ArrayList<String>() ;
            errorMsgs.add(errorMsg) ;

            mv.addObject("errorMsgs", errorMsgs);
            mv.addObject("returnUrl", "/webadmin/users");

            return mv;
        }

        // Both creation and update go through addUser on the service; whether it inserts or
        // updates depends on the id.
        userService.addUser(user);

		// Clear cached security info for the user that was added/edited.
        try 
        {
            // All authorization info is cleared because role changes can affect any subject, and
            // the saved user's authentication info is cleared so changed credentials are read
            // again. A failure here is only logged, and the redirect still happens.
            LunaSecurityUtils.clearAllCachedAuthorizationInfo();
            LunaSecurityUtils.clearCachedAuthenticationInfo(user);
        } 
        catch (Exception e) 
        {
            logger.debug("Error in clearing security cache!");
            e.printStackTrace();
        }            

        // A relative redirect back to the users page, so a browser refresh does not resubmit the
        // form.
        return new ModelAndView("redirect:users") ;
    }

    /**
     * Handles the request to delete one or more users
     */
    @RequiresPermissions(value = { "LUNA_Administrator" })
    @RequestMapping(value = "/users", method = RequestMethod.DELETE)
    public Object deleteUsers(@ModelAttribute ("user") User user, HttpServletRequest request, HttpServletResponse response) throws Exception
    { 
        // Subjects without the super admin role may not delete any privileged user; super admins
        // may delete anyone as long as at least one super admin remains.
        Subject subject = SecurityUtils.getSubject();
        if (!subject.hasRole(PermissionManager.getRoleSuperAdmin()))
        {
            // An unknown or null id also counts as privileged, so a non-super admin's batch
            // containing a stale id is refused as a whole.
            if(containsPrivilegedUser(user.getIds())) 
            {
				Map<String, Object> toReturn = new HashMap<String, Object>();
                toReturn.put("error", messageSource.getMessage("error.only.super.admin.can.delete", null, request.getLocale()));
                response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                return JsonView.Render(toReturn, request, response);
            }
        } 
        else 
        {
            if(containsAllSuperAdmins(user.getIds())) 
            {
                // Delete all active super admins! Not allowed!
				Map<String, Object> toReturn = new HashMap<String, Object>();
                toReturn.put("error", messageSource.getMessage("error.cannot.unassign.last.super.admin", null, request.getLocale()));
                response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                return JsonView.Render(toReturn, request, response);
            }
        }

        try 
        {
            // Done before the batch delete, while each user can still be looked up by id to clear
            // its cached authentication info; ids that no longer resolve are skipped.
            Integer[] ids = user.getIds();
            for (int i = 0; i < ids.length; i++) 
            {
                User u = userService.getUser(ids[i]);
                if (u != null) 
                {
                    LunaSecurityUtils.clearCachedAuthenticationInfo(u);
                }
            }
        } 
        catch (Exception e) 
        {
            logger.debug("Error in clearing security cache!");
            e.printStackTrace();
        }  

        // Runs even if clearing the cache failed, since those failures are only logged.
        userService.batchDeleteUsers(user.getIds());

        try 
        {
            // Authorization info is cleared after the delete, so later checks see the reduced set
            // of users.
            LunaSecurityUtils.clearAllCachedAuthorizationInfo();
        } 
        catch (Exception e) 
        {
            logger.debug("Error in clearing authorization cache!");
            e.printStackTrace();
        }  
        return JsonView.Render("", request, response);

    }

    /**
     * Handles the request to edit a user
     */
    @RequiresPermissions(value = { "LUNA_Administrator" })
    @RequestMapping(value = "/users", method = RequestMethod.POST) 
    public String editUsers(@ModelAttribute ("user") User user, HttpServletRequest request, HttpServletResponse response) throws Exception
    { 

        // Handles a batch edit in which the one submitted User carries the ids to change and the
        // values to apply to all of them.
        Subject subject = SecurityUtils.getSubject();

        // Check for admin credential changes
        if (!subject.hasRole(PermissionManager.getRoleSuperAdmin()) && user.getCredentialsId() != null
                && isAdministratorCredential(user.getCredentialsId()) && changesCredentialForAnyUser(user)) {
            response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.user.admin.credential.not.permitted", null, request.getLocale()), "UTF-8"));
            return null;
        }

        // As in addUser, a forbidden super admin grant throws rather than redirecting.
        if (!subject.hasRole(PermissionManager.getRoleSuperAdmin()) && user.isSuperAdmin()) {
            throw new Exception("Granting super admin permission is not allowed!");
        } 

        // Check for removal of last active super admin
        if (!user.isSuperAdmin() && containsAllSuperAdmins(user.getIds())) {
            response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.cannot.unassign.last.super.admin", null, request.getLocale()), "UTF-8"));
            return null;
        }


        // The edit is applied before any cache is cleared, so cache clearing reads the updated
        // users.
        userService.batchEditUsers(user);

		// Clear cached security info for all the users that were affected

        try
        {
	    	LunaSecurityUtils.clearAllCachedAuthorizationInfo();

			// A null ids array throws here, but the catch below only logs it, after the edit has
			// already been saved.
			Integer[] ids = user.getIds() ;
			for(int i = 0; i < ids.length; i++)
			{
				User u = userService.getUser(ids[i]) ;
				if (u != null) {
				    LunaSecurityUtils.clearCachedAuthenticationInfo(u);
				}
			}
        }
        catch (Exception e)
        {
            logger.debug("Error in clearing security cache!");
            e.printStackTrace();
        }

        return "redirect:users" ;

    }



    /**
     * Handles the request to delete a user
     */
    @RequiresPermissions(value = { "LUNA_Administrator" })
    @RequestMapping(value = "/user", method = RequestMethod.DELETE)
    public Object deleteUser(@ModelAttribute ("user") User user,
							HttpServletRequest request,
							HttpServletResponse response) 
		throws Exception
    {
        // Removes one user, with the last super admin protected regardless of the caller's role.
        Subject subject = SecurityUtils.getSubject();

        // Check for removal of last active super admin
		List<User> superAdmins = userService.getSuperAdmins();
        // Example: if user 4 is the only super admin, deleting user 4 returns 405 with an error
        // message even for a super admin caller.
        if (superAdmins != null && superAdmins.size() == 1 && superAdmins.get(0).getId().intValue() == user.getId().intValue()) {
            Map<String, Object> toReturn = new HashMap<String, Object>();
            toReturn.put("error", messageSource.getMessage("error.cannot.delete.last.super.admin", null, request.getLocale()));
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return JsonView.Render(toReturn, request, response);
        }

        // The id is wrapped in a one-element array so the batch privilege check can be reused.
        if(!subject.hasRole(PermissionManager.getRoleSuperAdmin()) && containsPrivilegedUser(new Integer[] { user.getId() })) 
        {
			Map<String, Object> toReturn = new HashMap<String, Object>();
            toReturn.put("error", messageSource.getMessage("error.only.super.admin.can.delete", null, request.getLocale()));
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return JsonView.Render(toReturn, request, response);
        } 
		
       	// The user passed to the service and to the cache clearing below is the one bound from the
       	// request, not a fresh copy loaded by id.
       	userService.deleteUser(user);

		try
		{
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
            LunaSecurityUtils.clearCachedAuthenticationInfo(user);
		}  

		catch (Exception e)
		{
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}

        return JsonView.Render("", request, response);
    }


    /**
     * Looks a user up by exact name and returns it as a JSON string with the password emptied.
     */
    @RequestMapping(value = "/getuser", method = RequestMethod.GET)
    public @ResponseBody
    String getUser(@RequestParam(value="username") String username) {
        // An empty name, an unknown user or a failed conversion all give a null response body.
        if (username != null && !username.isEmpty())
        {
            User user = userService.getUser(username);
            if (user == null) {
                return null;
            }

            user.setPassword("");
            try {
                JSONObject obj = JsonUtils.constructJsonObject(user);
                return obj.toString();

            } catch (Exception e) {
                logger.error(user.toString(), e);
            }
        }

        return null;
    }

    /**
     * Returns a JSON array of the usernames found for the given prefix; an empty prefix gives an
     * empty string rather than "[]".
     */
    @RequestMapping(value = "/users/find", method = RequestMethod.GET)
    public @ResponseBody String findUsers(@RequestParam(value="prefix") String prefix) {
        if (prefix != null && !prefix.isEmpty())
        {
            List<User> users = userService.findUsers(prefix);
            JSONArray arr = new JSONArray();
            if (users != null) {
                for (User u : users) {
                    // The user named SYSTEM, in any letter case, is never offered.
                    if (!StringUtils.equalsIgnoreCase(u.getUsername(), "SYSTEM"))
                        arr.put(u.getUsername());
                }
            }

            try {
                return arr.toString();
            } catch (Exception e) {
                logger.error("Prefix: " + prefix, e);
                return "";
            }
        }

        return "";
    }

    /**
     * Returns the upload formats allowed by the credential of the user with exactly this name,
     * compared case-sensitively.
     */
    @RequestMapping(value = "/file/extensions/allowed", method = RequestMethod.GET)
    public @ResponseBody String getAllowedFileExtensions(@RequestParam (value = "username") String username) {
        List<User> userList = userService.listUsers();

        // Scans every user instead of looking the name up; if the matching user's credential is
        // not found, the scan goes on and ends with an empty string.
        if (userList != null && !userList.isEmpty()) {
            for (User u : userList) {
                if (u.getUsername().equals(username)) {
                    int credentialId = u.getCredentialsId();
                    Credential c = credentialService.getCredential(credentialId);
                    if (c != null) {
                        // A credential with no formats set gives an empty string rather than null.
                        return c.getSupportedUploadFormats() == null ? "" : c.getSupportedUploadFormats();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Rest web-service call for getting all users.
     * @return UserList where password is cleared.
     */
    @RequestMapping(value = "/getallusers", method = RequestMethod.GET)
    public @ResponseBody UserList getAllUsers()
    {
        // The response body is converted from the UserList object by Spring's message conversion.
        List<User> users = userService.listUsers();
        users = clearPasswords(users);
        UserList list = new UserList(users);
        return list;
    }

    /**
     * Rest web-service call for getting the given users, or all users if none are given.
     * @return UserList as JSON representation where password is cleared.
     * @throws Exception
     */
    @RequestMapping(value = "/getlibraryusers", method = RequestMethod.GET)
    public @ResponseBody String getLibraryUsers(@RequestParam(value = "userid", required = false) Integer[] userIds)
            throws Exception
    {
        List<User> users = null;
        // A missing or empty userid parameter lists every user; otherwise only the given ids are
        // loaded through the three-argument listUsers.
        if(userIds == null || userIds.length == 0)
            users = userService.listUsers();
        else {
            users = userService.listUsers(null, null, userIds);
        }
        users = clearPasswords(users);
        UserList list = new UserList(users);
        // Unlike getAllUsers, this one builds the JSON itself through org.json's bean-based
        // JSONObject, which reads UserList's getters.
        return new JSONObject(list).toString();
    }

    /**
     * Shows each user's authenticator type as the last '.'-segment of its class name.
     */
    private List<User> generateDisplayText(List<User> users)
    {
        if(users == null)
            return null;
        for(User u : users)
        {
            // Example: "a.b.Ldap" becomes "Ldap". A value with no dot, or whose only dot is its
            // first character, becomes empty, and a trailing dot also leaves an empty result.
            String authType = u.getAuthenticatorType();
            String authenticatorType = "";
            if (StringUtils.isNotEmpty(authType) && authType.indexOf(".") > 0)
                authenticatorType = authType.substring(authType.lastIndexOf(".") + 1);
            u.setAuthenticatorType(authenticatorType);
        }
        return users;
    }

    /**
     * Empties each password in place and returns the same list, passing null through unchanged.
     */
    private List<User> clearPasswords(List<User> users)
    {
        if(users == null)
            return null;
        for(User u : users)
        {
            u.setPassword("");
        }
        return users;
    }


    /**
     * Returns true if the given ids cover every super admin.
     */
    private boolean containsAllSuperAdmins(Integer[] userIds) {
		// Removes from the returned list each super admin whose id appears in userIds and reports
		// whether none are left. Example: super admins {2, 5} and ids [5, 9] leave 2, so the
		// result is false. With no super admins at all it always returns true.
		List<User> superadmins = userService.getSuperAdmins();

		for(Iterator<User> i = superadmins.iterator(); i.hasNext();) {
			User u = i.next();

			for (int j = 0; j < userIds.length; j++) {
			  	if (userIds[j].intValue() == u.getId().intValue()) {
					// Removing through the iterator is what allows the list to be changed during
					// the walk.
					i.remove();
					break;
				}
			}
		}

		if (superadmins.isEmpty()) {
			return true;
		}
        return false;
    }

    /**
     * Injected by Spring.
     */
    @Autowired
    public void setUserService(UserService userService) {
       this.userService = userService;
    }

    @Autowired
    public void setCredentialService(CredentialService credentialService) {
        this.credentialService = credentialService;
    }

    @Autowired
    public void setCredentialRoleService(CredentialRoleService credentialRoleService) {
        this.credentialRoleService = credentialRoleService;
    }

    @Autowired
    public void setRolePermissionService(RolePermissionService rolePermissionService) {
        this.rolePermissionService = rolePermissionService;
    }

    /**
     * Treats a credential as administrative when any of its role permissions implies
     * LUNA_Administrator; anything that can't be read is treated as administrative too.
     */
    private boolean isAdministratorCredential(Integer credentialsId)
    {
		List<CredentialRole> roles = credentialRoleService.getCredentialRoles(credentialsId);
		// A null role list or a null permission list counts as administrative; an empty role list
		// does not, and gives false.
		if(roles == null) {
	    	return true;
	    }
		else {
	    	for(CredentialRole role : roles) {
				List<RolePermission> permissions = rolePermissionService.getRolePermissionsByRoleName(role.getRoleName());
				if(permissions == null)
				{
              		return true;
            	}
				else {
                	for(RolePermission permission : permissions) {
						try {
        		        	// Uses Shiro's wildcard rules, so "*" or "LUNA_Administrator" in any
        		        	// letter case matches, but a partial pattern such as "LUNA_*" does
        		        	// not.
        		        	if((new WildcardPermission(permission.getPermission())).implies(new WildcardPermission("LUNA_Administrator"))) {
                	        	return true;
						    }
                        }
	                	catch(IllegalArgumentException e) {
				    		// A permission string that WildcardPermission rejects, such as an
				    		// empty one, counts as administrative.
				    		return true;
						}
                	}

            	}
			}
		}
		return false;
	}

	/**
	 * A user is privileged if it is missing (a null id or unknown user), is a super admin, or
	 * holds an administrator credential; a null array contains none.
	 */
	private boolean containsPrivilegedUser(Integer[] ids) {
		if (ids == null) return false;

		for (Integer id : ids) {
            User existing = id == null ? null : userService.getUser(id);

            if (existing == null || existing.isSuperAdmin() || (existing.getCredentialsId() != null && isAdministratorCredential(existing.getCredentialsId())))
            {
                return true;
            }
		}
		return false;
	}

	/**
	 * Requires user.getCredentialsId() to be non-null. Returns true if any listed user is missing
	 * or has a different credential; a null id list gives false.
	 */
	private boolean changesCredentialForAnyUser(User user) {
		if (user.getIds() == null) return false;

		for (Integer id : user.getIds()) {
			User existing = userService.getUser(id);

			if (existing == null || !user.getCredentialsId().equals(existing.getCredentialsId())) {
				return true;
			}
		}
		return false;
	}

    /**
     * Called by Spring through MessageSourceAware; getFormProperties and every error message
     * depend on it.
     */
    @Override
    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }
}
