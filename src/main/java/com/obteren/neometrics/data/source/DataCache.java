/*
 * Keeps organization units and per-report tag types in memory for the repository; construction and
 * clear both run init, which leaves units null and the tag map empty.
 */
package com.obteren.neometrics.data.source;

import com.obteren.neometrics.data.OrganizationUnit;
import com.obteren.neometrics.data.TagType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache for organization units and report tag types loaded from the server.
 */
class DataCache {

	private List<OrganizationUnit> organizationUnits;
	private Map<Integer, List<TagType>> tagTypes;

	DataCache() {
		init();
	}

	List<OrganizationUnit> getOrganizationUnits() {
		return organizationUnits;
	}

	void setOrganizationUnits(List<OrganizationUnit> organizationUnits) {
		this.organizationUnits = organizationUnits;
	}

	/**
	 * Returns null for a report id never added, which the repository reads as a cache miss.
	 */
	List<TagType> getTagTypes(Integer reportId) {
		return tagTypes.get(reportId);
	}

	void addTagTypes(Integer reportId, List<TagType> tagTypes) {
		this.tagTypes.put(reportId, tagTypes);
	}

	void clear() {
		init();
	}

	private void init() {
		this.organizationUnits = null;
		this.tagTypes = new HashMap<>();
	}
}
