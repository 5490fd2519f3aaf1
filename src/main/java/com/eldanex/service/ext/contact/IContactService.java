/*
 * Contact operations shared by LocalContactService, which works on the local contacts service, and
 * RemoteContactService, which sends protocol requests carrying the same data. Each contact is a
 * map of string fields.
 */
package com.eldanex.service.ext.contact;

import java.util.List;
import java.util.Map;

public interface IContactService {

	public List<Map<String, String>> getContacts();

	public List<Map<String, String>> getOnlineContacts();
	
	public boolean addContact(final String userId, final String deviceId);

	public String getFullName(final String userId);

	public void setOffline(final String userId, final String deviceId);

	public void removeContact(final String userId);

	public void updateContactInfo(final String userId, final String deviceId, final Map<String, String> contactInfo,
			final boolean notifyContacts) throws Exception;

}
