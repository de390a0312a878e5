/*
 * Stores the signed-in user's name and authenticated object as attributes of the current HTTP
 * session, under the two key constants, creating the session if none exists yet.
 */
package com.talrabex.webadmin;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the signed-in user in the HTTP session.
 */
public class SessionManager {

	public static final String USERNAME = "username";
	public static final String AUTHENTICATED_ENTITY = "authenticatedEntity";

	public static void setUsername(HttpServletRequest request, String username) {
		request.getSession().setAttribute(USERNAME, username);
	}

	public static void setAuthenticatedEntity(HttpServletRequest request, Object entity) {
		request.getSession().setAttribute(AUTHENTICATED_ENTITY, entity);
	}
}
