/*
 * Implements ICompressionService by turning each call into a one-shot protocol exchange: a fresh
 * protocol is built with the stored target IDs and service, request keys are filled in, the
 * request is sent and one response field is parsed. The month queries share one request shape of
 * MONTH, YEAR and optional USERID and DEVICEID. Each numeric getter catches any exception, logs it
 * and returns zero, so callers see a failure as a zero result. setCostPerMB sends without waiting
 * and reads no reply, and getByMonth hands off to CompressionLogProtocol.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class CompressionService implements ICompressionService {
/**
 * Shared service handed to every protocol this class builds.
 */
private IService service;
/**
 * Passed as the first two constructor arguments of each protocol; the userId and deviceId method
 * parameters are separate, optional values placed in the request data.
 */
private String targetUserId, targetDeviceId;

public CompressionService(final String targetUserId, final String targetDeviceId, IService service) {
	this.targetUserId = targetUserId;
	this.targetDeviceId = targetDeviceId;
	this.service = service;
}

/**
 * @see	ICompressionService
 */
@Override
public final List<Map<String,String>> getByMonth(final int month, final int year, final String userId, final String deviceId, final int page) {
	// CompressionLogProtocol already catches its own failures, so this returns an empty list
	// rather than throwing.
	return new CompressionLogProtocol(this.targetUserId, this.targetDeviceId, this.service).getCompressionLogs(month, year, userId, deviceId, page);
}

/**
 * @see	ICompressionService
 */
