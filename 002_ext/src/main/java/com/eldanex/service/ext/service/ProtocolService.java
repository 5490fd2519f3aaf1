package com.eldanex.service.ext.service;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.SchedulerService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.core.service.IProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.compression.AmountSavedRequest;
import com.eldanex.service.ext.compression.AmountSpentRequest;
import com.eldanex.service.ext.compression.CompressCancelProtocol;
import com.eldanex.service.ext.compression.CompressFormatProtocol;
import com.eldanex.service.ext.compression.CompressListProtocol;
import com.eldanex.service.ext.compression.CompressProgressProtocol;
import com.eldanex.service.ext.compression.CompressSettingsProtocol;
import com.eldanex.service.ext.compression.CompressTestProtocol;
import com.eldanex.service.ext.compression.CompressionLogProtocol;
import com.eldanex.service.ext.contact.AddContactRequest;
import com.eldanex.service.ext.contact.ContactDeviceProtocol;
import com.eldanex.service.ext.contact.ContactListRequest;
import com.eldanex.service.ext.contact.ContactUpdateProtocol;
import com.eldanex.service.ext.diagnostics.DiagnosticsDumpProtocol;
import com.eldanex.service.ext.diagnostics.DiagnosticsLogProtocol;
import com.eldanex.service.ext.diagnostics.DiagnosticsReportProtocol;
import com.eldanex.service.ext.diagnostics.DiagnosticsTraceProtocol;
import com.eldanex.service.ext.errors.DeleteErrorRequest;
import com.eldanex.service.ext.errors.ErrorClearProtocol;
import com.eldanex.service.ext.errors.ErrorListRequest;
import com.eldanex.service.ext.file.CreateFileProtocol;
import com.eldanex.service.ext.file.DeleteFilesProtocol;
import com.eldanex.service.ext.file.DeletePendingFilesProtocol;
import com.eldanex.service.ext.file.FileUploadProtocol;
import com.eldanex.service.ext.file.FilesGetNestedListingProtocol;
import com.eldanex.service.ext.file.FilesInDirCountProtocol;
import com.eldanex.service.ext.file.GetFileProtocol;
import com.eldanex.service.ext.file.GetFilesByStatusProtocol;
import com.eldanex.service.ext.file.ListFoldersProtocol;
import com.eldanex.service.ext.network.NetworkInfoProtocol;
import com.eldanex.service.ext.notification.NotificationAckProtocol;
import com.eldanex.service.ext.notification.NotificationListProtocol;
import com.eldanex.service.ext.notification.NotificationSubscribeProtocol;
import com.eldanex.service.ext.persistence.PersistenceLoadProtocol;
import com.eldanex.service.ext.persistence.PersistenceSaveProtocol;
import com.eldanex.service.ext.preferences.PreferenceReadProtocol;
import com.eldanex.service.ext.preferences.PreferenceWriteProtocol;
import com.eldanex.service.ext.reports.RecentTransfersProtocol;
import com.eldanex.service.ext.reports.ReportDeleteProtocol;
import com.eldanex.service.ext.reports.ReportDetailProtocol;
import com.eldanex.service.ext.reports.ReportExportProtocol;
import com.eldanex.service.ext.reports.ReportListProtocol;
import com.eldanex.service.ext.reports.ReportScheduleProtocol;
import com.eldanex.service.ext.scriptjob.LocalScriptJobService;
import com.eldanex.service.ext.scriptjob.MarkScriptJobCompletedProtocol;
import com.eldanex.service.ext.scriptjob.ScriptJobCancelProtocol;
import com.eldanex.service.ext.scriptjob.ScriptJobExecuteProtocol;
import com.eldanex.service.ext.scriptjob.ScriptJobLogProtocol;
import com.eldanex.service.ext.scriptjob.ScriptJobResultTable;
import com.eldanex.service.ext.scriptjob.ScriptJobRuleResultsRequest;
import com.eldanex.service.ext.security.SecurityAuditProtocol;
import com.eldanex.service.ext.security.SecurityCertProtocol;
import com.eldanex.service.ext.security.SecurityKeyProtocol;
import com.eldanex.service.ext.security.SecurityLoginProtocol;
import com.eldanex.service.ext.security.SecurityPolicyProtocol;
import com.eldanex.service.ext.space.SpaceAddProtocol;
import com.eldanex.service.ext.space.SpaceByIdProtocol;
import com.eldanex.service.ext.space.SpaceByProtocol;
import com.eldanex.service.ext.space.SpaceByTypeProtocol;
import com.eldanex.service.ext.space.SpaceDeleteProtocol;
import com.eldanex.service.ext.space.SpaceDownloadFolderProtocol;
import com.eldanex.service.ext.space.SpaceFilesProtocol;
import com.eldanex.service.ext.space.SpaceMembersProtocol;
import com.eldanex.service.ext.space.SpaceMembershipProtocol;
import com.eldanex.service.ext.space.SpaceOptionUpdateProtocol;
import com.eldanex.service.ext.space.SpaceOptionsProtocol;
import com.eldanex.service.ext.sync.AddRuleProtocol;
import com.eldanex.service.ext.sync.ClearSpaceProtocol;
import com.eldanex.service.ext.sync.DeleteRuleProtocol;
import com.eldanex.service.ext.sync.ExecuteRuleProtocol;
import com.eldanex.service.ext.sync.GetPollTimeProtocol;
import com.eldanex.service.ext.sync.RuleEnabledProtocol;
import com.eldanex.service.ext.sync.RuleSyncService;
import com.eldanex.service.ext.sync.SetPollTimeProtocol;
import com.eldanex.service.ext.sync.SetRealTimeSyncProtocol;
import com.eldanex.service.ext.sync.SetRuleEnabledProtocol;
import com.eldanex.service.ext.sync.SetRuleOptionProtocol;
import com.eldanex.service.ext.sync.SyncCancelProtocol;
import com.eldanex.service.ext.sync.SyncFileProtocol;
import com.eldanex.service.ext.sync.SyncSettingsProtocol;
import com.eldanex.service.ext.systeminfo.LogProtocol;
import com.eldanex.service.ext.systeminfo.SystemInfoDetailProtocol;
import com.eldanex.service.ext.transfer.TransferQueueProtocol;
import com.eldanex.service.ext.update.UpdateProtocol;
import com.eldanex.service.ext.util.EldanexServiceWork;

