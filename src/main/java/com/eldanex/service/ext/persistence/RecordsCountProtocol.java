/*
 * Request/response pair that asks the receiving side for the record count of one key. The
 * requester puts the key under IMessage.CONTENT. The handler counts it through
 * LocalPersistenceService and replies with the count as text under IMessage.COUNT.
 */
package com.eldanex.service.ext.persistence;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.service.IMessage;

import java.util.logging.Level;

public final class RecordsCountProtocol extends AProtocol {

	protected final String getRequestTopic() {
		return "3085.1";
	}
	
	protected final String getResponseTopic() {
		return "3085.2";
	}
	
	protected final void handleResponse() {}

	
	public RecordsCountProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}
	
	public RecordsCountProtocol(IService service) {
		super(service);
	}
	
	/**
	 * sendResponse runs in finally, so a reply goes out whether or not counting succeeds. After a
	 * failure the reply has no COUNT entry, and errors from sending itself are dropped.
	 */
	protected final void handleRequest() {
		try {
			String content = getRequestData(IMessage.CONTENT);
			IPersistenceService localPersistence = new LocalPersistenceService(service);
			int len = localPersistence.getRecordsCount(content);
			// The count goes out as decimal text, e.g. 42 becomes "42". RemotePersistenceService
			// parses it back with Integer.parseInt.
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
