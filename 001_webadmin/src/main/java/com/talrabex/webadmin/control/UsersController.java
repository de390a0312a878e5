package com.talrabex.webadmin.control;

import com.talrabex.webadmin.domain.Credential;
import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.domain.User;
import com.talrabex.webadmin.domain.UserList;
import com.talrabex.webadmin.service.CredentialService;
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
import org.apache.shiro.subject.Subject;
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

@Controller
public class UsersController implements MessageSourceAware {
	// Note that the password is only updated when it is changed. otherwise, the old encrypted
	// password is used. 
	
	private UserService userService = null;
	private CredentialService credentialService = null;
	private MessageSource messageSource;
	private final static int RESULT_SIZE = 10000;
	private static final Logger logger = LoggerFactory.getLogger(UsersController.class);
	
	@RequestMapping(value="/users", method=RequestMethod.GET)
	public ModelAndView listUsers(
			@RequestParam(value="os", required=false, defaultValue = "0") int offset,
			@RequestParam(value="pgs", required=false, defaultValue = RESULT_SIZE + "") int pageSize,
			HttpServletRequest request){
		ModelAndView mv = new ModelAndView("users");
		List<User> users = userService.listUsers();
		List<Credential> credentials = credentialService.listCredentials();
		//Save credentials/library name list
		LinkedHashMap<Integer,String> credNameList = new LinkedHashMap<Integer, String>();
		for (Credential cr: credentials){
			credNameList.put(cr.getId(), cr.getName());
		}
		//Set library name
		for (User u: users){
			u.setCredentialDisplayName(credNameList.get(u.getCredentialsId()));
			if (u.getSuperAdmin() == null)
				u.setSuperAdmin(false);
		}
		users = clearPasswords(users);
		users = generateDisplayText(users);
		mv.addObject("offset", offset);
		mv.addObject("maxPageSize", RESULT_SIZE);
		mv.addObject("userList", users);
		mv.addObject("credentialList",credentials);
		mv.addObject("formFields",getFormProperties(credentials,request));
		String errorMsg = (String)request.getParameter("errorMsg");
		if (errorMsg !=  null){
			mv.addObject("errorMsg", errorMsg);
		}
		return mv;
	}
	
