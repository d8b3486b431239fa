/*
 * Stand-in for the Crashlytics crash reporting service, which no registry here serves and which is
 * not rebuilt. It takes the two calls the app makes to tag crash reports with the user, and sends
 * nothing anywhere.
 */
package com.crashlytics.android;

/**
 * Both calls do nothing here, unlike Crashlytics, which attaches the identifier and name to crash
 * reports.
 */
public class Crashlytics {

	public static void setUserIdentifier(String identifier) {
	}

	public static void setUserName(String name) {
	}
}
