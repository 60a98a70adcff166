/*
 * How MfaClient authenticates API calls; it copies the value for each server from serverModes.
 */
package de.daldazo.mobile.mfa.service;

public enum SessionMode {
	NONE,
	WAR,	// iv-user header
	LIVE	// SessionCookie
}
