/*
 * Requests one page of transfer errors, optionally limited to one space, and carries the result
 * back as XML. On the caller side fetchErrors sets SPACEID and OFFSET, then parses the returned
 * file nodes into maps. On the receiving side handleRequest reads the same fields, loads the page
 * through ServiceErrorsService and serialises it with TransferXmlUtil.
 */
package com.eldanex.service.ext.errors;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class GetErrorsProtocol extends AProtocol {

	public GetErrorsProtocol(IService service) {
		super(service);
	}

	public GetErrorsProtocol(String userId, String deviceId, IService service) {
		super(userId, deviceId, service);

	}

	@Override
	protected final String getRequestTopic() {
		return "3036.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3036.2";
	}

	@Override
	protected final void handleRequest() {

		try {
			// Stays null when SPACEID cannot be read, which makes ServiceErrorsService return
			// errors of all spaces.
			String spaceId = null;
			try {
				spaceId = getRequestData(ISpace.SPACEID);

			} catch (Exception e) {
				LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			}

			int offset = 0;
			try {
				// A missing or non-numeric OFFSET, for example "abc", falls back to the first page
				// at offset 0.
				offset = Integer.parseInt(getRequestData("OFFSET"));
			} catch (Exception e) { // NOPMD
			}

			List<Map<String, String>> list = new ServiceErrorsService(service).get(spaceId, offset);

			sendResponse(TransferXmlUtil.fileMapsToXml(list));

		} catch (Exception e) {
			LogService.log("!EXPN. REQT:" + getRequestTopic() + ", REST:" + getResponseTopic() + ", err:" + e.getMessage(), Level.SEVERE);
			// The failure reply carries status 500 and the exception text instead of an XML list.
			setStatus("500", e.getMessage());
			sendResponse();

		}

	}

	@Override
	protected final void handleResponse() {

	}

	public final List<Map<String, String>> fetchErrors(String spaceId, final int offset) throws ProtocolException {
		// SPACEID is sent only when given, so a null spaceId asks for errors of all spaces.
		if (spaceId != null) {
			setRequestData(ISpace.SPACEID, spaceId);
		}
		setRequestData("OFFSET", Integer.toString(offset));

		sendRequest();

		return TransferXmlUtil.optionNodesToMaps(response.getNodes("/message/content/files/file"));

	}

}
