/*
 * Serves a list request by reading the chosen local white or black list and returning each entry
 * under its own numbered key; collectEntries turns that reply back into a list on the requesting
 * side.
 */
package com.eldanex.service.ext.security;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class GetEntriesProtocol extends AProtocol {

	public GetEntriesProtocol(IService service) {
		super(service);
	}

	public GetEntriesProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected void handleRequest() {
		try {
			boolean isWhitelist = Boolean.parseBoolean(requestData.get(ISecurityService.ISWHITELIST));
			List<String> entries = new FileSecurityService().getSecurityEntries(isWhitelist);
			// Keys are ENTRY followed by the index, e.g. ENTRY0, ENTRY1; if reading fails, the
			// response still goes out with no entries.
			for (int i = 0; i < entries.size(); i++)
				responseData.put(ISecurityService.ENTRY + i, entries.get(i));
		} catch (Exception ex) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
					+ ex.getMessage(), Level.SEVERE);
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
		return "3170.1";
	}

	@Override
	protected String getResponseTopic() {
		return "3170.2";
	}

	public List<String> collectEntries() throws Exception {
		// Takes every value in responseData whatever its key, in the map's iteration order, so it
		// depends on sendRequest having filled responseData.
		List<String> entries = new LinkedList<String>();
		for (Map.Entry<?, ?> e : responseData.entrySet())
			entries.add(e.getValue().toString());
		return entries;
	}
}
