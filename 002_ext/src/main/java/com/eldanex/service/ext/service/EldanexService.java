package com.eldanex.service.ext.service;

import com.eldanex.base.service.LogService;
import com.eldanex.service.ext.compression.ICompressionService;
import com.eldanex.service.ext.compression.CompressionLogFetcher;
import com.eldanex.service.ext.compression.CompressionService;
import com.eldanex.service.ext.contact.IContactService;
import com.eldanex.service.ext.contact.ContactServiceAdapter;
import com.eldanex.service.ext.contact.RemoteContactService;
import com.eldanex.service.ext.diagnostics.IDiagnosticService;
import com.eldanex.service.ext.diagnostics.LocalDiagnosticService;
import com.eldanex.service.ext.diagnostics.RemoteDiagnosticService;
import com.eldanex.service.ext.errors.IErrorsService;
import com.eldanex.service.ext.errors.LocalErrorsService;
import com.eldanex.service.ext.errors.RemoteErrorsService;
import com.eldanex.service.ext.file.IFileService;
import com.eldanex.service.ext.file.LocalFileService;
import com.eldanex.service.ext.file.RemoteFileService;
import com.eldanex.service.ext.license.ILicenseService;
import com.eldanex.service.ext.license.LocalLicenseService;
import com.eldanex.service.ext.network.INetworkService;
import com.eldanex.service.ext.network.LocalNetworkService;
import com.eldanex.service.ext.network.RemoteNetworkService;
import com.eldanex.service.ext.persistence.IPersistenceService;
import com.eldanex.service.ext.persistence.LocalPersistenceService;
import com.eldanex.service.ext.persistence.RemotePersistenceService;
import com.eldanex.service.ext.preferences.IPreferencesService;
import com.eldanex.service.ext.preferences.LocalPreferencesService;
import com.eldanex.service.ext.preferences.RemotePreferencesService;
import com.eldanex.service.ext.reports.IReportService;
import com.eldanex.service.ext.reports.LocalReportService;
import com.eldanex.service.ext.reports.RemoteReportService;
import com.eldanex.service.ext.scriptjob.IScriptJobService;
import com.eldanex.service.ext.scriptjob.LocalScriptJobService;
import com.eldanex.service.ext.scriptjob.RemoteScriptJobService;
import com.eldanex.service.ext.security.ISecurityService;
import com.eldanex.service.ext.security.FileSecurityService;
import com.eldanex.service.ext.security.RemoteSecurityService;
import com.eldanex.service.ext.space.ISpaceService;
import com.eldanex.service.ext.space.SpaceServiceAdapter;
import com.eldanex.service.ext.space.RemoteSpaceService;
import com.eldanex.service.ext.sync.ISyncService;
import com.eldanex.service.ext.sync.RuleSyncService;
import com.eldanex.service.ext.sync.RemoteSyncService;
import com.eldanex.service.ext.systeminfo.ISystemInfoService;
import com.eldanex.service.ext.systeminfo.SystemInfoProvider;
import com.eldanex.service.ext.systeminfo.RemoteSystemInfoService;
import com.eldanex.service.ext.transfer.ITransferService;
import com.eldanex.service.ext.transfer.LocalTransferService;
import com.eldanex.service.ext.transfer.TransferExecutor;
import com.eldanex.service.ext.update.IUpdateService;
import com.eldanex.service.ext.update.LocalUpdateService;
import com.eldanex.service.ext.update.RemoteUpdateService;

import java.util.logging.Level;

public class EldanexService implements IService {

	private com.eldanex.core.service.IService coreService;
	private IServiceFactory.SERVICE_TYPE serviceType;
	private String userId, deviceId;
	private long accountId;

	/** Local service */
	public EldanexService(final com.eldanex.core.service.IService service, final long accountId) {
        this.coreService = service;
        this.serviceType = IServiceFactory.SERVICE_TYPE.LOCAL;
        this.accountId = accountId;

        // Set the ids
        this.userId = service.getUserService().getSelfID();
        this.deviceId = service.getNetworkService().getSelfDeviceID();
    }

	/** Remote service */
	public EldanexService(final com.eldanex.core.service.IService coreService, final long accountId, final String userId, final String deviceId) throws Exception {
        this.coreService = coreService;
        this.serviceType = IServiceFactory.SERVICE_TYPE.REMOTE;
        this.accountId = accountId;
        this.userId = userId;
        this.deviceId = deviceId;
    }

