/*
 * Implements contact operations directly on the IContactsService taken from the given IService at
 * construction. Most methods catch failures, log or print them, and return a neutral value (false,
 * an empty list or an empty name), so the protocol handlers calling them get a result instead of
 * an exception. getContacts and updateContactInfo let exceptions through.
 */
package com.eldanex.service.ext.contact;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IContactsService;
import com.eldanex.core.service.IService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class LocalContactService implements IContactService {

	private IService service = null;
	private IContactsService contactsService = null;

	public LocalContactService(final IService service) {
		this.contactsService = service.getContactsService();
		this.service = service;
	}

	@Override
	public final List<Map<String, String>> getContacts() {
		// Passing true here versus false in getOnlineContacts is the only difference between the
		// two calls.
		return contactsService.getDevices(true);
	}

	@Override
	public final List<Map<String, String>> getOnlineContacts() {
		try {
			return contactsService.getDevices(false);
		} catch (final Exception e) {
			LogService.log("Failed to get online contacts because "
					+ e.getMessage(), Level.SEVERE);
			e.printStackTrace();
			return new ArrayList<Map<String, String>>(0);
		}
	}

	@Override
	public final boolean addContact(final String userId, final String deviceId) {
		try {
			contactsService.addMyContact(userId, deviceId);
			// After the contact is stored, the user service logs in again; if either step throws,
			// the method returns false, even when the contact was already stored.
			service.getUserService().login();
			return true;
		} catch (final Exception e) {
			LogService.log("Failed to add contact because " + e.getMessage(),
					Level.SEVERE);
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public final String getFullName(final String from) {
		try {
			return contactsService.getFullName(from);
		} catch (final Exception e) {
			return "";
		}
	}

	@Override
	public final void setOffline(final String userId, final String deviceId) {
		try {
			contactsService.setOnlineStatus(userId, deviceId, false);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void removeContact(final String userId) {
		try {
			contactsService.deleteContact(userId);
		} catch (final Exception e) {
			LogService.log(
					"Failed to remove contact because " + e.getMessage(),
					Level.SEVERE);
			e.printStackTrace();
		}
	}

	@Override
	public final void updateContactInfo(final String userId,
			final String deviceId, final Map<String, String> contactInfo,
			final boolean notifyContacts) throws Exception {
		// Exceptions propagate from here; UpdateContactProtocol catches them and replies with a
		// false status.
		service.getContactsService().updateContactInfo(userId, deviceId,
				contactInfo, notifyContacts);
	}
}
