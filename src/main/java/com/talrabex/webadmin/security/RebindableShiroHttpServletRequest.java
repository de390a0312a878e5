package com.talrabex.webadmin.security;

import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.web.servlet.ShiroHttpServletRequest;

/**
 * Shiro's request wrapper, which keeps the session it handed out. After a login the subject may
 * hold another session; rebindAfterLogin makes the request hand out the subject's session again.
 */
public class RebindableShiroHttpServletRequest extends ShiroHttpServletRequest {

	public RebindableShiroHttpServletRequest(HttpServletRequest wrapped, ServletContext servletContext,
			boolean httpSessions) {
		super(wrapped, servletContext, httpSessions);
	}

	/**
	 * Drops the session kept by the wrapper under the given request, if there is one.
	 */
	public static void rebindAfterLogin(ServletRequest request) {
		while (request instanceof ServletRequestWrapper) {
			if (request instanceof RebindableShiroHttpServletRequest) {
				((RebindableShiroHttpServletRequest) request).session = null;
				return;
			}
			request = ((ServletRequestWrapper) request).getRequest();
		}
	}
}
