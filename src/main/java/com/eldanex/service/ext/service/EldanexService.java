/*
 * Picks, per account, either local or remote implementations of each extension service and exposes
 * them behind one facade. The constructor that is called fixes the mode once: the local one reads
 * the user and device IDs from the core service, and the remote one takes them as arguments. Every
 * getter then switches on that mode and builds a fresh service object on each call. Remote
 * variants get the stored user and device IDs plus the core service, while local variants mostly
 * get only the core service. isRemoteConnected goes through getNetworkService, so its ping runs
 * through whichever network implementation the mode selects.
 */
package com.eldanex.service.ext.service;

import com.eldanex.base.service.LogService;
import com.eldanex.service.ext.compression.ICompressionService;
import com.eldanex.service.ext.compression.CompressionSavingsAdapter;
import com.eldanex.service.ext.compression.RemoteCompressionService;
import com.eldanex.service.ext.contact.IContactService;
import com.eldanex.service.ext.contact.LocalContactService;
import com.eldanex.service.ext.contact.RemoteContactService;
import com.eldanex.service.ext.diagnostics.IDiagnosticService;
import com.eldanex.service.ext.diagnostics.LocalDiagnosticService;
import com.eldanex.service.ext.diagnostics.RemoteDiagnosticService;
import com.eldanex.service.ext.errors.IErrorsService;
import com.eldanex.service.ext.errors.ProtocolErrorsService;
import com.eldanex.service.ext.errors.ServiceErrorsService;
import com.eldanex.service.ext.file.FileServiceImpl;
import com.eldanex.service.ext.file.IFileService;
import com.eldanex.service.ext.file.ProtocolFileService;
import com.eldanex.service.ext.license.ILicenseService;
import com.eldanex.service.ext.license.LicenseServiceLocal;
import com.eldanex.service.ext.network.INetworkService;
import com.eldanex.service.ext.network.NetworkServiceLocal;
import com.eldanex.service.ext.network.RemoteNetworkService;
import com.eldanex.service.ext.persistence.IPersistenceService;
import com.eldanex.service.ext.persistence.LocalPersistenceService;
import com.eldanex.service.ext.persistence.RemotePersistenceService;
import com.eldanex.service.ext.preferences.IPreferencesService;
import com.eldanex.service.ext.preferences.LocalPreferencesService;
import com.eldanex.service.ext.preferences.RemotePreferencesService;
import com.eldanex.service.ext.reports.IReportService;
import com.eldanex.service.ext.reports.LocalReportService;
import com.eldanex.service.ext.reports.ReportServiceClient;
import com.eldanex.service.ext.scriptjob.IScriptJobService;
import com.eldanex.service.ext.scriptjob.RemoteScriptJobService;
import com.eldanex.service.ext.scriptjob.ScriptJobService;
import com.eldanex.service.ext.security.FileSecurityService;
import com.eldanex.service.ext.security.ISecurityService;
import com.eldanex.service.ext.security.ProtocolSecurityService;
import com.eldanex.service.ext.space.ISpaceService;
import com.eldanex.service.ext.space.DirectSpaceService;
import com.eldanex.service.ext.space.RemoteSpaceService;
import com.eldanex.service.ext.sync.ISyncService;
import com.eldanex.service.ext.sync.LocalSyncService;
import com.eldanex.service.ext.sync.RemoteSyncService;
import com.eldanex.service.ext.systeminfo.ISystemInfoService;
import com.eldanex.service.ext.systeminfo.LocalSystemInfoService;
import com.eldanex.service.ext.systeminfo.RemoteSystemInfoService;
import com.eldanex.service.ext.transfer.ITransferService;
import com.eldanex.service.ext.transfer.PushTransferService;
import com.eldanex.service.ext.transfer.ProtocolTransferService;
import com.eldanex.service.ext.update.IUpdateService;
import com.eldanex.service.ext.update.RemoteUpdateService;
import com.eldanex.service.ext.update.UpdateService;

import java.util.logging.Level;

/**
 * Holds no cached services: each getter allocates a new instance, so state kept inside a returned
 * service is not seen by later calls to the same getter.
 */
public class EldanexService implements IService {

