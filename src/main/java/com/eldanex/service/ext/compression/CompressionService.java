package com.eldanex.service.ext.compression;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class CompressionService implements ICompressionService {
private IService service;
private String sessionUser, sessionDevice;

public CompressionService(final String sessionUser, final String sessionDevice, IService service) {
	this.sessionUser = sessionUser;
	this.sessionDevice = sessionDevice;
	this.service = service;
}

/**
 * @see	ICompressionService
 */
@Override
public final List<Map<String,String>> getByMonth(final int month, final int year, final String userId, final String deviceId, final int page) {
	return new CompressionLogProtocol(this.sessionUser, this.sessionDevice, this.service).getCompressionLogs(month, year, userId, deviceId, page);
}

/**
 * @see	ICompressionService
 */
@Override
public final double getTotalSize(final int month, final int year, final String userId, final String deviceId) {
	try {
		final MonthlyUsageProtocol csp = new MonthlyUsageProtocol(this.sessionUser, this.sessionDevice, this.service);
		csp.setRequestData("MONTH", Integer.toString(month));
		csp.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) csp.setRequestData(IUser.USERID, userId);
		if(deviceId != null) csp.setRequestData(IUser.DEVICEID, deviceId);
		
		csp.sendRequest();
		return Double.parseDouble(csp.getResponseData(IFile.SIZE));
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
		final TotalCompressedSizeProtocol csp = new TotalCompressedSizeProtocol(this.sessionUser, this.sessionDevice, this.service);
		csp.setRequestData("MONTH", Integer.toString(month));
		csp.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) csp.setRequestData(IUser.USERID, userId);
		if(deviceId != null) csp.setRequestData(IUser.DEVICEID, deviceId);
		
		csp.sendRequest();
		return Double.parseDouble(csp.getResponseData(IFile.SIZE));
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
		final CompressionPercentageProtocol cpp = new CompressionPercentageProtocol(this.sessionUser, this.sessionDevice, this.service);
		cpp.setRequestData("MONTH", Integer.toString(month));
		cpp.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) cpp.setRequestData(IUser.USERID, userId);
		if(deviceId != null) cpp.setRequestData(IUser.DEVICEID, deviceId);
		
		cpp.sendRequest();
		return Double.parseDouble(cpp.getResponseData("AMOUNT"));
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
		final SetCostPerMBProtocol ctp = new SetCostPerMBProtocol(this.sessionUser, this.sessionDevice, this.service);
		ctp.setRequestData(ICompressionService.PROPS.COMPRESSION_COSTPERMB.name(), Double.toString(cost));
				
		ctp.sendRequestNonBlocking();		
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
		final CostPerMBProtocol clp = new CostPerMBProtocol(this.sessionUser, this.sessionDevice, this.service);
		clp.sendRequest();
		return Double.parseDouble(clp.getResponseData(ICompressionService.PROPS.COMPRESSION_COSTPERMB.name()));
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
		final AmountSavedProtocol asr = new AmountSavedProtocol(this.sessionUser, this.sessionDevice, this.service);
		asr.setRequestData("MONTH", Integer.toString(month));
		asr.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) asr.setRequestData(IUser.USERID, userId);
		if(deviceId != null) asr.setRequestData(IUser.DEVICEID, deviceId);
		
		asr.sendRequest();
		return Double.parseDouble(asr.getResponseData("AMOUNT"));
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
		final DataSavedProtocol clfdr = new DataSavedProtocol(this.sessionUser, this.sessionDevice, this.service);
		clfdr.setRequestData("MONTH", Integer.toString(month));
		clfdr.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) clfdr.setRequestData(IUser.USERID, userId);
		if(deviceId != null) clfdr.setRequestData(IUser.DEVICEID, deviceId);
		
		clfdr.sendRequest();
		return Long.parseLong(clfdr.getResponseData("DATA"));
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
		final TotalAmountSpentProtocol asr = new TotalAmountSpentProtocol(this.sessionUser, this.sessionDevice, this.service);
		asr.setRequestData("MONTH", Integer.toString(month));
		asr.setRequestData("YEAR", Integer.toString(year));
		
		if(userId != null) asr.setRequestData(IUser.USERID, userId);
		if(deviceId != null) asr.setRequestData(IUser.DEVICEID, deviceId);
		
		asr.sendRequest();
		return Double.parseDouble(asr.getResponseData("AMOUNT"));
	} catch(Exception e) {
		LogService.log("Unable to get amount spent, error: " + e.getMessage(), Level.SEVERE);
	}
	return 0.0;    	
}
}