@Override
public final double getTotalSize(final int month, final int year, final String userId, final String deviceId) {
	try {
		// A new protocol per call keeps request data from earlier calls from carrying over.
		final MonthlyUsageProtocol protocol = new MonthlyUsageProtocol(this.targetUserId, this.targetDeviceId, this.service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		
		// Null filters are omitted, so the request carries only month and year.
		if(userId != null) protocol.setRequestData(IUser.USERID, userId);
		if(deviceId != null) protocol.setRequestData(IUser.DEVICEID, deviceId);
		
		protocol.sendRequest();
		// A missing or non-numeric SIZE field makes parseDouble throw, which the catch turns into
		// 0.0.
		return Double.parseDouble(protocol.getResponseData(IFile.SIZE));
	}catch(Exception e) {
		LogService.log("Unable to get total size, error: " + e.getMessage(), Level.SEVERE);
	}
	return 0.0;
}

/**
 * @see	ICompressionService
 */
@Override
public final double getTotalCompressedSize(final int month, final int year, final String userId, final String deviceId) {
	try {
		final TotalCompressedSizeProtocol protocol = new TotalCompressedSizeProtocol(this.targetUserId, this.targetDeviceId, this.service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) protocol.setRequestData(IUser.USERID, userId);
		if(deviceId != null) protocol.setRequestData(IUser.DEVICEID, deviceId);
		
		protocol.sendRequest();
		// Same SIZE key as getTotalSize, but answered through TotalCompressedSizeProtocol.
		return Double.parseDouble(protocol.getResponseData(IFile.SIZE));
	}catch(Exception e) {
		LogService.log("Unable to get total compressed size, error: " + e.getMessage(), Level.SEVERE);
	}
	return 0.0;
}

/**
 * @see	ICompressionService
 */
@Override
public final double getCompressionPercentage(final int month, final int year, final String userId, final String deviceId) {
	try {
		final CompressionPercentageProtocol protocol = new CompressionPercentageProtocol(this.targetUserId, this.targetDeviceId, this.service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) protocol.setRequestData(IUser.USERID, userId);
		if(deviceId != null) protocol.setRequestData(IUser.DEVICEID, deviceId);
		
		protocol.sendRequest();
		// The AMOUNT field is parsed as a double, e.g. "37.5" gives 37.5.
		return Double.parseDouble(protocol.getResponseData("AMOUNT"));
	}catch(Exception e) {
		LogService.log("Unable to get compression percentage, error: " + e.getMessage(), Level.SEVERE);
	}
	return 0.0;
}

/**
 * @see	ICompressionService
 */
@Override
public final void setCostPerMB(final double cost) {
	try {
		final SetCostPerMBProtocol protocol = new SetCostPerMBProtocol(this.targetUserId, this.targetDeviceId, this.service);
		// The key is the enum constant's name, the same key getCostPerMB reads back from its
		// response.
		protocol.setRequestData(ICompressionService.PROPS.COMPRESSION_COSTPERMB.name(), Double.toString(cost));
				
		// Returns without waiting for a reply; only exceptions thrown while building or sending
		// reach the catch, which logs at WARNING.
		protocol.sendRequestNonBlocking();		
	}catch(Exception e) {
		LogService.log("Unable to set cost per MB, error: " + e.getMessage(), Level.WARNING);
	}	
}

/**
 * @see	ICompressionService
 */
@Override
public final double getCostPerMB() {
	try {
		// No month or filters: this request carries no data of its own.
		final CostPerMBProtocol protocol = new CostPerMBProtocol(this.targetUserId, this.targetDeviceId, this.service);
		protocol.sendRequest();
		return Double.parseDouble(protocol.getResponseData(ICompressionService.PROPS.COMPRESSION_COSTPERMB.name()));
	}catch(Exception e) {
		LogService.log("Unable to get cost per MB, error: " + e.getMessage(), Level.SEVERE);
	}
	return 0.0;
}

/**
 * @see	ICompressionService
 */
@Override
public final double getAmountSaved(final int month, final int year, final String userId, final String deviceId) {
	try {
		final AmountSavedProtocol protocol = new AmountSavedProtocol(this.targetUserId, this.targetDeviceId, this.service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) protocol.setRequestData(IUser.USERID, userId);
		if(deviceId != null) protocol.setRequestData(IUser.DEVICEID, deviceId);
		
		protocol.sendRequest();
		// Failures here are logged at WARNING rather than SEVERE, but still return 0.0.
		return Double.parseDouble(protocol.getResponseData("AMOUNT"));
	} catch(Exception e) {
		LogService.log("Unable to get amount saved, error: " + e.getMessage(), Level.WARNING);
	}
	return 0.0;    	
}

/**
 * @see	ICompressionService
 */
@Override
public final long getDataSaved(final int month, final int year, final String userId, final String deviceId) {
	try {
		final DataSavedProtocol protocol = new DataSavedProtocol(this.targetUserId, this.targetDeviceId, this.service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) protocol.setRequestData(IUser.USERID, userId);
		if(deviceId != null) protocol.setRequestData(IUser.DEVICEID, deviceId);
		
		protocol.sendRequest();
		// DATA is parsed as a long, so a fractional value such as "12.5" throws and yields 0.
		return Long.parseLong(protocol.getResponseData("DATA"));
	}catch(Exception e) {
		LogService.log("Unable to get data saved, error: " + e.getMessage(), Level.SEVERE);
	}
	return 0;	
}

/**
 * @see	ICompressionService
 */
@Override
public final double getTotalAmountSpent(final int month, final int year, final String userId, final String deviceId) {
	try {
		final TotalAmountSpentProtocol protocol = new TotalAmountSpentProtocol(this.targetUserId, this.targetDeviceId, this.service);
		protocol.setRequestData("MONTH", Integer.toString(month));
		protocol.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) protocol.setRequestData(IUser.USERID, userId);
		if(deviceId != null) protocol.setRequestData(IUser.DEVICEID, deviceId);
		
		protocol.sendRequest();
		// Reads the same AMOUNT key as the percentage and amount-saved queries.
		return Double.parseDouble(protocol.getResponseData("AMOUNT"));
	} catch(Exception e) {
		LogService.log("Unable to get amount spent, error: " + e.getMessage(), Level.SEVERE);
	}
	return 0.0;    	
}
}
