/*
 * Carries a monthly data-usage query. The requester sets a date under IFile.CREATED and sends the
 * request. The handler looks up usage through LocalReportService and replies with XML built by
 * TransferXmlUtil, and the requester reads the file entries back with fetchMonthlyUsage. No method
 * here sets the date, so the requester must call setRequestData before sending.
 */
package com.eldanex.service.ext.reports;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.time.LocalDate;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class MonthlyUsageProtocol extends AProtocol {

	protected final String getRequestTopic() { return "3078.1"; }
	protected final String getResponseTopic() { return "3078.2"; }
	protected final void handleResponse() {}
	
	public MonthlyUsageProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);
	}
	
	public MonthlyUsageProtocol(IService service) {
		super(service);
	}
	
	protected final void handleRequest() {
		try {
			IReportService reportsService = new LocalReportService(service);

			String requestedDate = getRequestData(IFile.CREATED);

			// LocalDate.parse expects ISO yyyy-MM-dd text. A missing or malformed date throws and
			// takes the 500 path below.
			LocalDate date = LocalDate.parse(requestedDate);
			List<Map<String, String>> monthlyLogs = reportsService.getMonthlyDataUsage(date);
			String xmlContent = TransferXmlUtil.fileMapsToXml(monthlyLogs);

			this.sendResponse(xmlContent);
		} catch (Exception exception) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
			// Unlike the other handlers in this package, the reply here is sent inside the catch
			// rather than in finally. An exception from this sendResponse call is therefore not
			// caught in this method.
			setStatus("500", exception.getMessage());
			this.sendResponse();
		}
	}
	
	public final List<Map<String, String>> fetchMonthlyUsage() {
		List<Map<String, String>> files = new LinkedList<Map<String, String>>();
		try {
			// This reads the protocol's response, so it only yields entries once a reply is
			// present. A parse failure, or no response at all, gives an empty list.
			files = TransferXmlUtil.optionNodesToMaps(response.getNodes("/content/files/file"));
		} catch (Exception exception) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + exception.getMessage(), Level.SEVERE);
			files.clear();
		}
		return files;
	}
}
