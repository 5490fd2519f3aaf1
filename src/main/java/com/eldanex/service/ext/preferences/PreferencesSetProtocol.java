/*
 * Pushes preference writes to the receiving side, which stores every request entry through
 * LocalPreferencesService and then replies. A failed write comes back as status 500 with the
 * exception message.
 */
package com.eldanex.service.ext.preferences;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.Map;
import java.util.logging.Level;

public final class PreferencesSetProtocol extends AProtocol {

	protected final String getRequestTopic() { return "3116.1"; }
	protected final String getResponseTopic() { return "3116.2"; }
	protected final void handleResponse() {}
	
	public PreferencesSetProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}
	
	public PreferencesSetProtocol(IService service) {
		super(service);
	}
	
	public final void setPreferences(Map<String, String> values) throws Exception {
		this.requestData.putAll(values);
		this.sendRequest();
	}

	/**
	 * LocalPreferencesService.set writes the remaining keys before rethrowing, so a 500 reply can
	 * still mean that some entries were saved.
	 */
	protected final void handleRequest() {
		try {
			LocalPreferencesService localService =  new LocalPreferencesService(service);
			localService.set(requestData);
		} catch (Exception exception) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
			setStatus("500", exception.getMessage());
		} finally {
			// The reply is sent in finally so it goes out on both the success and the failure
			// path; errors while sending are dropped.
			try {
				this.sendResponse();
			} catch (Exception exception) {}
		}
	}
}
