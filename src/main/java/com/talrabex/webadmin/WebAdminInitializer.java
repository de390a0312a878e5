/*
 * Starts the Spring web admin from the servlet container. The superclass builds the root and
 * dispatcher contexts from the config classes returned here, and onStartup then adds a filter in
 * front of every path that hands each request to the shiroFilter bean.
 */
package com.talrabex.webadmin;

import com.talrabex.webadmin.config.WebAdminAppConfig;
import com.talrabex.webadmin.config.WebAdminMvcConfig;

import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRegistration;

import org.springframework.web.filter.DelegatingFilterProxy;
import org.springframework.web.servlet.support.AbstractAnnotationConfigDispatcherServletInitializer;

/**
 * Starts the web admin: WebAdminAppConfig as the root context, WebAdminMvcConfig for the
 * dispatcher at "/", and the shiroFilter bean in front of every request.
 */
public class WebAdminInitializer extends AbstractAnnotationConfigDispatcherServletInitializer {

	@Override
	public void onStartup(ServletContext servletContext) throws ServletException {
		super.onStartup(servletContext);
		// When the filter starts, the proxy looks up the bean named shiroFilter in the root web
		// application context.
		DelegatingFilterProxy shiroFilter = new DelegatingFilterProxy("shiroFilter");
		// The proxy passes init and destroy on to the target bean, so the bean follows the
		// container's filter lifecycle.
		shiroFilter.setTargetFilterLifecycle(true);
		// The filter is mapped for plain REQUEST dispatches only, so forwards, includes and error
		// dispatches skip it. The false argument places it before any filter mappings declared in
		// the deployment descriptor.
		servletContext.addFilter("shiroFilter", shiroFilter)
				.addMappingForUrlPatterns(EnumSet.of(DispatcherType.REQUEST), false, "/*");
	}

	@Override
	protected Class<?>[] getRootConfigClasses() {
		return new Class<?>[] { WebAdminAppConfig.class };
	}

	@Override
	protected Class<?>[] getServletConfigClasses() {
		return new Class<?>[] { WebAdminMvcConfig.class };
	}

	@Override
	protected String[] getServletMappings() {
		return new String[] { "/" };
	}

	/**
	 * StandardServletMultipartResolver reads the uploads through the servlet's multipart config.
	 */
	@Override
	protected void customizeRegistration(ServletRegistration.Dynamic registration) {
		// An empty location uses the container's default temporary directory, and this constructor
		// sets no size limits.
		registration.setMultipartConfig(new MultipartConfigElement(""));
	}
}
