package com.eldanex.service.ext.persistence;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.service.IMessage;

import java.util.logging.Level;

public final class RemotePersistenceService implements IPersistenceService {

	private String requestTopic;
	private String responseTopic;
	private IService service;
	
	public RemotePersistenceService(String requestTopic, String responseTopic, IService service) {
		this.requestTopic = requestTopic;
		this.responseTopic = responseTopic;
		this.service = service;
	}

	public final long getSize() {
		long size = 0;
		try {
			SizeProtocol sizeProtocol = new SizeProtocol(requestTopic, responseTopic, service);
			sizeProtocol.sendRequest();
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
			RecordsCountProtocol countProtocol = new RecordsCountProtocol(requestTopic, responseTopic, service);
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
