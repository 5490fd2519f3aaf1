/*
 * Fetches the four pending, sent and received transfer counters kept in the receiving side's
 * preferences. The request carries no data. The handler copies
 * LocalReportService.getTransferCounts into the response.
 */
package com.eldanex.service.ext.reports;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.Map;
import java.util.logging.Level;

public final class TransferCountsProtocol extends AProtocol {

	public TransferCountsProtocol(IService service) {
		super(service);
	}

	public TransferCountsProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}

	protected final String getRequestTopic() {
		return "3208.1";
	}

	protected final String getResponseTopic() {
		return "3208.2";
	}

	protected final void handleResponse() {}

	/**
	 * Returns the protocol's response map itself, keyed by the IFile counter names, with values as
	 * stored text.
	 */
	public final Map<String, String> requestTransferCounts() throws Exception {
		super.sendRequest();
		return responseData;
	}

	protected final void handleRequest() {
		try {
			IReportService reportService = new LocalReportService(this.service);
			Map<String, String> result = reportService.getTransferCounts();
			responseData.putAll(result);
		} catch (Exception exception) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
		} finally {
			try {
				// Sent in finally so a reply goes out even if reading the counters fails; that
				// reply then holds no counters and no error status.
				this.sendResponse();
			} catch (Exception exception) {
			}
		}
	}
}
