package com.talrabex.webadmin.service;

import com.talrabex.webadmin.domain.ApplicationConfiguration;

import java.util.List;

/**
 * Interface for services used to read the stored application settings.
 */
public interface ApplicationConfigurationService {

	public List<ApplicationConfiguration> listApplicationConfigurations();
}
