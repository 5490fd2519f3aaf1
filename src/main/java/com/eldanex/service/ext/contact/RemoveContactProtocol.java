/*
 * Carries a remove-contact request: handleRequest removes the contact whose user id is in the
 * request through a LocalContactService, then sends a reply from finally.
 * RemoteContactService.removeContact sends this request without reading the reply.
 */
package com.eldanex.service.ext.contact;

import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.protocol.AProtocol;
import com.eldanex.core.service.IService;

import java.util.logging.Level;

public final class RemoveContactProtocol extends AProtocol {

	public RemoveContactProtocol(final IService service) {
		super(service);
	}

	public RemoveContactProtocol(final String userId, final String deviceId,
			final IService service) {
		super(userId, deviceId, service);
	}

	@Override
	protected final void handleRequest() {
		try {
			final LocalContactService contactsService = new LocalContactService(
					service);

			// LocalContactService.removeContact logs its own failures, so the reply carries no
			// status and looks the same whether or not the removal worked.
			contactsService.removeContact(getRequestData(IUser.USERID));
		} catch (final Exception e) {
			LogService.log(
					"!EXPN. REQT:" + getRequestTopic() + ", REST:"
							+ getResponseTopic() + ", err:" + e.getMessage(),
					Level.SEVERE);
		} finally {
			try {
				// A failed send is only logged.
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
		return "3082.1";
	}

	@Override
	protected final String getResponseTopic() {
		return "3082.2";
	}

}