	private com.eldanex.core.service.IService coreService;
	/**
	 * Set only by the two constructors and never reassigned, so the local or remote choice is
	 * fixed for the object's life and drives every getter's switch.
	 */
	private IServiceFactory.SERVICE_TYPE serviceType;
	/**
	 * In remote mode this and deviceId identify the peer that every remote service addresses; in
	 * local mode both hold this device's own IDs.
	 */
	private String userId;
	private String deviceId;
	/**
	 * Used here only in the failure log of isRemoteConnected and by the deprecated getter; no
	 * service is given it.
	 */
	private long accountId;

	/**
	 * Constructor for a local service implementation - userID and deviceID
	 * are taken from the core service
	 * @param coreService
	 * @param accountId
	 */
	public EldanexService(com.eldanex.core.service.IService coreService, long accountId) {
		this.coreService = coreService;
		this.serviceType = IServiceFactory.SERVICE_TYPE.LOCAL;
		this.accountId = accountId;
		// Dereferences coreService and its user and network services at once, so all must be
		// available at construction; the IDs are read once and not refreshed later.
		this.userId = this.coreService.getUserService().getSelfID();
		this.deviceId = this.coreService.getNetworkService().getSelfDeviceID();
	}

	/**
	 * Constructor for a remote service implementation - userID and deviceID
	 * need to be given.
	 * @param coreService
	 * @param accountId
	 * @param userId
	 * @param deviceId
	 * @throws Exception
	 */
	public EldanexService(com.eldanex.core.service.IService coreService, long accountId, String userId,
			String deviceId) throws Exception {
		this.coreService = coreService;
		this.serviceType = IServiceFactory.SERVICE_TYPE.REMOTE;
		this.accountId = accountId;
		// No check is made, so a null or empty ID is stored as given and passed unchanged to every
		// remote service built later.
		this.userId = userId;
		this.deviceId = deviceId;
	}

	@Override
	public boolean isRemoteConnected() {
		// Stays false when ping throws, so callers cannot tell a failed test from a negative ping.
		boolean found = false;

		try {
			// Builds a new network service just for this call; in LOCAL mode the ping goes through
			// NetworkServiceLocal rather than a remote peer.
			found = this.getNetworkService().ping();
		} catch (Exception ex) {
			// The message names the account, user and device so that a failure can be traced to
			// one peer; the stack trace also goes to standard error.
			LogService.log("Remote connection test failed for " + this.accountId + ", user:" + userId + "#"
					+ deviceId + " because "
					+ ex.getMessage(), Level.SEVERE);
			ex.printStackTrace();
		}

		return found;
	}

	@Override
	public String getUserId() {
		return userId;
	}

	@Override
	public String getDeviceId() {
		return deviceId;
	}

	@Override
	@Deprecated
	public long getAccountId() {
		return accountId;
	}

	@Override
	public IServiceFactory.SERVICE_TYPE getServiceType() {
		return this.serviceType;
	}

	@Override
	public com.eldanex.core.service.IService getCoreService() {
		return coreService;
	}

	@Override
	public ISyncService getSyncService() {
		ISyncService ss = null;

		// REMOTE picks the remote variant; LOCAL and any other value reach the default branch and
		// get the local one, the same pattern used by every getter below.
		switch (this.serviceType) {
		case REMOTE:
			// Only the remote sync service also receives this facade, which gives it a way to
			// reach the sibling services built here.
			ss = new RemoteSyncService(userId, deviceId, coreService, this);
			break;
		case LOCAL:
		default:
			ss = new LocalSyncService(coreService);
			break;
		}

		return ss;
	}

	@Override
	public ITransferService getTransferService() {
		ITransferService ts = null;

		switch (this.serviceType) {
		case REMOTE:
			ts = new ProtocolTransferService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			ts = new PushTransferService(coreService);
			break;
		}

		return ts;
	}

	@Override
	public IContactService getContactService() {
		IContactService cs = null;

		switch (this.serviceType) {
		case REMOTE:
			cs = new RemoteContactService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			cs = new LocalContactService(coreService);
			break;
		}

		return cs;
	}

