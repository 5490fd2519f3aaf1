/*
 * Request/response pair that asks the receiving side for its persistence size; the request carries
 * no data. The handler takes the size from LocalPersistenceService and replies with it as decimal
 * text under IMessage.COUNT.
 */
package com.eldanex.service.ext.persistence;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.service.IMessage;

import java.util.logging.Level;

public final class SizeProtocol extends AProtocol {

	protected final String getRequestTopic() {
		return "3083.1";
	}
	
	protected final String getResponseTopic() {
		return "3083.2";
	}
	
	protected final void handleResponse() {}

	
	public SizeProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}
	
	public SizeProtocol(IService service) {
		super(service);
	}
	
	/**
	 * sendResponse runs in finally, so a reply is sent even if the size step fails. That reply
	 * lacks COUNT, and RemotePersistenceService then turns the failed parse into 0.
	 */
	protected final void handleRequest() {
		try {
			IPersistenceService localPersistence = new LocalPersistenceService(service);
			long len = localPersistence.getSize();
			setResponseData(IMessage.COUNT, String.valueOf(len));
		} catch (Exception exception) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
		} finally {
			try {
				sendResponse();
			} catch (Exception exception) {
			}
		}
	}
}
