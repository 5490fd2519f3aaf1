/*
 * Implements the error operations for a caller that reaches another device through protocol
 * messages, sent under the stored user and device ids. Each call builds a new protocol object,
 * sends it and returns what came back. Failures are logged and not rethrown; get and getStats then
 * return an empty list or map.
 */
package com.eldanex.service.ext.errors;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class ProtocolErrorsService implements IErrorsService {

	private String userId;
	private String deviceId;

	private IService service;

	public ProtocolErrorsService(String userId, String deviceId, final IService service) {
		this.userId = userId;
		this.deviceId = deviceId;
		this.service = service;
	}

	@Override
	public final List<Map<String, String>> get(final String spaceId, final int offset) {

		try {

			GetErrorsProtocol gp = new GetErrorsProtocol(userId, deviceId, service);

			return gp.fetchErrors(spaceId, offset);

		} catch (Exception e) {
			LogService.log("Unable to get full error log for space, exception: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}

		// Returning an empty list rather than null on any failure lets callers iterate the result
		// directly.
		return new LinkedList<Map<String, String>>();

	}

	@Override
	public final void delete(final String fromDeviceId, final String toDeviceId, final String spaceId, final String fileId, final String code) {
		try {

			DeleteErrorProtocol del = new DeleteErrorProtocol(userId, deviceId, service);

			// These five field names are the ones DeleteErrorProtocol.handleRequest reads on the
			// receiving side.
			del.setRequestData(IUser.FROMDEVICEID, fromDeviceId);
			del.setRequestData(IUser.TODEVICEID, toDeviceId);
			del.setRequestData(ISpace.SPACEID, spaceId);
			del.setRequestData(IFile.FILEID, fileId);
			del.setRequestData("CODE", code);

			del.sendRequest();

		} catch (Exception e) {
			LogService.log("Unable to delete error, exception: " + e.getMessage(), Level.WARNING);
			e.printStackTrace();
		}
	}

	@Override
	public final Map<String, String> getStats() {

		try {

			GetErrorStatsProtocol gesp = new GetErrorStatsProtocol(userId, deviceId, service);

			return gesp.fetchStats();

		} catch (Exception e) {
			LogService.log("Unable to get stats, exception: " + e.getMessage(), Level.WARNING);
		}

		// Same empty-result rule as get, though this failure is logged only as a warning.
		return new HashMap<String, String>();

	}

}
