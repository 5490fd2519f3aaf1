/*
 * Fetches preferences from the receiving side. The requester loads key/default pairs into the
 * request data. The handler resolves the whole request map through LocalPreferencesService and
 * copies the values it finds into the response.
 */
package com.eldanex.service.ext.preferences;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.Map;
import java.util.logging.Level;

public final class PreferencesGetProtocol extends AProtocol {

	protected final String getRequestTopic() { return "3114.1"; }
	protected final String getResponseTopic() { return "3114.2"; }
	protected final void handleResponse() {}

	
	public PreferencesGetProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}
	
	public PreferencesGetProtocol(IService service) {
		super(service);
	}

	/**
	 * The receiving side answers with the stored value for the key, or with the default sent here
	 * if the key is unset.
	 */
	public final String getPreference(String key, String defaultValue) throws Exception {
		this.setRequestData(key, defaultValue);
		sendRequest();
		return this.responseData.get(key);
	}

	/**
	 * The map returned is the protocol's own response data, not a copy.
	 */
	public final Map<String, String> getPreferences(Map<String, String> values) throws Exception {
		requestData.putAll(values);
		sendRequest();
		return responseData;
	}
	
	/**
	 * No error status is set on failure; keys that could not be read are simply absent from the
	 * reply.
	 */
	protected final void handleRequest() {
		try {
			LocalPreferencesService localService =  new LocalPreferencesService(service);
			responseData.putAll(localService.get(requestData));
		} catch (Exception exception) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
		} finally {
			try {
				this.sendResponse();
			} catch (Exception exception) {
			}
		}
	}
}