	@Override
	public IReportService getReportService() {
		IReportService rs = null;

		switch (this.serviceType) {
		case REMOTE:
			rs = new ReportServiceClient(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			rs = new LocalReportService(coreService);
			break;
		}

		return rs;
	}

	@Override
	public ISpaceService getSpaceService() {
		ISpaceService ss = null;

		switch (this.serviceType) {
		case REMOTE:
			ss = new RemoteSpaceService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			ss = new DirectSpaceService(coreService);
			break;
		}

		return ss;
	}

	@Override
	public INetworkService getNetworkService() {
		INetworkService ns = null;

		// Example: an object made with the four-argument constructor has serviceType REMOTE, so
		// this returns a RemoteNetworkService addressed to that userId and deviceId.
		switch (this.serviceType) {
		case REMOTE:
			ns = new RemoteNetworkService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			ns = new NetworkServiceLocal(coreService);
			break;
		}

		return ns;
	}

	@Override
	public IDiagnosticService getDiagnosticService() {
		IDiagnosticService ds = null;

		switch (this.serviceType) {
		case REMOTE:
			ds = new RemoteDiagnosticService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			// Unlike the other local services, the local diagnostics service also receives the
			// user and device IDs.
			ds = new LocalDiagnosticService(userId, deviceId, coreService);
			break;
		}

		return ds;
	}

	@Override
	public ICompressionService getCompressionService() {
		ICompressionService cs = null;

		switch (this.serviceType) {
		case REMOTE:
			cs = new RemoteCompressionService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			cs = new CompressionSavingsAdapter(coreService);
			break;
		}

		return cs;
	}

	@Override
	public IErrorsService getErrorsService() {
		IErrorsService es = null;

		switch (this.serviceType) {
		case REMOTE:
			es = new ProtocolErrorsService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			es = new ServiceErrorsService(coreService);
			break;
		}

		return es;
	}

	@Override
	public IScriptJobService getScriptJobService() {
		IScriptJobService sjs = null;

		switch (this.serviceType) {
		case REMOTE:
			sjs = new RemoteScriptJobService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			sjs = new ScriptJobService(coreService);
			break;
		}

		return sjs;
	}

	@Override
	public ISystemInfoService getSystemInfoService() {
		ISystemInfoService sis = null;

		switch (this.serviceType) {
		case REMOTE:
			sis = new RemoteSystemInfoService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			sis = new LocalSystemInfoService(coreService);
			break;
		}

		return sis;
	}

	@Override
	public IPersistenceService getPersistenceService() {
		IPersistenceService ps = null;

		switch (this.serviceType) {
		case REMOTE:
			ps = new RemotePersistenceService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			ps = new LocalPersistenceService(coreService);
			break;
		}

		return ps;
	}

	@Override
	public IPreferencesService getPreferencesService() {
		IPreferencesService ps = null;

		switch (this.serviceType) {
		case REMOTE:
			ps = new RemotePreferencesService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			ps = new LocalPreferencesService(coreService);
			break;
		}

		return ps;
	}

	@Override
	public IFileService getFileService() {
		IFileService fs = null;

		switch (this.serviceType) {
		case REMOTE:
			fs = new ProtocolFileService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			fs = new FileServiceImpl(coreService);
			break;
		}

		return fs;
	}

	@Override
	public ILicenseService getLicenseService() {
		ILicenseService ls = null;

		switch (this.serviceType) {
		case REMOTE:
			// No remote license service is built, so in REMOTE mode callers receive null and must
			// check for it before use.
			ls = null;
			break;
		case LOCAL:
		default:
			ls = new LicenseServiceLocal(coreService);
			break;
		}

		return ls;
	}

	@Override
	public ISecurityService getSecurityService() {
		ISecurityService ss = null;

		switch (this.serviceType) {
		case REMOTE:
			ss = new ProtocolSecurityService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			// The local security service is built without the core service, unlike every other
			// local variant here.
			ss = new FileSecurityService();
			break;
		}

		return ss;
	}

	@Override
	public IUpdateService getUpdateService() {
		IUpdateService us = null;

		switch (this.serviceType) {
		case REMOTE:
			us = new RemoteUpdateService(userId, deviceId, coreService);
			break;
		case LOCAL:
		default:
			us = new UpdateService(coreService);
			break;
		}

		return us;
	}

}