	private List<FormFieldProperties> getFormProperties(List<Credential> credentialList,HttpServletRequest request){
		LinkedHashMap<String,String> pageSize = new LinkedHashMap<>();
		pageSize.put("50","50");pageSize.put("100","100");pageSize.put("250","250");
		
		LinkedHashMap<String,String> thumbnailSize = new LinkedHashMap<>();
		thumbnailSize.put("0","0");thumbnailSize.put("1","1");thumbnailSize.put("2","2");
		
		LinkedHashMap<String,String> minimalClientSide = new LinkedHashMap<>();
		minimalClientSide.put("true","true");minimalClientSide.put("false","false");
		
		LinkedHashMap<String,String> enabled = new LinkedHashMap<>();
		enabled.put("true","true");enabled.put("false","false");
		
		LinkedHashMap<String,String> superadmin = new LinkedHashMap<>();
		superadmin.put("true","true");superadmin.put("false","false");
		
		LinkedHashMap<String,String> credList = new LinkedHashMap<>();
		for (Credential cr : credentialList){
			credList.put(cr.getId().toString(), cr.getId().toString()+"-"+cr.getName());
		}
		List<FormFieldProperties> ffp = new ArrayList<>();
		try{
			Subject subject = SecurityUtils.getSubject();
			ffp.add(new FormFieldProperties("id","id",messageSource.getMessage("form.field.users.userid", null, request.getLocale()),"hidden","false",""));
			ffp.add(new FormFieldProperties("username", "username", messageSource.getMessage("form.field.users.username", null, request.getLocale()),"text","false",messageSource.getMessage("field.message.users.username", null, request.getLocale())));
            if(subject.isAuthenticated() && subject.hasRole(PermissionManager.getRoleSuperAdmin())) {
                ffp.add(new FormFieldProperties("password", "password", messageSource.getMessage("form.field.users.password", null, request.getLocale()),"password","false",messageSource.getMessage("field.message.users.password", null, request.getLocale())));
            }
			ffp.add(new FormFieldProperties("", "credentialsIdSetting",
					messageSource.getMessage("form.field.users.credentialsIdSetting", null, request.getLocale()),"","false"));
			ffp.add(new FormFieldProperties("credentialsId", "credentialsId","", "select","true", credList));
			ffp.add(new FormFieldProperties("firstName", "firstName", messageSource.getMessage("form.field.users.firstName", null, request.getLocale()),"text","false", messageSource.getMessage("field.message.users.firstname", null, request.getLocale())));
			ffp.add(new FormFieldProperties("lastName", "lastName", messageSource.getMessage("form.field.users.lastName", null, request.getLocale()),"text","false", messageSource.getMessage("field.message.users.lastname", null, request.getLocale())));
			ffp.add(new FormFieldProperties("email", "email", messageSource.getMessage("form.field.users.email", null, request.getLocale()),"text","false", messageSource.getMessage("field.message.users.email", null, request.getLocale())));
			ffp.add(new FormFieldProperties("enabled", "enabled", messageSource.getMessage("form.field.users.enabledSetting", null, request.getLocale()),"checkbox","true",enabled));
            if(subject.isAuthenticated() && subject.hasRole(PermissionManager.getRoleSuperAdmin())) {
                ffp.add(new FormFieldProperties("superAdmin", "superAdmin", messageSource.getMessage("form.field.users.superadmin", null, request.getLocale()),"checkbox","false"));
            }
			ffp.add(new FormFieldProperties("authenticatorType", "authenticatorType", messageSource.getMessage("form.field.users.authenticatorType", null, request.getLocale()),"hidden","false"));
			//all these below are being initialized as 'hidden'
			ffp.add(new FormFieldProperties("defaultPageSize", "defaultPageSize","","hidden","true"));
			ffp.add(new FormFieldProperties("defaultThumbnailSize", "defaultThumbnailSize", "","hidden","true"));
			ffp.add(new FormFieldProperties("defaultGroupId", "defaultGroupId","", "hidden","true"));
			ffp.add(new FormFieldProperties("defaultPresentationId", "defaultPresentationId","", "hidden","true"));
			ffp.add(new FormFieldProperties("minimalClientSide", "minimalClientSide","", "hidden","true"));
			ffp.add(new FormFieldProperties("domainAuthenticationRequired", "domainAuthenticationRequired","", "hidden","true"));
			ffp.add(new FormFieldProperties("displayHelpfulTips", "displayHelpfulTips","", "hidden","true"));
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return ffp;
	}

	@RequestMapping(value="/user", method=RequestMethod.POST)
	public ModelAndView addUser(@Valid @ModelAttribute("user") User user, 
								BindingResult result,
								HttpServletRequest request, 
								HttpServletResponse response) throws Exception {

		if (result.hasErrors()) {
			ModelAndView mv = new ModelAndView("error");
			List<String> errorMsgs = new ArrayList<>();
			for (ObjectError oe : result.getAllErrors())
			{
				if (oe instanceof FieldError)
					errorMsgs.add(((FieldError) oe).getField() + " " + ((FieldError) oe).getDefaultMessage());
			}
			mv.addObject("errorMsgs", errorMsgs);
			mv.addObject("returnUrl", "/webadmin/users");
			return mv;
		}

		// need to check if username already exists
		User existingUser = userService.getUser(user.getUsername());
		if (user.getId() == null && existingUser != null) {
			// for new user, username cannot be duplicate
			response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.user.name.already.exists", null, request.getLocale()), "UTF-8"));
			return null;
		}
		// end of username check
        Subject subject = SecurityUtils.getSubject();
        if (user.getCredentialsId() == null)
			user.setCredentialsId(Integer.valueOf(1));
        if (user.getEnabled()==null)
        	user.setEnabled(false); //if the checkbox is unchecked, then it's false.
        String newPassword = user.getPassword();
        //Password logic: an edited user keeps the old password unless a super admin enters a different one.
		if (user.getId() != null){
			//Edit user page:
			List<User> superAdmins = userService.getSuperAdmins();
			if (subject.hasRole(PermissionManager.getRoleSuperAdmin()) && superAdmins != null && superAdmins.size() == 1
					&& (user.getSuperAdmin() == null || user.getSuperAdmin() == false)
					&& superAdmins.get(0).getId().intValue() == user.getId().intValue()){
				// we don't allow the last super admin to be removed
				// need to check if there is only 1 super admin left
				// if so, cannot allow to uncheck the super admin option
				response.sendRedirect("/webadmin/users?errorMsg=" + URLEncoder.encode(messageSource.getMessage("error.cannot.unassign.last.super.admin", null, request.getLocale()), "UTF-8"));
				return null;
			}
			User oldUser = userService.getUser(user.getId());
			String oldPassword = oldUser.getPassword();
			// granting super admin permission is never allowed for non-super-admin
			if (!subject.hasRole(PermissionManager.getRoleSuperAdmin())
					&& user.getSuperAdmin() != null && user.getSuperAdmin() == true
					&& (oldUser.getSuperAdmin() != null && oldUser.getSuperAdmin() == false)){
				throw new Exception("Super admin permission can only be granted by super admins!");
			}
			else if(!subject.hasRole(PermissionManager.getRoleSuperAdmin()))
				user.setSuperAdmin(oldUser.getSuperAdmin() == null ? false : oldUser.getSuperAdmin());
            if(subject.isAuthenticated() &&
                    subject.hasRole(PermissionManager.getRoleSuperAdmin()) &&
                    StringUtils.isNotBlank(newPassword) && !StringUtils.equals(oldPassword, newPassword))
            {
                //marking new password
                user.setPassword(PasswordEncryptUtils.digest(newPassword));
            } else {
                //or keeping old one
                user.setPassword(oldPassword);
            }
        } else {
			// grant super admin permission is never allowed for non-super-admin
			if (!subject.hasRole(PermissionManager.getRoleSuperAdmin())
					&& user.getSuperAdmin() != null && user.getSuperAdmin() == true){
				throw new Exception("Super admin permission can only be granted by super admins!");
			}
			user.setPassword(PasswordEncryptUtils.digest(newPassword));
        }

        if (user.getDefaultPageSize() == null)
			user.setDefaultPageSize(0);
		if (user.getDefaultThumbnailSize() == null)
			user.setDefaultThumbnailSize(1);
		if (user.getDefaultGroupId() == null)
			user.setDefaultGroupId(0);
		if (user.getDefaultPresentationId() == null)
			user.setDefaultPresentationId(0);
		if (user.getMinimalClientSide() == null)
			user.setMinimalClientSide(true);
		if (user.getDomainAuthenticationRequired() == null)
			user.setDomainAuthenticationRequired(false);
		if (user.getDisplayHelpfulTips() == null || StringUtils.isBlank(user.getDisplayHelpfulTips()))
			user.setDisplayHelpfulTips("00000000000000000000000000");
		if (user.getAuthenticatorType() == null)
			user.setAuthenticatorType("");
		if (user.getSuperAdmin() == null)
			user.setSuperAdmin(false);
		userService.addUser(user);
        try
        {
            LunaSecurityUtils.clearAllCachedAuthorizationInfo();
        } catch(Exception e) {
 			logger.debug("Error in clearing security cache!");
 			e.printStackTrace();
        }
		return new ModelAndView("redirect:users");
	}
	
	@RequestMapping(value="/users", method=RequestMethod.DELETE)
	public Object deleteUsers(@ModelAttribute("user") User user, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// delete multiple users
		
		// first check if user has right to delete the user. Here is the logic:
		// if non-superadmin attempts to delete any super-admin, we throw an error message;
		// if superadmin attempts to delete all super-admins, we throw an error message;
		Subject subject = SecurityUtils.getSubject();

		if (!subject.hasRole(PermissionManager.getRoleSuperAdmin())){
			Integer [] editedUserIds = (Integer [])user.getIds();
			List<User> users = userService.listUsers(null, null, editedUserIds);
			Iterator<User> i = users.iterator();
			while (i.hasNext()){
				User u = i.next();
				if ((u.getSuperAdmin() != null && u.getSuperAdmin() == true)){
					Map<String, Object> toReturn = new HashMap<>();
					toReturn.put("error", messageSource.getMessage("error.delete.super.admin.not.allowed", null, request.getLocale()));
					response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
					return JsonView.Render(toReturn, request, response);
				}
			}
		} else if (containsAllSuperAdmins((Integer [])user.getIds())){
			Map<String, Object> toReturn = new HashMap<>();
			toReturn.put("error", messageSource.getMessage("error.cannot.unassign.last.super.admin", null, request.getLocale()));
			response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			return JsonView.Render(toReturn, request, response);
		}
		userService.batchDeleteUsers((Integer[])user.getIds());
		return JsonView.Render("", request, response);
	}
	
	@RequestMapping(value="/users", method=RequestMethod.POST)
	public String editUsers(@ModelAttribute("user") User user, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// edit multiple users

        Subject subject = SecurityUtils.getSubject();
        if (!subject.hasRole(PermissionManager.getRoleSuperAdmin()) && user.getSuperAdmin() != null && user.getSuperAdmin() == true){
			throw new Exception("Granting super admin permission is not allowed!");
		}
		else
		{
			// at least one super admin must remain outside the edited users
			if (user.getSuperAdmin() != null && user.getSuperAdmin() == true)
			{
				userService.batchEditUsers(user);
			}
			else if (containsAllSuperAdmins((Integer[])user.getIds()))
			{
				response.sendRedirect("/webadmin/users?errorMsg=" +
						URLEncoder.encode(messageSource.getMessage("error.cannot.unassign.last.super.admin", null, request.getLocale()), "UTF-8"));
				return null;
			} else {
				userService.batchEditUsers(user);
			}
		}
		try
		{
			LunaSecurityUtils.clearAllCachedAuthorizationInfo();
		} catch(Exception e)
		{
			logger.debug("Error in clearing security cache!");
			e.printStackTrace();
		}
		return "redirect:users";
	}
	
	@RequestMapping(value="/user", method=RequestMethod.DELETE)
	public Object deleteUser(@ModelAttribute("user") User user, HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		// check if there are at least 1 super admin remaining
        Subject subject = SecurityUtils.getSubject();
        List<User> superAdmins = userService.getSuperAdmins();
		if (superAdmins != null && superAdmins.size() == 1
				&& superAdmins.get(0).getId().intValue() == user.getId().intValue()){
            Map<String, Object> toReturn = new HashMap<>();
            toReturn.put("error", messageSource.getMessage("error.cannot.delete.last.super.admin", null, request.getLocale()));
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return JsonView.Render(toReturn, request, response);
        }

		// non-super-admin shall not be deleting super admin users
        User storedUser = user.getId() != null ? userService.getUser(user.getId()) : null;
        Boolean targetSuperAdmin = storedUser != null ? storedUser.getSuperAdmin() : user.getSuperAdmin();
        if (!subject.hasRole(PermissionManager.getRoleSuperAdmin()) && Boolean.TRUE.equals(targetSuperAdmin)){
            Map<String, Object> toReturn = new HashMap<>();
            toReturn.put("error", messageSource.getMessage("error.delete.super.admin.not.allowed", null, request.getLocale()));
            response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
            return JsonView.Render(toReturn, request, response);
        }

        userService.deleteUser(user);
        try
        {
            LunaSecurityUtils.clearAllCachedAuthorizationInfo();
        } catch(Exception e)
        {
 			logger.debug("Error in clearing security cache!");
 			e.printStackTrace();
        }
        return JsonView.Render("", request, response);
	}
	
	@RequestMapping(value="/getuser", method=RequestMethod.GET)
	@ResponseBody
	public String getUser(@RequestParam("username") String username){
		List<User> userList = userService.listUsers();
		if (userList != null && !userList.isEmpty()){
			for (User thisUser: userList){
				if (thisUser.getUsername().equals(username)){
					thisUser.setPassword("");
					try{
						return JsonUtils.constrcutJsonObject(thisUser).toString();
					} catch (Exception e){
						logger.error(thisUser.toString(), e);
					}
				}
			}
		}
		return null;
	}
	@ResponseBody
	@RequestMapping(value = "/file/extensions/allowed", method=RequestMethod.GET)
	public String getAllowedFileExtensions(@RequestParam("username") String username){
		List<User> userList = userService.listUsers();
		if (userList != null && !userList.isEmpty()){
			for (User u : userList){
				if (u.getUsername().equals(username)){
					int credentialId = u.getCredentialsId();
					Credential c = credentialService.getCredential(credentialId);
					if (c != null){
						return c.getSupportedUploadFormats() == null ? "" : c.getSupportedUploadFormats();
					}
				}
			}
		}
		return "";
	}

	@ResponseBody
	@RequestMapping(value="/getallusers", method=RequestMethod.GET)
	public UserList getAllUsers(){
		List<User> users = userService.listUsers();
		users = clearPasswords(users);
		UserList list = new UserList(users);
		return list;
	}

	@ResponseBody
	@RequestMapping(value="/getlibraryusers", method=RequestMethod.GET)
	public String getLibraryUsers(@RequestParam(value = "userid", required = false) Integer userIds[]) throws Exception{
		List users = null;
		if (userIds == null || userIds.length == 0)
			users = userService.listUsers();
		else
			users = userService.listUsers(null, null, userIds);
		users = clearPasswords(users);
		UserList list = new UserList(users);
		return new JSONObject(list).toString();
	}
	private List<User> clearPasswords(List<User> users){
		if(users == null)
			return null;
		for(User u : users){
			u.setPassword("");
		}
		return users;
	}
	private List<User> generateDisplayText(List<User> users){
		if(users == null)
			return null;
		for(User u : users){
			String authType = u.getAuthenticatorType();
			String authenticatorType = "";
			if (StringUtils.isNotEmpty(authType) && authType.indexOf(".") > 0){
				authenticatorType = authType.substring(authType.lastIndexOf(".") + 1);
			}
			u.setAuthenticatorType(authenticatorType);
		}
		return users;
	}

	//private helper functions
	private boolean containsAllSuperAdmins(Integer [] userIds){
		List<User> superadmins = userService.getSuperAdmins();
		Iterator<User> i = superadmins.iterator();
		while (i.hasNext()){
			User u = i.next();
			for (int j = 0; j < userIds.length; j++){
				if (userIds[j].intValue() == u.getId().intValue()){
					i.remove();
					break;
				}
			}
		}
		if (superadmins.isEmpty())
			return true;
		else
			return false;
	}
	// below are for spring injection
	@Autowired
	public void setUserService(UserService userService) {
		this.userService = userService;
	}
	@Autowired
	public void setCredentialService(CredentialService credentialService) {
		this.credentialService = credentialService;
	}

    @Override
    public void setMessageSource(MessageSource messageSource) {
        this.messageSource = messageSource;
    }
}
