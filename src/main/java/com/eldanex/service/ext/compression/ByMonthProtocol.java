/*
 * Carries one page of per-month compression records between two sides. fetchPage is the calling
 * side: it fills PAGE, MONTH, YEAR and the optional user and device filters, sends the request,
 * and turns the /content/devices/device nodes of the reply into a list of maps. handleRequest is
 * the serving side: it reads the same keys, gets that page from a CompressionSavingsAdapter, and
 * answers with the page rendered as XML by TransferXmlUtil.
 */
package com.eldanex.service.ext.compression;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class ByMonthProtocol extends AProtocol {

	public ByMonthProtocol(final IService service) {
		super(service);
	}

	public ByMonthProtocol(final String userId, final String deviceId, final IService service) {
		super(userId, deviceId, service);
	}

	public final List<Map<String, String>> fetchPage(final int month, final int year, final String userId, final String deviceId,
			final int page) {
		final List<Map<String, String>> propsLst;
		try {
			setRequestData("PAGE", Integer.toString(page));
			
			// A null filter is simply not written into the request, rather than being sent as an
			// empty value.
			if(userId != null) {
				setRequestData(IUser.USERID, userId);
			}
			
			if(deviceId != null) {
				setRequestData(IUser.DEVICEID, deviceId);
			}
			
			setRequestData("MONTH", Integer.toString(month));
	    	setRequestData("YEAR", Integer.toString(year));
			
			sendRequest();
			
			propsLst = TransferXmlUtil.deviceNodesToMaps(response.getNodes("/content/devices/device"));
		} catch (Exception e) {
			// Any failure, including a send or parse error, is logged and yields an empty list, so
			// callers cannot tell an error from a month with no records.
			LogService.log("Unable to get compression logs, error: "+e.getMessage(), Level.SEVERE);
			e.printStackTrace();
			
			final List<Map<String, String>> propsList = new LinkedList<Map<String, String>>();
			
			return propsList;
		}
		return propsLst;
	}

	@Override
	protected final void handleRequest() {
		try {
			final int page = Integer.parseInt(getRequestData("PAGE"));
			
			String userId = null;
			String deviceId = null;
			
			// Each filter is read inside its own guard, so an exception while reading USERID or
			// DEVICEID leaves that filter null instead of aborting the whole request.
			try {
				userId  = getRequestData(IUser.USERID);
			} catch(Exception ex) {}
			
			try {
				deviceId = getRequestData(IUser.DEVICEID);  
			} catch(Exception ex) {}

			final int month = Integer.parseInt(getRequestData("MONTH"));
			final int year = Integer.parseInt(getRequestData("YEAR"));

			
			CompressionSavingsAdapter compressionSavingsAdapter = new CompressionSavingsAdapter(service);
			
			final String content = TransferXmlUtil.devicesToXml(compressionSavingsAdapter.getByMonth(month, year, userId, deviceId, page));

			sendResponse(content);

		} catch (final Exception expn) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:"
					+ expn.getMessage() + "\n>" + requestData, Level.SEVERE);
			expn.printStackTrace();
			setStatus("500", expn.getMessage());
			sendResponse();
		}
	}

	@Override
	protected final void handleResponse() {
	}

	@Override
	protected final String getRequestTopic() {
		return "3030.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3030.2";
	}

}
