/*
 * Performs contact operations by sending protocol requests on behalf of the user and device given
 * at construction; the method arguments only fill the request data. Blocking calls read the reply
 * (contacts parsed from XML, a status flag), removal reads no reply, and the name, online-list and
 * offline calls throw UnsupportedOperationException.
 */
package com.eldanex.service.ext.contact;

import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IService;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class RemoteContactService implements IContactService {

	private String userId = null;
	private String deviceId = null;
	private IService service = null;

	public RemoteContactService(final String userId, final String deviceId,
			final IService service) {
		this.userId = userId;
		this.deviceId = deviceId;
		this.service = service;
	}

	@Override
	public final List<Map<String, String>> getContacts() {
		try {
			final GetContactsProtocol getContactsProtocol = new GetContactsProtocol(
					userId, deviceId, service);
			// sendRequest must come before parseContacts, which reads the reply nodes; a failure
			// in either is logged and yields an empty list.
			getContactsProtocol.sendRequest();
			return getContactsProtocol.parseContacts();
		} catch (final Exception e) {
			LogService.log(
					"Unable to get contacts, error: " + e.getMessage(),
					Level.SEVERE);
			e.printStackTrace();
			return new LinkedList<Map<String, String>>();
		}
	}

	@Override
	public final List<Map<String, String>> getOnlineContacts() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public final boolean addContact(final String userId, final String deviceId) {
		try {
			// this.userId and this.deviceId identify the sender, while the parameters userId and
			// deviceId are the contact being added and go into the request data.
			final AddContactProtocol addProtocol = new AddContactProtocol(
					this.userId, this.deviceId, service);
			addProtocol.setRequestData(IUser.USERID, userId);
			addProtocol.setRequestData(IUser.DEVICEID, deviceId);
			addProtocol.sendRequest();

			// Returns true only when the status value reads "true", ignoring case; any other
			// value, or an exception, gives false.
			return Boolean.parseBoolean(addProtocol
					.getResponseData(ISpace.STATUS));

		} catch (final Exception e) {
			LogService.log(
					"Unable to add contact, error: " + e.getMessage(),
					Level.WARNING);
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public final String getFullName(final String userId) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public final void setOffline(final String userId, final String deviceId) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	@Override
	public final void removeContact(final String userId) {
		try {
			final RemoveContactProtocol removeProtocol = new RemoveContactProtocol(
					this.userId, this.deviceId, service);
			removeProtocol.setRequestData(IUser.USERID, userId);
			// No reply is read here, so the caller learns nothing about whether the removal
			// happened.
			removeProtocol.sendRequestNonBlocking();

		} catch (final Exception e) {
			LogService.log(
					"Unable to remove contact, error: " + e.getMessage(),
					Level.SEVERE);
			e.printStackTrace();
		}
	}

	@Override
	public final void updateContactInfo(final String userId,
			final String deviceId, final Map<String, String> contactInfo,
			final boolean notifyContacts) throws Exception {
		try {
			final UpdateContactProtocol updateProtocol = new UpdateContactProtocol(
					this.userId, this.deviceId, service);
			updateProtocol.setRequestData(IUser.USERID, userId);
			updateProtocol.setRequestData(IUser.DEVICEID, deviceId);
			// contactInfo is added to the request data after the two ids; the receiving
			// UpdateContactProtocol passes its whole request data on as the contact info.
			updateProtocol.getRequestData().putAll(contactInfo);
			updateProtocol.sendRequest();

		} catch (final Exception e) {
			LogService.log(
					"Unable to add contact, error: " + e.getMessage(),
					Level.WARNING);
			e.printStackTrace();
			// The exception is rethrown after logging, so unlike addContact a failed update
			// reaches the caller.
			throw e;
		}
	}
}
