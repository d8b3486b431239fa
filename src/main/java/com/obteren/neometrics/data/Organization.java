/*
 * Plain mutable holder of an organization's uuid, name and permission strings, which User's
 * permission checks read.
 */
package com.obteren.neometrics.data;

import java.util.Set;

/**
 * An organization the user belongs to, with the permissions the user has in it.
 */
public class Organization {

	private String uuid;
	private String name;
	/**
	 * Null until set; User's permission checks call contains on it, so a null set there throws.
	 */
	private Set<String> permissions;


	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public void setPermissions(Set<String> permissions) {
		this.permissions = permissions;
	}
}
