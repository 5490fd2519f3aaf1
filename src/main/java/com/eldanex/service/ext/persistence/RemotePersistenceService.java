/*
 * Client-side counterpart of LocalPersistenceService. Each query builds a new protocol object for
 * the stored user and device ids, sends it, and parses the COUNT entry of the reply. Failures of
 * any kind are logged and reported as 0, including a reply with a missing or non-numeric count.
 */
package com.eldanex.service.ext.persistence;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.service.IMessage;

import java.util.logging.Level;

public final class RemotePersistenceService implements IPersistenceService {

	private String userId;
	private String deviceId;
	private IService service;
	
	public RemotePersistenceService(String userId, String deviceId, IService service) {
		this.userId = userId;
		this.deviceId = deviceId;
		this.service = service;
	}

	public final long getSize() {
		long size = 0;
		try {
			SizeProtocol sizeProtocol = new SizeProtocol(userId, deviceId, service);
			sizeProtocol.sendRequest();
			// Long.parseLong throws on a missing or non-numeric COUNT; the catch then logs it and
			// the method returns 0.
			size = Long.parseLong(sizeProtocol.getResponseData(IMessage.COUNT));
		} catch (Exception ex) {
			LogService.log("Unable to get size, error: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}
		return size;
	}
	
	public final int getRecordsCount(String recordKey) {
		int size = 0;
		try {
			RecordsCountProtocol countProtocol = new RecordsCountProtocol(userId, deviceId, service);
			// The key travels under IMessage.CONTENT, the same entry that
			// RecordsCountProtocol.handleRequest reads back.
			countProtocol.setRequestData(IMessage.CONTENT, recordKey);
			countProtocol.sendRequest();
			size = Integer.parseInt(countProtocol.getResponseData(IMessage.COUNT));
		} catch (Exception ex) {
			LogService.log("Unable to get records count, error: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}
		return size;
	}
}
