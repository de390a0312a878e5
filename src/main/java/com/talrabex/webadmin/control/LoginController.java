/*
 * Renders and processes the web-admin login form on /login.htm. A GET returns the login view with
 * field descriptions and forbids framing. A POST logs the current Shiro subject in with the posted
 * credentials and client address, then puts the username and user object in the session through
 * SessionManager. It turns away subjects without the administrator permission. A success ends in
 * either a view or an absolute redirect built by createRedirectBase, while a failed login leaves
 * an error request attribute and answers 401 with the login view.
 */
package com.talrabex.webadmin.control;

import com.talrabex.webadmin.SessionManager;
import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.security.RebindableShiroHttpServletRequest;
import com.selmevia.insight.core.domain.User;
import com.selmevia.security.IpAddressUsernamePasswordToken;
import com.selmevia.security.mgt.LunaWebSecurityManager;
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

@Controller
public class LoginController  implements MessageSourceAware {
	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * Spring sets this through MessageSourceAware. getFormProperties reads it, so it must be set
	 * before any GET is served.
	 */
	private MessageSource messageSource;

	/**
	 * Entries alternate between a label and its input: text type for the username and password
	 * type for the password. Label text comes from the message source in the JVM default locale,
	 * not the request's.
	 */
	private FormFieldProperties[] getFormProperties() {
		FormFieldProperties ffp[] = {
				new FormFieldProperties("", "username", messageSource.getMessage(
						"form.field.login.username", null, Locale.getDefault()), "", "false"),
				new FormFieldProperties("username", "username", "", "text", "false"),
				new FormFieldProperties("", "password", messageSource.getMessage(
						"form.field.login.password", null, Locale.getDefault()), "", "false"),
				new FormFieldProperties("password", "password", "", "password", "false"), };
		return ffp;
	}

	@SuppressWarnings("unused")
	protected Object formBackingObject(HttpServletRequest request) throws Exception {
		Object loginCommand = new Object();
		return loginCommand;
	}

	@SuppressWarnings("unused")
	protected Map<String, Object> referenceData(HttpServletRequest request)
			throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		return map;
	}

	@RequestMapping(value = "/login.htm", method = RequestMethod.GET)
	public ModelAndView processRequest(HttpServletRequest request, HttpServletResponse response) {
		String url = "login";
		Map<String, Object> map = new HashMap<String, Object>();
		ModelAndView mv = new ModelAndView(url, "map", map);
		mv.addObject("formFields", getFormProperties());
		// X-Frame-Options DENY tells browsers not to show the login page inside any frame.
		response.setHeader("X-Frame-Options", "DENY");
		return mv;
	}

	@RequestMapping(value = "/login.htm", method = RequestMethod.POST)
	public ModelAndView onSubmit(HttpServletRequest request,
			HttpServletResponse response, Object command) throws Exception {
		String url = "login";

		String username = request.getParameter("username");
		String password = request.getParameter("password");
		String autoLogin = request.getParameter("autoLogin");
		logger.debug("username = " + username);
		IpAddressUsernamePasswordToken token = new IpAddressUsernamePasswordToken(username, password);
		token.setIpAddress(request.getRemoteAddr());
		Subject subject = SecurityUtils.getSubject();
		try {
			subject.login(token);
			RebindableShiroHttpServletRequest.rebindAfterLogin(request);
			boolean isAuthenticated = subject.isAuthenticated();
			if (isAuthenticated) {
				// The cast assumes the configured security manager is a LunaWebSecurityManager;
				// any other type throws, and the generic catch turns that into the Login invalid
				// error.
				LunaWebSecurityManager manager = (LunaWebSecurityManager) SecurityUtils.getSecurityManager();
				User user = manager.getUser(username);
				SessionManager.setUsername(request, username);
				SessionManager.setAuthenticatedEntity(request, user);
				// A subject lacking the administrator permission gets the login view with
				// webAdminAccessDenied set, and the finally block still clears the token on this
				// return.
				if (!subject.isPermitted(PermissionManager.getLunaAdministrator())) {
					ModelAndView mv =  new ModelAndView("login");
					mv.addObject("webAdminAccessDenied", true);
					return mv;
				}
			}
			request.getSession().setAttribute(
					"USERNAME", username);
		} catch (UnknownAccountException ex) {
			// Unknown-user and wrong-password failures pass the exception's own message to the
			// view; any other failure gets the fixed text below.
			request.setAttribute("error", ex.getMessage());
		} catch (IncorrectCredentialsException ex) {
			request.setAttribute("error", ex.getMessage());
		} catch (Exception ex) {
			request.setAttribute("error", "Login invalid");
			ex.printStackTrace();
		} finally {
			// Runs on every path out of the try, including the early access-denied return.
			token.clear();
		}

		// Reached after any caught failure; the view can show the error request attribute set
		// above.
		if (!subject.isAuthenticated()){
			response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
			 ModelAndView mv =  new ModelAndView("login");
			 return mv;
		}

		// The saved request is read and removed in one step, so it serves at most one post-login
		// redirect.
		SavedRequest savedRequest = WebUtils.getAndClearSavedRequest(request);
		String requestUrl = "";
		// For example, with no saved request, autoLogin=TRUE picks users and a missing autoLogin
		// picks /webadmin/credential. A saved request wins over both.
		if (savedRequest == null) {
			if (autoLogin != null && autoLogin.equalsIgnoreCase("true")) {
				requestUrl = "users";
			} else {
				requestUrl = "/webadmin/credential";
			}
		} else {
			requestUrl = savedRequest.getRequestUrl();
		}

		// autoLogin matches "true" case-insensitively. With no saved request, requestUrl is then
		// used as a view name. Otherwise it is a path that is redirected to, and returning null
		// tells Spring the response is already handled.
		if (autoLogin != null && autoLogin.equalsIgnoreCase("true") && savedRequest == null) {
			ModelAndView mv = new ModelAndView(requestUrl);
			return mv;
		} else {
			response.sendRedirect(createRedirectBase(request, response, requestUrl, request.isSecure()));
			return null;
		}
	}


	/**
	 * Create an absolute redirect URL from the server name and the given path
	 * @param sslEnabled  - true if ssl is enabled.
	 */
	public static String createRedirectBase(HttpServletRequest request, HttpServletResponse response, String redirectUrl, boolean sslEnabled) {
		StringBuilder returnUrl = new StringBuilder();
		if (sslEnabled) {
			returnUrl.append("https://");
		} else {
			returnUrl.append("http://");
		}
		returnUrl.append(request.getServerName());

		if (!sslEnabled && !request.isSecure() && request.getLocalPort() != 80) {
            returnUrl.append(":").append(request.getLocalPort());
		}

		returnUrl.append(redirectUrl);
		return returnUrl.toString();
	}

	public void setMessageSource(MessageSource messageSource) {
		this.messageSource = messageSource;
	}
}
