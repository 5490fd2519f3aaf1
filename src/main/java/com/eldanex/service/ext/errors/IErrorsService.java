/*
 * Error-log operations shared by the local ServiceErrorsService and the message-based
 * ProtocolErrorsService: paged listing, deleting one error and reading counters.
 */
package com.eldanex.service.ext.errors;

import com.eldanex.base.util.ProtocolException;

import java.util.List;
import java.util.Map;

public interface IErrorsService {

	List<Map<String, String>> get(String spaceId, int offset) throws ProtocolException;

	void delete(String fromDeviceId, String toDeviceId, String spaceId, String fileId, String code) throws ProtocolException;

	Map<String, String> getStats() throws ProtocolException;

}
