/*
 * Shows a form prefilled with a server address, port and maintenance guid read from the
 * application configuration, and on POST asks that server to enter maintenance mode. The POST uses
 * the submitted values, not the stored ones, and saves nothing. Only an authenticated subject with
 * the super-admin role triggers the outbound HTTP GET, and every POST redirects back to the form.
 * Failures of the outbound call are logged and swallowed.
 */
package com.talrabex.webadmin.control;

import com.talrabex.webadmin.domain.ApplicationConfiguration;
import com.talrabex.webadmin.domain.FormFieldProperties;
import com.talrabex.webadmin.service.ApplicationConfigurationService;
import com.selmevia.security.permission.PermissionManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authz.annotation.RequiresRoles;
import org.apache.shiro.subject.Subject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.context.MessageSourceAware;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.servlet.ModelAndView;

@Controller
public class MaintenanceModeController implements MessageSourceAware {
	/**
	 * Spring sets this through the autowired setter, and the GET handler reads every configuration
	 * row from it.
	 */
	private ApplicationConfigurationService applicationConfigurationService = null;
	private static final Logger logger = LoggerFactory.getLogger(MaintenanceModeController.class);
	private static final String VIEW_NAME = "maintenanceMode";

	private MessageSource messageSource;

	@RequestMapping(value = "/maintenancemode", method = RequestMethod.GET)
	public ModelAndView maintenancemode() {
		ModelAndView mv =  new ModelAndView(VIEW_NAME);
		List<ApplicationConfiguration> appConfigs = applicationConfigurationService.listApplicationConfigurations();
		String serverAddress = "";
		String serverPort = "";
		String maintenanceGuid = "";
		// Attribute names match case-insensitively. A missing attribute leaves its value as an
		// empty string, and if several rows match, the last one read wins.
		for(ApplicationConfiguration ap:appConfigs) {
			if(ap.getAttribute().equalsIgnoreCase("lunaServerAddress")) serverAddress = ap.getAttributeValue();
			if(ap.getAttribute().equalsIgnoreCase("lunaServerPort")) serverPort = ap.getAttributeValue();
			if(ap.getAttribute().equalsIgnoreCase("maintenanceGuid")) maintenanceGuid = ap.getAttributeValue();
		}
		mv.addObject("lunaServerAddress",serverAddress);
		mv.addObject("lunaServerPort",serverPort);
		mv.addObject("VIEW_NAME", VIEW_NAME);
		mv.addObject("maintenanceGuid",maintenanceGuid);
		mv.addObject("formFields", getFormProperties());

		return mv;
	}

	/**
	 * The role is checked twice: by this annotation and by an explicit test below that uses the
	 * role name PermissionManager supplies.
	 */
	@RequiresRoles("SuperAdmin")
    @RequestMapping(value="/runmaintenancemode", method=RequestMethod.POST)
	public String runmaintenancemode(@RequestParam(value="lunaServerAddress", required=false, defaultValue="") 	String serverAddress,
									@RequestParam(value="lunaServerPort", required=false, defaultValue="") 		String serverPort,
									@RequestParam(value="maintenanceGuid", required=false, defaultValue="") 	String maintenanceGuid) {

		Subject subject = SecurityUtils.getSubject();
		if (subject.isAuthenticated() && subject.hasRole(PermissionManager.getRoleSuperAdmin())) {
			sendMaintenanceModeRequest(serverAddress,serverPort,maintenanceGuid);
		}
		// Redirecting after the POST means a browser refresh repeats only the GET, not the
		// maintenance request.
		return "redirect:/maintenancemode";
	}

	private FormFieldProperties[] getFormProperties() {
		FormFieldProperties ffp[] = {
				new FormFieldProperties("lunaServerAddress", "lunaServerAddress", messageSource.getMessage(
						"form.field.maintenancemode.lunaServerAddress", null, Locale.getDefault()), "text", "false"),
				new FormFieldProperties("lunaServerPort", "lunaServerPort", messageSource.getMessage(
						"form.field.maintenancemode.lunaServerPort", null, Locale.getDefault()), "text", "false"),
				new FormFieldProperties("maintenanceGuid", "maintenanceGuid", messageSource.getMessage(
						"form.field.maintenancemode.maintenanceGuid", null, Locale.getDefault()), "text", "false")};

		return ffp;
	}

	@Autowired
	public void setApplicationConfigurationService(ApplicationConfigurationService applicationConfigurationService) { this.applicationConfigurationService = applicationConfigurationService; }

	public void setMessageSource(MessageSource messageSource) { this.messageSource = messageSource; }

	private void sendMaintenanceModeRequest(String serverAddress, String serverPort, String maintenanceGuid) {
		// Absent request parameters arrive as empty strings, so in practice this returns, sending
		// nothing, when the port or guid is empty.
		if (serverAddress == null || maintenanceGuid == null || !(serverPort.length() > 0 && maintenanceGuid.length() > 0)) {
			return;
		}
		try{
			String url = "http://" + serverAddress + (StringUtils.isBlank(serverPort) ? "" : ":"+serverPort);
			url += "/luna/servlet?smguid=" + maintenanceGuid;
			URL luna = new URL(url);
			logger.info("Requesting maintenance mode!");
			HttpURLConnection connection = (HttpURLConnection) luna.openConnection();
			// With redirects not followed, a redirect answer is logged with its own status instead
			// of being chased.
			connection.setInstanceFollowRedirects(false);
			try {
				// getResponseCode sends the GET and reads the status line; the response body is
				// never read.
				int status = connection.getResponseCode();
				logger.info("LUNA maintenance response: HTTP {}", status);
			}finally {
				connection.disconnect();
			}

		} catch (Exception e) {
			// Any failure, from a malformed URL to a refused connection, is only logged at info
			// level, and the caller still redirects normally.
			logger.info("Exception in sendRequest():" + e);
		}
	}
}
