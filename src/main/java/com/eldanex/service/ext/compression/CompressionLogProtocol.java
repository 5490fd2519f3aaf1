/*
 * Exchanges one page of a month's compression log entries under request topic "3030.1" and
 * response topic "3030.2". On the calling side, getCompressionLogs writes PAGE, the optional user
 * and device IDs, MONTH and YEAR into the request, sends it, and turns the response's device nodes
 * into a list of property maps. On the serving side, handleRequest reads the same keys, asks a
 * CompressionSavingsAdapter for that page and sends the result back as XML. Both sides must use
 * the same key names.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.XmlConverter;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Protocol for fetching compression logs of a month, one page at a time.
 */
public final class CompressionLogProtocol extends AProtocol {
protected final String getRequestTopic() {
	return "3030.1";
}	

protected final String getResponseTopic() {
	return "3030.2";
}

/**
 * Left empty; getCompressionLogs reads this.response itself once sendRequest returns.
 */
protected final void handleResponse() {
}

protected final void handleRequest() {
	try {		
		// PAGE, MONTH and YEAR are required: a non-numeric or absent value makes parseInt throw,
		// so the catch logs it and no response is sent.
		int page = Integer.parseInt(this.getRequestData("PAGE"));
		String userID = null, deviceID=null;
		
		// The IDs are optional: any exception while reading them is swallowed and the value stays
		// null, which matches the client only setting them when non-null.
		try {
			userID = this.getRequestData(IUser.USERID); 
		} catch(Exception e){}
		
		try {
			deviceID = this.getRequestData(IUser.DEVICEID); 
		} catch(Exception e){}
			
		int month = Integer.parseInt(this.getRequestData("MONTH"));
		int year = Integer.parseInt(this.getRequestData("YEAR"));
			
		String content = XmlConverter.devicesToXml(new CompressionSavingsAdapter(this.service).getByMonth(month, year, userID, deviceID, page));

		this.sendResponse(content);
	} catch(Exception e) {
		// The log line carries both topics, the error message and the raw request data for tracing
		// the failed request.
		LogService.log(
				"!EXPN. REQT:" + this.getRequestTopic() + ", REST:"+this.getResponseTopic() + ", err:" + e.getMessage() + "\n>" +
				this.requestData, Level.SEVERE);
		e.printStackTrace();
	}
}

public CompressionLogProtocol(IService service) {
	super(service);
}
public CompressionLogProtocol(final String userId, final String deviceId, IService service) {
	super(userId, deviceId, service);
}

/**
 * Requests one page of compression logs; returns an empty list on failure.
 */
public final List<Map<String,String>> getCompressionLogs(final int month, final int year, final String userId, final String deviceId, final int page) {
	try {
		this.setRequestData("PAGE",Integer.toString(page));
		// Null filters are left out of the request rather than sent as values.
		if(userId != null) this.setRequestData(IUser.USERID, userId);
		if(deviceId != null) this.setRequestData(IUser.DEVICEID, deviceId);
		
		this.setRequestData("MONTH",Integer.toString(month));
		this.setRequestData("YEAR",Integer.toString(year));
		
		this.sendRequest();
		
		return XmlConverter.deviceNodesToProperties(this.response.getNodes("/content/devices/device"));
	}catch(Exception e) {
		LogService.log("Unable to get compression logs, error: " + e.getMessage(), Level.SEVERE);
	}
	// Reached only after a logged exception, so callers get an empty list instead of an exception.
	return new LinkedList<Map<String,String>>();
}
}
