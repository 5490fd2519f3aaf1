/*
 * Gives a client the space operations by sending protocol requests instead of reaching the data
 * directly. Each method builds a new protocol object bound to the userId and deviceId given at
 * construction, fills its request data, sends it and reads the answer. Matching handlers such as
 * GetSpaceProtocol or IsMemberProtocol answer on the receiving side, often through
 * DirectSpaceService. Most methods log failures and return an empty collection, false or null,
 * while getSpaceByType, getSpace and addSpace pass exceptions up.
 */
package com.eldanex.service.ext.space;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.ProtocolException;
import com.eldanex.base.util.Space;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.util.TransferXmlUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public final class RemoteSpaceService implements ISpaceService {

	/**
	 * Identity of the requesting client. It is attached to every protocol sent and is separate
	 * from any user id passed as a method argument.
	 */
	private String userId;
	private String deviceId;
	private IService service;


	public RemoteSpaceService(String userId, String deviceId, IService service) {
		this.userId = userId;
		this.deviceId = deviceId;
		this.service = service;
	}

	@Override
	public final List<Map<String, String>> getSpaceByType(String userId, byte type) throws ProtocolException {
		// The userId argument names whose spaces to list; the field this.userId only identifies
		// the sender.
		return new GetSpacesByTypeProtocol(this.userId, this.deviceId, service).getSpaces(userId, type);
	}

	@Override
	public final Space getSpace(String spaceId, boolean includeFiles) throws ProtocolException {
		// A failure surfaces as the ProtocolException thrown by fetchSpace.
		return new GetSpaceProtocol(this.userId, this.deviceId, service).fetchSpace(spaceId, includeFiles);
	}

	@Override
	public final Map<String, String> getSpaceOptions(String spaceid) {
		// fetchSpaceOptions already handles errors and returns an empty map on failure.
		return new GetSpaceOptionsProtocol(this.userId, this.deviceId, service).fetchSpaceOptions(spaceid);
	}

	@Override
	public final List<Map<String, String>> getMembers(String spaceid) {
		try {
			GetMembersProtocol protocol = new GetMembersProtocol(this.userId, this.deviceId, service);
			protocol.setRequestData(ISpace.SPACEID, spaceid);
			protocol.sendRequest();
			List<Map<String, String>> members = protocol.getResponseMembers();
			return members;
		} catch (Exception e) {
			LogService.log("Unable to get members, error: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		// On failure an empty list is returned, which looks the same as a space with no members.
		return new LinkedList<Map<String, String>>();
	}

	@Override
	public final File getDownloadSpaceFolder(String ownerid,
			String subject, String spaceId) {
		try {
			GetDownloadSpaceFolderProtocol protocol = new GetDownloadSpaceFolderProtocol(this.userId, this.deviceId, service);
			protocol.setRequestData(ISpace.OWNER, ownerid);
			protocol.setRequestData(ISpace.SUBJECT, subject);
			protocol.setRequestData(ISpace.SPACEID, spaceId);
			protocol.sendRequest();
			String resp = protocol.getResponseData(IFile.URI);
			// The reply's URI entry is used as a local path. If that entry comes back null, new
			// File throws NullPointerException, which the catch turns into a null result.
			return new File(resp);
		} catch (Exception e) {
			LogService.log("Unable to get download folder, error: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		return null;
	}

	@Override
	@Deprecated
	public final Map<String, String> getSpaceByID(String spaceId) {
		try {
			GetSpaceByIdProtocol protocol = new GetSpaceByIdProtocol(this.userId, this.deviceId, service);
			protocol.setRequestData(ISpace.SPACEID, spaceId);
			protocol.sendRequest();
			Map<String, String> space = protocol.getSpace();
			return space;
		} catch (Exception ex) {
			LogService.log("Unable to get space, mesg: " + ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}
		return new HashMap<String, String>();
	}

	@Override
	public final boolean isMember(String spaceId, String userId, String deviceId) {
		try {
			IsMemberProtocol protocol = new IsMemberProtocol(this.userId, this.deviceId, service);
			protocol.setRequestData(ISpace.SPACEID, spaceId);
			protocol.setRequestData(IUser.USERID, userId);
			protocol.setRequestData(IUser.DEVICEID, deviceId);
			protocol.sendRequest();
			// Only a STATUS of "true" (any case) means member; any other text, or an absent value,
			// parses as false.
			return Boolean.parseBoolean(protocol.getResponseData(ISpace.STATUS));
		} catch (Exception e) {
			LogService.log("Could not determine membership, mesg: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public final void deleteSpace(String spaceid) {
		try {
			DeleteSpaceProtocol protocol = new DeleteSpaceProtocol(this.userId, this.deviceId, service);
			protocol.setRequestData(ISpace.SPACEID, spaceid);
			protocol.sendRequest();
		} catch (Exception e) {
			LogService.log("Could not delete space, mesg: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
	}

	@Override
	public final void updateSpaceOption(String spaceid, String pref, String val) {
		try {
			UpdateSpaceOptionProtocol protocol = new UpdateSpaceOptionProtocol(this.userId, this.deviceId, service);
			protocol.setRequestData(ISpace.SPACEID, spaceid);
			protocol.setRequestData("PREF", pref);
			protocol.setRequestData("VAL", val);
			// Unlike the other methods this uses sendRequestNonBlocking, and no response data is
			// read afterwards.
			protocol.sendRequestNonBlocking();
		} catch (Exception e) {
			LogService.log("Could not update space, mesg: " + e.getMessage(), Level.SEVERE);
			e.printStackTrace();
		}
	}

	@Override
	public final String addSpace(String parentSpaceId, String spaceId,
			String owner, String subject, String description,
			Collection<Map<String, String>> members, List<Map<String, String>> files,
			Map<String, String> options, byte type, long created,
			boolean emailNewMessage, boolean webPickupSkinny) throws Exception {
		AddSpaceProtocol protocol = new AddSpaceProtocol(this.userId, this.deviceId, service);
			// The request body is built as one XML element per field in a fixed order, and the
			// parent id is omitted when it is null.
			StringBuilder content = new StringBuilder();
			if (parentSpaceId!=null)
				content.append(TransferXmlUtil.xmlTag(ISpace.PARENTSPACEID, parentSpaceId));
			content.append(TransferXmlUtil.xmlTag(ISpace.SPACEID, spaceId));
			content.append(TransferXmlUtil.xmlTag(ISpace.OWNER, owner));
			content.append(TransferXmlUtil.xmlTag(ISpace.SUBJECT, subject));
			content.append(TransferXmlUtil.xmlTag(ISpace.DESCRIPTION, description));
			// Members, files and options are serialised by the TransferXmlUtil helpers.
			content.append(TransferXmlUtil.membersToXml(members));
			content.append(TransferXmlUtil.filesToXml(files));
			content.append(TransferXmlUtil.optionsToXml(options));
			// Numeric and boolean fields travel as text; for example, type 3 becomes "3" and true
			// becomes "true".
			content.append(TransferXmlUtil.xmlTag(ISpace.TYPE, Byte.toString(type)));
			content.append(TransferXmlUtil.xmlTag(ISpace.CREATED, Long.toString(created)));
			content.append(TransferXmlUtil.xmlTag(ISpace.SPACE_OPTION_EMAILNEWMESSAGE, Boolean.toString(emailNewMessage)));
			content.append(TransferXmlUtil.xmlTag(ISpace.SPACE_OPTION_WEBPICKUP_SKINNY, Boolean.toString(webPickupSkinny)));
			protocol.sendRequest(content.toString());
		// Any exception raised while building or sending propagates to the caller; the returned id
		// is read from the reply's SPACEID entry.
		return protocol.getResponseData(ISpace.SPACEID);
	}

	@Override
	public final boolean isEnabled(String spaceid) {
		// Defaults to enabled. A missing option or any failure leaves this true, so only an option
		// whose text is not "true" turns it off; for example, {ENABLED: "false"} gives false.
		boolean isEnabled = true;
		try {
			Map<String,String> options = this.getSpaceOptions(spaceid);
			if (options.containsKey(ISpace.SPACE_OPTION_ENABLED))
				isEnabled = Boolean.parseBoolean(options.get(ISpace.SPACE_OPTION_ENABLED));
		} catch (Exception e) {}
		return isEnabled;
	}
}
