/*
 * Carries an add-contact request: on the receiving side, handleRequest passes the user and device
 * ids from the request to a LocalContactService and returns whether the add succeeded as the
 * status value. RemoteContactService.addContact builds this request and reads that status back.
 */
package com.eldanex.service.ext.contact;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class AddContactProtocol extends AProtocol {

	public AddContactProtocol(final IService service) {
		super(service);
	}

	public AddContactProtocol(final String userId, final String deviceId,
			final IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			final LocalContactService contactsService = new LocalContactService(
					service);

			// The boolean from addContact becomes the text "true" or "false"; if reading the ids
			// throws, no status is set before the reply goes out.
			setResponseData(
					ISpace.STATUS,
					Boolean.toString(contactsService.addContact(
							getRequestData(IUser.USERID),
							getRequestData(IUser.DEVICEID))));

		} catch (final Exception e) {
			LogService.log(
					"!EXPN. REQT:" + getRequestTopic() + ", REST:"
							+ getResponseTopic() + ", err:" + e.getMessage(),
					Level.SEVERE);
		} finally {
			// The reply is sent in every case, and a send failure is only logged.
			try {
				sendResponse();
			} catch (final Exception e) {
				LogService.log(
						"!EXPN. REQT:" + getRequestTopic() + ", REST:"
								+ getResponseTopic() + ", err:" + e.getMessage(),
						Level.SEVERE);
			}
		}
	}

	@Override
	protected final void handleResponse() {
		// Nothing here
	}

	@Override
	protected final String getRequestTopic() {
		return "3080.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3080.2";
	}
}
