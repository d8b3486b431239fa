/*
 * Holds the signed-in user and the organization currently chosen, and answers the two permission
 * checks from that organization alone. Built from an email and a password, it carries only those
 * two, and password has no getter.
 */
package com.obteren.neometrics.data;

import java.util.List;

/**
 * The signed-in user. A user made from an email and a password is the login request's body.
 */
public class User {

	private static final String PERMISSION_SUBMIT_DATA = "SUBMIT_DATA";
	private static final String PERMISSION_VIEW_REPORTS = "VIEW_REPORTS";

	private Integer id;
	private String name;
	private String email;
	private String password;
	/**
	 * A primitive boolean, so it reads as false unless set.
	 */
	private boolean mustChangePassword;
	private String authToken;
	private List<Organization> organizations;
	/**
	 * Must be set, with a non-null permission set, before either permission check; both
	 * dereference it and throw NullPointerException otherwise.
	 */
	private Organization currentOrganization;


	public User() {
	}

	public User(String email, String password) {
		this.email = email;
		this.password = password;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public boolean getMustChangePassword() {
		return mustChangePassword;
	}

	public void setMustChangePassword(boolean mustChangePassword) {
		this.mustChangePassword = mustChangePassword;
	}

	public String getAuthToken() {
		return authToken;
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public List<Organization> getOrganizations() {
		return organizations;
	}

	public Organization getCurrentOrganization() {
		return currentOrganization;
	}

	public void setCurrentOrganization(Organization currentOrganization) {
		this.currentOrganization = currentOrganization;
	}

	/**
	 * Exact, case-sensitive membership test in the current organization's set; permissions held in
	 * other organizations of the list do not count.
	 */
	public boolean hasSubmitDataPermission() {
		return currentOrganization.getPermissions().contains(PERMISSION_SUBMIT_DATA);
	}

	public boolean hasViewReportsPermission() {
		return currentOrganization.getPermissions().contains(PERMISSION_VIEW_REPORTS);
	}
}
