/*
 * Handles an add-entry request by reading the entry text and list flag from the request data,
 * appending the entry to the local white or black list file through FileSecurityService, and
 * replying on the paired response topic even when the add fails.
 */
package com.eldanex.service.ext.security;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class AddEntryProtocol extends AProtocol {

	public AddEntryProtocol(IService service) {
		super(service);
	}

	public AddEntryProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected void handleRequest() {
		try {
			String entry = requestData.get(ISecurityService.ENTRY);
			// Boolean.parseBoolean gives false for a missing value or anything other than "true",
			// so such requests target the black list.
			boolean isWhitelist = Boolean.parseBoolean(requestData.get(ISecurityService.ISWHITELIST));
			new FileSecurityService().addSecurityEntry(entry, isWhitelist);
		} catch (Exception ex) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
					+ ex.getMessage(), Level.SEVERE);
			setStatus("500", ex.getMessage());
		} finally {
			try {
				sendResponse();
			} catch (Exception iex) {
			}
		}
	}

	@Override
	protected void handleResponse() {
	}

	@Override
	protected String getRequestTopic() {
		return "3169.1";
	}

	@Override
	protected String getResponseTopic() {
		return "3169.2";
	}

}
