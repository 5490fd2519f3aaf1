/*
 * Forwards IContactService calls to the contacts service taken from the IService at construction,
 * mostly turning exceptions into log entries and neutral results. getContacts passes true and
 * getOnlineContacts passes false to getDevices. addContact also logs the user in again and reports
 * success as a boolean.
 */
package com.eldanex.service.ext.contact;

import com.eldanex.base.service.LogService;
import com.eldanex.core.service.IContactsService;
import com.eldanex.core.service.IService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Just wraps the ContactService
 */
public final class ContactServiceAdapter implements IContactService {
private IService service;
/**
 * Fetched once in the constructor; updateContactInfo instead asks the service for it on each call.
 */
private IContactsService contactsService;

public ContactServiceAdapter(IService service) {
	this.contactsService = service.getContactsService();
	this.service = service;
}

/**
 * @see	IContactService
 */
@Override
public final List<Map<String,String>> getContacts() {
	// No catch here, unlike getOnlineContacts, so exceptions reach the caller.
	return this.contactsService.getDevices(true);
}
   
/**
 * @see IContactService
 */
@Override
public final List<Map<String,String>> getOnlineContacts() {
	try {
		return this.contactsService.getDevices(false);
	} catch(Exception e) {
		LogService.log("Failed to get online contacts because " + e.getMessage(), Level.SEVERE);
	}
	return new ArrayList<Map<String,String>>(0);
}
	    
/**
 * @see	IContactService
 */
@Override
public final boolean addContact(final String userId, final String deviceId) {
		try {
			// If addMyContact throws, the login is skipped; if login throws after the contact was
			// added, the result is still false.
			this.contactsService.addMyContact(userId, deviceId);
		// log in again after adding the contact
		this.service.getUserService().login();
		
		return true;
	} catch(Exception e) {
		LogService.log("Failed to add contact because " + e.getMessage(), Level.SEVERE);
	}
	return false;

}
/**
 * @see	IContactService
 */
@Override
public final String getFullName(String userId) {
	try {
		// Failures are swallowed without logging and give an empty string.
		return this.contactsService.getFullName(userId);
	} catch(Exception e) {
	}
	return "";
}

/**
 * @see	IContactService
 */
@Override
public final void setOffline(final String userId, final String deviceId) {
	try {
		this.contactsService.setOnlineStatus(userId, deviceId, false);
	}catch(Exception e) {
		// Printed to standard error rather than sent to LogService.
		e.printStackTrace();
	}
}

/**
 * @see	IContactService
 */
@Override
public final void removeContact(final String userId) {
	try {
		this.contactsService.deleteContact(userId);
	} catch(Exception e) {
		LogService.log("Failed to remove contact because " + e.getMessage(), Level.SEVERE);
	}				
}

/**
 * @see	IContactService
 */
@Override
public final void updateContactInfo(final String userId, final String deviceId, final Map<String,String> contactInfo, final boolean notifyContacts) throws Exception {
	// Exceptions propagate to the caller, as the throws clause declares.
	this.service.getContactsService().updateContactInfo(userId, deviceId, contactInfo, notifyContacts);
}


}
