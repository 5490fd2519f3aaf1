/*
 * Carries a contact-update request: handleRequest takes the user and device ids from the request
 * and hands the whole request data to LocalContactService.updateContactInfo as the contact info,
 * without notifying contacts. The reply's status is true on success and false on any exception.
 */
package com.eldanex.service.ext.contact;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class UpdateContactProtocol extends AProtocol {

	public UpdateContactProtocol(final IService service) {
		super(service);
	}

	public UpdateContactProtocol(final String userId, final String deviceId,
			final IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			final LocalContactService contactService = new LocalContactService(
					service);
			final String userId = getRequestData(IUser.USERID);
			final String deviceId = getRequestData(IUser.DEVICEID);

			// requestData still holds the id entries, so they are passed along with the contact
			// fields; false is the notifyContacts flag, so contacts are not notified.
			contactService.updateContactInfo(userId, deviceId, requestData, false);
			setResponseData(ISpace.STATUS, Boolean.TRUE.toString());
		} catch (final Exception e) {
			setResponseData(ISpace.STATUS, Boolean.FALSE.toString());
			LogService.log(
					"!EXPN. REQT:" + getRequestTopic() + ", REST:"
							+ getResponseTopic() + ", err:" + e.getMessage(),
					Level.SEVERE);
		} finally {
			try {
				// The reply is sent from finally, so the requester gets a status either way; a
				// failed send is only logged.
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
		return "3179.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3179.2";
	}

}