    /** Method used to determine if the Eldanex network service is reachable*/
    @Override
	public boolean isRemoteConnected() {
        boolean isConnected = false;
        try {
            isConnected = this.getNetworkService().ping();
            
        } catch (Exception e) {
        	LogService.log(new StringBuilder().append("Remote connection test failed for ").append(this.accountId)
            		.append(", user:").append(this.userId).append("#").append(this.deviceId)
            		.append(" because ").append(e.getMessage()).toString(), Level.SEVERE);
        	e.printStackTrace();
        }
        return isConnected;
    }

    @Override
	public String getUserId() {
        return this.userId;
    }

    @Override
	public String getDeviceId() {
        return this.deviceId;
    }

    @Override
	public long getAccountId() {
    	return this.accountId;
    }

    @Override
	public IServiceFactory.SERVICE_TYPE getServiceType() {
        return this.serviceType;
    }

    @Override
	public com.eldanex.core.service.IService getCoreService() {
        return this.coreService;
    }

    @Override
	public ISyncService getSyncService() {
        switch (this.serviceType) {
            case REMOTE:
    			return new RemoteSyncService(this.userId, this.deviceId, this.coreService, this);
            default:
                return new RuleSyncService(this.coreService);
        }
    }

    @Override
	public ITransferService getTransferService() {
        switch (this.serviceType) {
            case REMOTE:
                return new TransferExecutor(this.userId, this.deviceId, this.coreService);
            default:
                return new LocalTransferService(this.coreService);
        }
    }

    @Override
	public IContactService getContactService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemoteContactService(this.userId, this.deviceId, this.coreService);
            default:
                return new ContactServiceAdapter(this.coreService);
        }
    }

    @Override
	public IReportService getReportService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemoteReportService(this.userId, this.deviceId, this.coreService);
            default:
                return new LocalReportService(this.coreService);
        }
    }

    @Override
	public ISpaceService getSpaceService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemoteSpaceService(this.userId, this.deviceId, this.coreService);
            default:
                return new SpaceServiceAdapter(this.coreService);
        }
    }

    @Override
	public INetworkService getNetworkService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemoteNetworkService(this.userId, this.deviceId, this.coreService);
            default:
                return new LocalNetworkService(this.coreService);
        }
    }

    @Override
	public IDiagnosticService getDiagnosticService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemoteDiagnosticService(this.userId, this.deviceId, this.coreService);
            default:
                return new LocalDiagnosticService(this.userId, this.deviceId, this.coreService);
        }
    }

    @Override
	public ICompressionService getCompressionService() {
        switch (this.serviceType) {
            case REMOTE:
                return new CompressionService(this.userId, this.deviceId, this.coreService);
            default:
                return new CompressionLogFetcher(this.coreService);
        }
    }

    @Override
	public IErrorsService getErrorsService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemoteErrorsService(this.userId, this.deviceId, this.coreService);
            default:
                return new LocalErrorsService(this.coreService);
        }
    }

    @Override
	public IScriptJobService getScriptJobService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemoteScriptJobService(this.userId, this.deviceId, this.coreService);
            default:
                return new LocalScriptJobService(this.coreService);
        }
    }

    @Override
	public ISystemInfoService getSystemInfoService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemoteSystemInfoService(this.userId, this.deviceId, this.coreService);
            default:
                return new SystemInfoProvider(this.coreService);
        }
    }

    @Override
	public IPersistenceService getPersistenceService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemotePersistenceService(userId, deviceId, coreService);
            default:
        		return new LocalPersistenceService(coreService);
        }
    }

    @Override
	public IPreferencesService getPreferencesService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemotePreferencesService(this.userId, this.deviceId, this.coreService);
            default:
        		return new LocalPreferencesService(this.coreService);
        }
    }

    @Override
	public IFileService getFileService() {
        switch (this.serviceType) {
            case REMOTE:
                return new RemoteFileService(this.userId, this.deviceId, this.coreService);
            default:
        		return new LocalFileService(this.coreService);
        }
    }
    
    @Override
	public ILicenseService getLicenseService() {
        switch (this.serviceType) {
            case REMOTE:
            	return null;
            default:
        		return new LocalLicenseService(this.coreService);
        }
    }

	@Override
	public ISecurityService getSecurityService() {
		switch (this.serviceType) {
	        case REMOTE:
	            return new RemoteSecurityService(this.userId, this.deviceId, this.coreService);
	        default:
	    		return new FileSecurityService();
		}
	}

	@Override
	public IUpdateService getUpdateService() {
		switch (this.serviceType) {
	        case REMOTE:
	            return new RemoteUpdateService(this.userId, this.deviceId, this.coreService);
	        default:
	    		return new LocalUpdateService(this.coreService);
		}
	}
}
