/*
 * Transfers the contact list: handleRequest reads all contacts from a LocalContactService, turns
 * them into device XML and sends that as the reply. On the requesting side, parseContacts reads
 * the reply's device nodes back into maps. RemoteContactService calls sendRequest and then
 * parseContacts.
 */
package com.eldanex.service.ext.contact;

import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class GetContactsProtocol extends AProtocol {

	public GetContactsProtocol(final IService service) {
		super(service);
	}

	public GetContactsProtocol(final String userId, final String deviceId,
			final IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			final List<Map<String, String>> contacts = new LocalContactService(
					service).getContacts();
			// The XML goes straight to sendResponse; on failure the catch sets status 500 with the
			// exception message and sends a reply without the XML.
			sendResponse(TransferXmlUtil.devicesToXml(contacts));

		} catch (final Exception e) {
			LogService.log(
					"!EXPN. REQT:" + getRequestTopic() + ", REST:"
							+ getResponseTopic() + ", err:" + e.getMessage(),
					Level.SEVERE);
			setStatus("500", e.getMessage());
			sendResponse();
		}
	}

	@Override
	protected final void handleResponse() {
		// Nothing here
	}

	@Override
	protected final String getRequestTopic() {
		return "3013.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3013.2";
	}

	/**
	 * Reads the /content/devices/device nodes of the reply; if that throws, the error is logged
	 * and an empty list is returned instead.
	 */
	public final List<Map<String, String>> parseContacts() {
		try {
			return TransferXmlUtil.deviceNodesToMaps(response
					.getNodes("/content/devices/device"));
		} catch (final Exception e) {
			LogService.log(
					"!EXPN. REQT:" + getRequestTopic() + ", REST:"
							+ getResponseTopic() + ", err:" + e.getMessage(),
					Level.SEVERE);
		}
		return new LinkedList<Map<String, String>>();
	}

}
