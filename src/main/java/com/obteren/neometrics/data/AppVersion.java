/*
 * Carries the answer to a version check through getters only; nothing in this class sets its
 * fields, so they only hold what was filled in from outside it.
 */
package com.obteren.neometrics.data;

/**
 * The server's answer to a version check: whether this app version must or should be upgraded,
 * and the latest version.
 */
public class AppVersion {

	private boolean upgradeMust;
	private boolean upgradeRecommended;
	/**
	 * Boxed, so it can be null; unboxing a null one throws NullPointerException.
	 */
	private Integer latestVersionNo;
	private String latestVersionName;


	public boolean isUpgradeMust() {
		return upgradeMust;
	}

	public boolean isUpgradeRecommended() {
		return upgradeRecommended;
	}

	public Integer getLatestVersionNo() {
		return latestVersionNo;
	}

	public String getLatestVersionName() {
		return latestVersionName;
	}
}
