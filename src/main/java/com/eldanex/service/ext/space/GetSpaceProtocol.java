/*
 * Fetches a whole space, optionally with its files, across the protocol layer. fetchSpace sends
 * the space id and an INCLUDEFILES flag, then parses the /content part of the response into a
 * Space. On the receiving side, handleRequest reads the same two keys, asks the space service for
 * the space as XML and sends that string as the reply.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.Space;
import com.eldanex.base.xml.XMLObject;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class GetSpaceProtocol extends AProtocol {

	public GetSpaceProtocol(IService engine) {
		super(engine);
	}
	public GetSpaceProtocol(String userId, String deviceId, IService engine) {
		super(userId, deviceId, engine);
	}

	public final Space fetchSpace(String spaceId, boolean includeFiles) throws ProtocolException {
		try {
			this.setRequestData(ISpace.SPACEID, spaceId);
			this.setRequestData("INCLUDEFILES", Boolean.toString(includeFiles));
			this.sendRequest();
			// Relies on the reply carrying the space XML under /content.
			return new Space(new XMLObject(this.response.toString("/content")));
		} catch (Exception e) {
			// Every failure, including a parse error, is rethrown as a ProtocolException that
			// carries this caller's user, device and topic.
			throw new ProtocolException(userId, deviceId, this.topic,
					"Failed to get space because " + e.getMessage(), e);
		}
	}

	@Override
	protected final void handleRequest() {
		try {
			String spaceId = this.requestData.get(ISpace.SPACEID);
			boolean includeFiles = false;
			try {
				// Boolean.parseBoolean gives false for null or for any text other than "true"
				// (ignoring case), so a missing flag means no files.
				includeFiles = Boolean.parseBoolean(this.requestData.get("INCLUDEFILES"));
			} catch (Exception e) {}
			String resp = service.getSpaceService().getSpaceAsXML(spaceId, includeFiles);
			this.sendResponse(resp);
		} catch (Exception ex) {
			LogService.log("!EXPN. REQT:" + this.getRequestTopic() + ", REST:" + this.getResponseTopic() +
					", err:" + ex.getMessage() + "\n>" + this.requestData, Level.SEVERE);
			ex.printStackTrace();
			// On error the reply carries status 500 and the exception message instead of the space
			// XML.
			this.setStatus("500", ex.getMessage());
			this.sendResponse();
		}
	}

	@Override
	protected final void handleResponse() {}
	@Override
	protected final String getRequestTopic() {
		return "3155.1";
	}
	@Override
	protected final String getResponseTopic() {
		return "3155.2";
	}
}
