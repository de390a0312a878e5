package com.talrabex.webadmin.service;

import com.talrabex.webadmin.domain.MediaGroup;

import java.util.List;

/**
 * Interface for services used to read the media groups.
 */
public interface MediaGroupService {

	public List<MediaGroup> listMediaGroups();
}