import java.util.logging.Level;

/**
 * Service is the service that provides protocol handlers for a variety of
 * actions that the client normally would like to initiate on their
 * clients. It also prepares the service to accept incoming requests
 * from clients on other machines.
 */
public class ProtocolService
{
	private IService service;
	private SpaceCompletedCallback completedCallback;

	public ProtocolService(IService service)
	{
		this.service = service;
		new LocalScriptJobService(service);
		/*
		 * Register the request handlers for this service.
		 */
		init();
	}

	private void init()
	{
		try
		{
			if (service == null)
				throw new Exception("Service was not initialized before initing ProtocolHandler");
			new PreferenceReadProtocol(service).registerProtocols();
			new PreferenceWriteProtocol(service).registerProtocols();

			new SystemInfoDetailProtocol(service).registerProtocols();

			/*
			 * Contacts
			 */
			new ContactListRequest(service).registerProtocols();

			/*
			 * Spaces
			 */
			new SpaceByProtocol(service).registerProtocols();
			new SpaceByTypeProtocol(service).registerProtocols();
			new SpaceByIdProtocol(service).registerProtocols();
			new SpaceMembersProtocol(service).registerProtocols();
			new SpaceDeleteProtocol(service).registerProtocols();
			new SpaceOptionsProtocol(service).registerProtocols();
			new SpaceDownloadFolderProtocol(service).registerProtocols();
			new SpaceOptionUpdateProtocol(service).registerProtocols();
			new SpaceMembershipProtocol(service).registerProtocols();
			new SpaceAddProtocol(service).registerProtocols();

			new ListFoldersProtocol(service).registerProtocols();

			/*
			 * Logs
			 */
			new LogProtocol(service).registerProtocols();
			new DiagnosticsDumpProtocol(service).registerProtocols();
			new DiagnosticsReportProtocol(service).registerProtocols();
			new DiagnosticsTraceProtocol(service).registerProtocols();
			new DiagnosticsLogProtocol(service).registerProtocols();

			/*
			 * Sync
			 */
			new AddRuleProtocol(service).registerProtocols();
			new SyncCancelProtocol(service).registerProtocols();
			new DeleteRuleProtocol(service).registerProtocols();
			new ExecuteRuleProtocol(service).registerProtocols();
			new RuleEnabledProtocol(service).registerProtocols();
			new SetRuleEnabledProtocol(service).registerProtocols();
			new SyncSettingsProtocol(service).registerProtocols();
			new SyncFileProtocol(service).registerProtocols();
			new SetRuleOptionProtocol(service).registerProtocols();
			new SetRealTimeSyncProtocol(service).registerProtocols();

			/*
			 * Notifications
			 */
			new NotificationListProtocol(service).registerProtocols();
			new NotificationSubscribeProtocol(service).registerProtocols();
			new NotificationAckProtocol(service).registerProtocols();

			new RecentTransfersProtocol(service).registerProtocols();
			new GetFilesByStatusProtocol(service).registerProtocols();
			new GetFileProtocol(service).registerProtocols();
			new DeleteFilesProtocol(service).registerProtocols();
			new CreateFileProtocol(service).registerProtocols();
			new FilesInDirCountProtocol(service).registerProtocols();
			new FilesGetNestedListingProtocol(service).registerProtocols();
			new ReportScheduleProtocol(service).registerProtocols();
			new DeletePendingFilesProtocol(service).registerProtocols();
			new SetPollTimeProtocol(service).registerProtocols();
			new GetPollTimeProtocol(service).registerProtocols();

			/*
			 * Export
			 */
			new ReportExportProtocol(service).registerProtocols();

			/*
			 * Contact Add
			 */
			new AddContactRequest(service).registerProtocols();

			new ContactDeviceProtocol(service).registerProtocols();

			/*
			 * Persistence
			 */
			new PersistenceLoadProtocol(service).registerProtocols();
			new PersistenceSaveProtocol(service).registerProtocols();

			// Job Service
			new ScriptJobLogProtocol(service).registerProtocols();
			new ScriptJobRuleResultsRequest(service).registerProtocols();
			new ReportListProtocol(service).registerProtocols();
			new ReportDetailProtocol(service).registerProtocols();

			/*
			 * Contact Update
			 */
			new ContactUpdateProtocol(service).registerProtocols();

			new ErrorListRequest(service).registerProtocols();
			new DeleteErrorRequest(service).registerProtocols();
			new ErrorClearProtocol(service).registerProtocols();
			new ClearSpaceProtocol(service).registerProtocols();

			new UpdateProtocol(service).registerProtocols();
			new CompressionLogProtocol(service).registerProtocols();
			new CompressFormatProtocol(service).registerProtocols();
			new CompressTestProtocol(service).registerProtocols();
			new CompressListProtocol(service).registerProtocols();
			new AmountSavedRequest(service).registerProtocols();
			new AmountSpentRequest(service).registerProtocols();
			new CompressCancelProtocol(service).registerProtocols();
			new CompressSettingsProtocol(service).registerProtocols();

			new CompressProgressProtocol(service).registerProtocols();

			new NetworkInfoProtocol(service).registerProtocols();

			/*
			 * ScriptJobProtocols
			 */
			new ScriptJobExecuteProtocol(service).registerProtocols();
			new ScriptJobCancelProtocol(service).registerProtocols();
			new MarkScriptJobCompletedProtocol(service).registerProtocols();

			/*
			 * File upload
			 */
			new FileUploadProtocol(service).registerProtocols();

			/*
			 * Transfers
			 */
			new TransferQueueProtocol(service).registerProtocols();
			new SpaceFilesProtocol(service).registerProtocols();

			/*
			 * Security
			 */
			new SecurityKeyProtocol(service).registerProtocols();
			new SecurityLoginProtocol(service).registerProtocols();
			new SecurityCertProtocol(service).registerProtocols();
			new SecurityPolicyProtocol(service).registerProtocols();
			new SecurityAuditProtocol(service).registerProtocols();

			new ReportDeleteProtocol(service).registerProtocols();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void init(String appName, IDatabaseService databaseService)
	{
		try
		{
			ScriptJobResultTable.initialize(databaseService);
			TransfersService.getInstance().init(500); // this should be a
			// default variable
			TransfersService.getInstance().start();

			EldanexServiceWork.initScheduledWork(service);

			// Patch update ,Space completed event
			try
			{
				completedCallback = new SpaceCompletedCallback(service);
				EventService.subscribe(IEvent.EVENT.SPACECOMPLETED, completedCallback);
			}
			catch (Exception e)
			{
				LogService.log(
						"callback for SPACE_COMPLETED unable to register Patch Update will not work",
						Level.SEVERE);
			}

			new RuleSyncService(service);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void close()
	{
		try
		{
			SchedulerService.getInstance().cancelWork("PS.ClientPingThread");
			SchedulerService.getInstance().close();

			TransfersService.getInstance().stop();

			// Patch update , Space completed event
			EventService.unSubscribe(IEvent.EVENT.SPACECOMPLETED, completedCallback);
		}
		catch (Exception e)
		{

		}
	}

	public void registerProtocol(String request, IProtocol handler)
	{
		service.getMessageService().setProtocolHandler(request, handler);
	}

	public void unRegisterProtocol(String request)
	{
		service.getMessageService().setProtocolHandler(request, null);
	}

}
