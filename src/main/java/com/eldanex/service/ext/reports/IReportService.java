/*
 * Contract for transfer reporting: paged transfer logs, recent transfers, monthly data usage,
 * report folder locations and transfer counters. It also holds shared key names and the report
 * formats.
 */
package com.eldanex.service.ext.reports;

import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.TransferBean;

import java.time.LocalDate;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

public interface IReportService {
	public static final String TYPE = "TYPE";
	public static final String CONTENT = "CONTENT";

	//Pagination Count
	public static final int recordsFetchCount = 10;

	//Report Types
	public enum REPORT_TYPE {
		XML,
		CSV,
		CSV_CHECKSUM,
		HTML
	}
	
	/**
	 * startIndex is applied as the offset of the page read, with recordsFetchCount passed
	 * alongside it in LocalReportService.
	 */
	public List<Map<String, String>> getXferLogs(String organization, String space, String fileid, Date startDate, Date endDate, byte fileType, int startIndex) throws ProtocolException;
	public Collection<TransferBean> getRecentTransfers() throws ProtocolException;
	public void clearTransferReport();
	List<Map<String,String>> getMonthlyDataUsage(LocalDate date) throws ProtocolException;
	public String getDefaultReportFolder();
	public String getReportFolder();
	
	/**
	 * In LocalReportService the values are decimal strings for a total count plus one count each
	 * per user, device and IP filter.
	 */
	public Map<String, String> getSentCounts(String organizationId, String spaceId, String userId, String deviceId, String toip) throws Exception;
	public Map<String, String> getTransferCounts();
}
