package com.talrabex.webadmin.control;

import com.talrabex.webadmin.domain.FormFieldProperties;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.permission.PermissionManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.IncorrectCredentialsException;
import org.apache.shiro.authc.UnknownAccountException;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.web.util.SavedRequest;
import org.apache.shiro.web.util.WebUtils;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.mvc.SimpleFormController;

/**
 * Login Controller
 */
@Controller
public class LoginController extends SimpleFormController implements
		MessageSourceAware {

	protected final Log logger = LogFactory.getLog(getClass());
	private MessageSource messageSource;

	private FormFieldProperties[] getFormProperties() {
		// Each label and its input are separate entries: a label-only entry with an empty type,
		// then the input with an empty label.
		FormFieldProperties[] ffp = {

				new FormFieldProperties("", "username", messageSource
						.getMessage("form.field.login.username", null,
								Locale.getDefault()), "", "false"),
				new FormFieldProperties("username", "username", "", "text",
						"false"),

				new FormFieldProperties("", "password", messageSource
						.getMessage("form.field.login.password", null,
								Locale.getDefault()), "", "false"),
				new FormFieldProperties("password", "password", "", "password",
						"false") };

		return ffp;
	}

	@Override
	protected Object formBackingObject(HttpServletRequest request)
			throws Exception {
		return new Object();
	}

	protected Map<String, Object> referenceData(HttpServletRequest request)
			throws Exception {
		return new HashMap<>();
	}

	@RequestMapping(value = "/login.htm", method = RequestMethod.GET)
	public ModelAndView processRequest() {
		String url = "login";
		Map<String, Object> map = new HashMap<>();

		ModelAndView mv = new ModelAndView(url, "map", map);
		mv.addObject("formFields", this.getFormProperties());
		return mv;
	}

	@RequestMapping(value = "/login.htm", method = RequestMethod.POST)
	public ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command) throws Exception {
		// the user has submitted their login information, setup to lookup the
		// user

		String url = "login";
		String username = request.getParameter("username");
		String password = request.getParameter("password");
		String autoLogin = request.getParameter("autoLogin");
		logger.debug("username = " + username);

		// a credential to try
		IpAddressUsernamePasswordToken token = new IpAddressUsernamePasswordToken(
				username, password);
		// Attaches the client's remote address to the credential token before login.
		token.setIpAddress(request.getRemoteAddr());

		// Get the current subject
		Subject subject = SecurityUtils.getSubject();
		try {
			// Give our subject (read: user) the credential token and try to login
			subject.login(token);
			
			boolean isAuthenticated = subject.isAuthenticated();
			
			// Being authenticated is not enough. A user without the administrator permission gets
			// the login view with the webAdminAccessDenied flag. This return happens inside the
			// try, so the finally block still clears the token.
			if(isAuthenticated && !subject.isPermitted(PermissionManager.getLunaAdministrator())) {
				ModelAndView mv = new ModelAndView("login");
				mv.addObject("webAdminAccessDenied", true);
				return mv;
			}
			
			// they have been successfully authenticated
			// store their username in the session object
			request.getSession().setAttribute("USERNAME", username);
		} catch (UnknownAccountException ex) {
			request.setAttribute("error", ex.getMessage());
		} catch (IncorrectCredentialsException ex) {
			request.setAttribute("error", ex.getMessage());
		} catch (Exception ex) {
			request.setAttribute("error", "Login invalid");
			ex.printStackTrace();
		} finally {
			// Runs on every path, including the early return for non-administrators, so the
			// credentials are always wiped from the token.
			token.clear();
		}

		// Every caught login failure ends up here with the subject still unauthenticated. The
		// login view is returned with status 401 and the "error" request attribute set above.
		if (!subject.isAuthenticated()) {
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			ModelAndView mv = new ModelAndView("login");
			return mv;
		}

		// attempt at getting the return url the user was trying
		// to access before having to log in
		SavedRequest savedRequest = WebUtils.getAndClearSavedRequest(request);
		String requestUrl = "";
		if (savedRequest == null) {
			requestUrl = "users";
		} else {
			requestUrl = savedRequest.getRequestUrl();
		}

		// When autoLogin is "true" in any case, the target is rendered as a view name instead of
		// redirected to. Returning null after sendRedirect tells Spring the response is already
		// complete.
		if (autoLogin != null && autoLogin.equalsIgnoreCase("true")) {
			return new ModelAndView(requestUrl);
		} else {
			response.sendRedirect(requestUrl);
			return null;
		}
	}

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
