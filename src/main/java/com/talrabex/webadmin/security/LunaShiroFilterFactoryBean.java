/*
 * Lets Spring's Shiro factory build its filter, then returns a new anonymous filter that copies
 * that filter's security manager and chain resolver and differs only in its request wrapper.
 */
package com.talrabex.webadmin.security;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.apache.shiro.web.servlet.AbstractShiroFilter;

/**
 * Builds the Shiro filter of the program, which wraps each request in a
 * RebindableShiroHttpServletRequest.
 */
public class LunaShiroFilterFactoryBean extends ShiroFilterFactoryBean {

	@Override
	protected AbstractShiroFilter createInstance() throws Exception {
		final AbstractShiroFilter configured = super.createInstance();
		return new AbstractShiroFilter() {
			{
				// The instance initializer runs during construction, so the copy is fully
				// configured before any request reaches it.
				setSecurityManager(configured.getSecurityManager());
				setFilterChainResolver(configured.getFilterChainResolver());
			}

			@Override
			protected ServletRequest wrapServletRequest(HttpServletRequest orig) {
				return new RebindableShiroHttpServletRequest(orig, getServletContext(), isHttpSessions());
			}
		};
	}
}
