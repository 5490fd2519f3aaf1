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
private String sessionUser, sessionDevice;	
private IService service;

public RemoteContactService(final String sessionUser, final String sessionDevice, IService service) {
	this.sessionUser = sessionUser;
	this.sessionDevice = sessionDevice;
	this.service = service;
}

/**
 * @see	IContactService
 */
@Override
public final List<Map<String,String>> getContacts() {
	try {
		final ContactListRequest clr = new ContactListRequest(this.sessionUser, this.sessionDevice, this.service);
		clr.sendRequest();
		return clr.getResults();
	}catch(Exception e) {
		LogService.log("Unable to get contacts, error: " + e.getMessage(), Level.SEVERE);
	}
	return new LinkedList<Map<String,String>>();	
}

/**
 * @see	IContactService
 */
@Override
public final List<Map<String,String>> getOnlineContacts() {
	throw new UnsupportedOperationException("Not supported yet.");
}

/**
 * @see	IContactService
 */
@Override
public final boolean addContact(final String userId, final String deviceId) {
		try {	
			final AddContactRequest acrp = new AddContactRequest(this.sessionUser, this.sessionDevice, this.service);
			acrp.setRequestData(IUser.USERID, userId);
			acrp.setRequestData(IUser.DEVICEID, deviceId);
			acrp.sendRequest();
			return Boolean.parseBoolean(acrp.getResponseData(ISpace.STATUS));
		} catch(Exception e) {
			LogService.log("Unable to add contact, error: " + e.getMessage(), Level.WARNING);
		} 	
		return false;
}

/**
 * @see	IContactService
 */
@Override
public final String getFullName(String userId) {
	throw new UnsupportedOperationException("Not supported yet.");
}

/**
 * @see	IContactService
 */
@Override
public final void setOffline(final String userId, final String deviceId) {
	throw new UnsupportedOperationException("Not supported yet.");
}

/**
 * @see	IContactService
 */
@Override
public final void removeContact(final String userId) {
	try {	
		final ContactDeviceProtocol cdp = new ContactDeviceProtocol(this.sessionUser, this.sessionDevice, this.service);
		cdp.setRequestData(IUser.USERID, userId);

		cdp.sendRequestNonBlocking();
	} catch(Exception e) {
		LogService.log("Unable to remove contact, error: " + e.getMessage(), Level.SEVERE);
	} 				
}

/**
 * @see	IContactService
 */
@Override
public final void updateContactInfo(final String userId, final String deviceId, final Map<String,String> info, final boolean isTrusted) throws Exception {
	try {
		final ContactUpdateProtocol cup = new ContactUpdateProtocol(this.sessionUser, this.sessionDevice, this.service);
		cup.setRequestData(IUser.USERID, userId);
		cup.setRequestData(IUser.DEVICEID, deviceId);

		cup.getRequestData().putAll(info);
		cup.sendRequest();
	} catch(Exception e) {
		LogService.log("Unable to add contact, error: " + e.getMessage(), Level.WARNING);
	}  	    	
}
}
