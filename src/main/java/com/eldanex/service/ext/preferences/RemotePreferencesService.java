/*
 * Implements the preference contract remotely. Every call builds a fresh get or set protocol for
 * the stored user and device ids and sends it, so no state is kept between calls. Nothing is
 * caught here: any exception from the protocols reaches the caller.
 */
package com.eldanex.service.ext.preferences;

import com.eldanex.core.service.IService;

import java.util.Map;

public final class RemotePreferencesService implements IPreferencesService {

	private String userId;
	private String deviceId;
	private IService service;
	
	public RemotePreferencesService(String userId, String deviceId, IService service) {
		this.userId = userId;
		this.deviceId = deviceId;
		this.service = service;
	}

	public final String get(String key, String defaultValue) throws Exception {
		PreferencesGetProtocol getProtocol = new PreferencesGetProtocol(userId, deviceId, service);
		return getProtocol.getPreference(key, defaultValue);
	}

	public final Map<String,String> get(Map<String, String> values) throws Exception {
		PreferencesGetProtocol getProtocol = new PreferencesGetProtocol(userId, deviceId, service);
		return getProtocol.getPreferences(values);
	}
	
	public final void set(String key, String value) throws Exception {
		PreferencesSetProtocol setProtocol = new PreferencesSetProtocol(userId, deviceId, service);
		// A single write goes straight into the request data, giving the same one-entry map that
		// setPreferences would build.
		setProtocol.setRequestData(key, value);
		setProtocol.sendRequest();
	}
	
	public final void set(Map<String, String> values) throws Exception {
		PreferencesSetProtocol setProtocol = new PreferencesSetProtocol(userId, deviceId, service);
		setProtocol.setPreferences(values);
	}
}
