/*
 * Declares the compression-savings queries, which are answered either locally through
 * CompressionSavingsAdapter or remotely through RemoteCompressionService. Each query is filtered
 * by month, year and optional user and device ids.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.util.ProtocolException;

import java.util.List;
import java.util.Map;

public interface ICompressionService {

	/**
	 * PROPS names serve as request and response keys. COMPRESSION_COSTPERMB carries the cost per
	 * MB in both the get and the set protocols.
	 */
	public static enum PROPS {
		COMPRESSION_COSTPERMB
	}
	
	public List<Map<String,String>> getByMonth(int month, int year, String userId, String deviceId, int page);

	public double getTotalSize(int month, int year, String userId, String deviceId);
	
	public double getTotalCompressedSize(int month, int year, String userId, String deviceId);
	
	public double getCompressionPercentage(int month, int year, String userId, String deviceId);

	public void setCostPerMB(double costPerMB);

	public double getCostPerMB();
	
	public double getAmountSaved(int month, int year, String userId, String deviceId) throws ProtocolException;
	
	public long getDataSaved(int month, int year, String userId, String deviceId) throws ProtocolException;
	
	public double getTotalAmountSpent(int month, int year, String userId, String deviceId);
}
