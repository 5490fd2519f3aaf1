/*
 * Wires protocol handlers and background services around one shared IService. The constructor
 * builds a ScriptJobService, then creates each listed protocol with that service and calls
 * registerProtocols on it. init later creates the script job reports table, starts the transfers
 * service and scheduled work, subscribes a SpaceCompletedCallback to space-completed events and
 * builds a LocalSyncService. close ends the scheduled work, stops transfers and unsubscribes the
 * callback that init stored, so the expected order is constructor, init, close. registerProtocol
 * and unRegisterProtocol change one handler entry on the service's message service at a time.
 */
package com.eldanex.service.ext.service;

import com.eldanex.base.service.EventService;
import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.IEvent;
import com.eldanex.base.service.LogService;
import com.eldanex.base.service.TransfersService;
import com.eldanex.core.service.IProtocol;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.compression.AmountSavedProtocol;
import com.eldanex.service.ext.compression.ByMonthProtocol;
import com.eldanex.service.ext.compression.CompressionPercentageProtocol;
import com.eldanex.service.ext.compression.CostPerMBProtocol;
import com.eldanex.service.ext.compression.DataSavedProtocol;
import com.eldanex.service.ext.compression.MonthlyUsageProtocol;
import com.eldanex.service.ext.compression.SetCostPerMBProtocol;
import com.eldanex.service.ext.compression.TotalAmountSpentProtocol;
import com.eldanex.service.ext.compression.TotalCompressedSizeProtocol;
import com.eldanex.service.ext.contact.AddContactProtocol;
import com.eldanex.service.ext.contact.GetContactsProtocol;
import com.eldanex.service.ext.contact.RemoveContactProtocol;
import com.eldanex.service.ext.contact.UpdateContactProtocol;
import com.eldanex.service.ext.diagnostics.OnlineCheckProtocol;
import com.eldanex.service.ext.diagnostics.ReceiveFileProtocol;
import com.eldanex.service.ext.diagnostics.SendFileProtocol;
import com.eldanex.service.ext.diagnostics.WritePermissionProtocol;
import com.eldanex.service.ext.errors.DeleteErrorProtocol;
import com.eldanex.service.ext.errors.GetErrorStatsProtocol;
import com.eldanex.service.ext.errors.GetErrorsProtocol;
import com.eldanex.service.ext.file.CreateFileProtocol;
import com.eldanex.service.ext.file.DeleteFilesProtocol;
import com.eldanex.service.ext.file.DeletePendingFilesProtocol;
import com.eldanex.service.ext.file.FilesGetNestedListingProtocol;
import com.eldanex.service.ext.file.FilesInDirCountProtocol;
import com.eldanex.service.ext.file.GetFileProtocol;
import com.eldanex.service.ext.file.GetFilesByStatusProtocol;
import com.eldanex.service.ext.file.GetFilesProtocol;
import com.eldanex.service.ext.file.ListFoldersProtocol;
import com.eldanex.service.ext.network.NetworkInfoProtocol;
import com.eldanex.service.ext.notification.GetEmailSubscriberProtocol;
import com.eldanex.service.ext.notification.GetNotificationStatusProtocol;
import com.eldanex.service.ext.notification.SetEmailSubscriberProtocol;
import com.eldanex.service.ext.persistence.RecordsCountProtocol;
import com.eldanex.service.ext.persistence.SizeProtocol;
import com.eldanex.service.ext.preferences.PreferencesGetProtocol;
import com.eldanex.service.ext.preferences.PreferencesSetProtocol;
import com.eldanex.service.ext.reports.ClearTransferReportProtocol;
import com.eldanex.service.ext.reports.RecentTransfersProtocol;
import com.eldanex.service.ext.reports.SentCountsProtocol;
import com.eldanex.service.ext.reports.TransferCountsProtocol;
import com.eldanex.service.ext.reports.XferLogsProtocol;
import com.eldanex.service.ext.scriptjob.MarkScriptJobCompletedProtocol;
import com.eldanex.service.ext.scriptjob.RuleResultsProtocol;
import com.eldanex.service.ext.scriptjob.RunScriptJobProtocol;
import com.eldanex.service.ext.scriptjob.ScriptJobCompletedProtocol;
import com.eldanex.service.ext.scriptjob.ScriptJobReportsTable;
import com.eldanex.service.ext.scriptjob.ScriptJobService;
import com.eldanex.service.ext.scriptjob.ScriptJobTableProtocol;
import com.eldanex.service.ext.security.AddEntryProtocol;
import com.eldanex.service.ext.security.GetEntriesProtocol;
import com.eldanex.service.ext.security.GetPermittedFoldersProtocol;
import com.eldanex.service.ext.security.RemoveEntryProtocol;
import com.eldanex.service.ext.security.SetPermittedFoldersProtocol;
import com.eldanex.service.ext.space.AddSpaceProtocol;
import com.eldanex.service.ext.space.DeleteSpaceProtocol;
import com.eldanex.service.ext.space.GetDownloadSpaceFolderProtocol;
import com.eldanex.service.ext.space.GetFilesBySpaceProtocol;
import com.eldanex.service.ext.space.GetMembersProtocol;
import com.eldanex.service.ext.space.GetSpaceByIdProtocol;
import com.eldanex.service.ext.space.GetSpaceOptionsProtocol;
import com.eldanex.service.ext.space.GetSpaceProtocol;
import com.eldanex.service.ext.space.GetSpacesByTypeProtocol;
import com.eldanex.service.ext.space.IsMemberProtocol;
import com.eldanex.service.ext.space.UpdateSpaceOptionProtocol;
import com.eldanex.service.ext.sync.AddRuleProtocol;
import com.eldanex.service.ext.sync.ClearSyncSpaceProtocol;
import com.eldanex.service.ext.sync.DeleteRuleProtocol;
import com.eldanex.service.ext.sync.ExecuteRuleProtocol;
import com.eldanex.service.ext.sync.GetPollTimeProtocol;
import com.eldanex.service.ext.sync.GetSpaceXmlProtocol;
import com.eldanex.service.ext.sync.IsRuleEnabledProtocol;
import com.eldanex.service.ext.sync.LocalSyncService;
import com.eldanex.service.ext.sync.SetPollTimeProtocol;
import com.eldanex.service.ext.sync.SetRealTimeSyncProtocol;
import com.eldanex.service.ext.sync.SetRuleEnabledProtocol;
import com.eldanex.service.ext.sync.SetRuleOptionProtocol;
import com.eldanex.service.ext.sync.SyncProtocol;
import com.eldanex.service.ext.sync.UpdateRuleProtocol;
import com.eldanex.service.ext.systeminfo.LogProtocol;
import com.eldanex.service.ext.systeminfo.SystemInfoProtocol;
import com.eldanex.service.ext.transfer.TransferProtocol;
import com.eldanex.service.ext.update.UpdateProtocol;
import com.eldanex.service.ext.util.EldanexServiceWork;

import java.util.logging.Level;

public class ProtocolService
{
	/**
	 * Shared with every protocol created in the constructor and read again by init, by the
	 * callback it builds and by the two register methods; it is assigned once, in the constructor.
	 */
	private IService		service;
	/**
	 * Set only by init after the callback is built; close unsubscribes this same instance, so it
	 * is still null when init never reached that step and close then passes null to unSubscribe.
	 */
	private SpaceCompletedCallback	spaceCompletedCallback;

	/**
	 * Throws when service is null or when any protocol fails to construct or register. The
	 * exception is logged and rethrown, so the caller gets no ProtocolService object. Protocols
	 * registered before the failing one stay registered with the message service, because nothing
	 * here removes them.
	 */
	public ProtocolService(IService service) throws Exception
	{
		this.service = service;
		// constructed for its side effects only
		new ScriptJobService(service);
		// The ScriptJobService above is built before this try and before the null check, so it
		// receives the service even when that is null.
		try
		{
			// Registration runs in the listed order and every protocol gets the same service; if
			// one constructor or registerProtocols call throws, the remaining ones are skipped.
			// Two classes share the simple name MonthlyUsageProtocol. The imported name refers to
			// the compression one, so the reports one is written fully qualified, and both are
			// registered. The fully qualified file GetFilesProtocol names the same class as its
			// import.
			if (this.service != null)
			{
				(new PreferencesGetProtocol(this.service)).registerProtocols();
				(new PreferencesSetProtocol(this.service)).registerProtocols();
				(new SystemInfoProtocol(this.service)).registerProtocols();
				(new GetContactsProtocol(this.service)).registerProtocols();
				(new GetSpaceProtocol(this.service)).registerProtocols();
				(new GetSpacesByTypeProtocol(this.service)).registerProtocols();
				(new GetSpaceByIdProtocol(this.service)).registerProtocols();
				(new GetMembersProtocol(this.service)).registerProtocols();
				(new DeleteSpaceProtocol(this.service)).registerProtocols();
				(new GetSpaceOptionsProtocol(this.service)).registerProtocols();
				(new GetDownloadSpaceFolderProtocol(this.service)).registerProtocols();
				(new UpdateSpaceOptionProtocol(this.service)).registerProtocols();
				(new IsMemberProtocol(this.service)).registerProtocols();
				(new AddSpaceProtocol(this.service)).registerProtocols();
				(new ListFoldersProtocol(this.service)).registerProtocols();
				(new LogProtocol(this.service)).registerProtocols();
				(new OnlineCheckProtocol(this.service)).registerProtocols();
				(new WritePermissionProtocol(this.service)).registerProtocols();
				(new SendFileProtocol(this.service)).registerProtocols();
				(new ReceiveFileProtocol(this.service)).registerProtocols();
				(new AddRuleProtocol(this.service)).registerProtocols();
				(new GetSpaceXmlProtocol(this.service)).registerProtocols();
				(new DeleteRuleProtocol(this.service)).registerProtocols();
				(new ExecuteRuleProtocol(this.service)).registerProtocols();
				(new IsRuleEnabledProtocol(this.service)).registerProtocols();
				(new SetRuleEnabledProtocol(this.service)).registerProtocols();
				(new UpdateRuleProtocol(this.service)).registerProtocols();
				(new SyncProtocol(this.service)).registerProtocols();
				(new SetRuleOptionProtocol(this.service)).registerProtocols();
				(new SetRealTimeSyncProtocol(this.service)).registerProtocols();
				(new GetEmailSubscriberProtocol(this.service)).registerProtocols();
				(new SetEmailSubscriberProtocol(this.service)).registerProtocols();
				(new GetNotificationStatusProtocol(this.service)).registerProtocols();
				(new RecentTransfersProtocol(this.service)).registerProtocols();
				(new GetFilesByStatusProtocol(this.service)).registerProtocols();
				(new GetFileProtocol(this.service)).registerProtocols();
				(new DeleteFilesProtocol(this.service)).registerProtocols();
				(new CreateFileProtocol(this.service)).registerProtocols();
				(new FilesInDirCountProtocol(this.service)).registerProtocols();
				(new FilesGetNestedListingProtocol(this.service)).registerProtocols();
				(new ClearTransferReportProtocol(this.service)).registerProtocols();
				(new DeletePendingFilesProtocol(this.service)).registerProtocols();
				(new SetPollTimeProtocol(this.service)).registerProtocols();
				(new GetPollTimeProtocol(this.service)).registerProtocols();
				(new com.eldanex.service.ext.reports.MonthlyUsageProtocol(this.service)).registerProtocols();
				(new AddContactProtocol(this.service)).registerProtocols();
				(new RemoveContactProtocol(this.service)).registerProtocols();
				(new SizeProtocol(this.service)).registerProtocols();
				(new RecordsCountProtocol(this.service)).registerProtocols();
				(new ScriptJobTableProtocol(this.service)).registerProtocols();
				(new RuleResultsProtocol(this.service)).registerProtocols();
				(new SentCountsProtocol(this.service)).registerProtocols();
				(new TransferCountsProtocol(this.service)).registerProtocols();
				(new UpdateContactProtocol(this.service)).registerProtocols();
				(new GetErrorsProtocol(this.service)).registerProtocols();
				(new DeleteErrorProtocol(this.service)).registerProtocols();
				(new GetErrorStatsProtocol(this.service)).registerProtocols();
				(new ClearSyncSpaceProtocol(this.service)).registerProtocols();
				(new UpdateProtocol(this.service)).registerProtocols();
				(new ByMonthProtocol(this.service)).registerProtocols();
				(new MonthlyUsageProtocol(this.service)).registerProtocols();
				(new SetCostPerMBProtocol(this.service)).registerProtocols();
				(new CostPerMBProtocol(this.service)).registerProtocols();
				(new AmountSavedProtocol(this.service)).registerProtocols();
				(new TotalAmountSpentProtocol(this.service)).registerProtocols();
				(new DataSavedProtocol(this.service)).registerProtocols();
				(new TotalCompressedSizeProtocol(this.service)).registerProtocols();
				(new CompressionPercentageProtocol(this.service)).registerProtocols();
				(new NetworkInfoProtocol(this.service)).registerProtocols();
				(new RunScriptJobProtocol(this.service)).registerProtocols();
				(new MarkScriptJobCompletedProtocol(this.service)).registerProtocols();
				(new ScriptJobCompletedProtocol(this.service)).registerProtocols();
				(new com.eldanex.service.ext.file.GetFilesProtocol(this.service)).registerProtocols();
				(new TransferProtocol(this.service)).registerProtocols();
				(new GetFilesBySpaceProtocol(this.service)).registerProtocols();
				(new AddEntryProtocol(this.service)).registerProtocols();
				(new GetEntriesProtocol(this.service)).registerProtocols();
				(new RemoveEntryProtocol(this.service)).registerProtocols();
				(new SetPermittedFoldersProtocol(this.service)).registerProtocols();
				(new GetPermittedFoldersProtocol(this.service)).registerProtocols();
				(new XferLogsProtocol(this.service)).registerProtocols();
			}
			else
			{
				// Raised inside the try, so the catch below logs it and rethrows it to whoever
				// called the constructor.
				throw new Exception("Service was not initialized before initing ProtocolHandler");
			}
		}
		catch (Exception exception)
		{
			// Only the message text goes to the log; the full stack trace is printed to standard
			// error on the next line.
			LogService.log("protocols could not all be registered, error: " + exception.getMessage(), Level.SEVERE);
			exception.printStackTrace();
			// Rethrown unchanged, so the caller sees the original exception type and message.
			throw exception;
		}
	}

	/**
	 * Call after the constructor, with a database service for the script job reports table. Every
	 * exception from the outer steps is caught and printed. A failure partway therefore leaves the
	 * later steps undone, and the caller is not told.
	 */
	public void init(String userId, IDatabaseService ds)
	{
		try
		{
			// Created before any transfer or scheduled work starts; if this throws, none of the
			// later steps run.
			ScriptJobReportsTable.createInstance(ds);
			// The same singleton gets init with 500 and then start; close later calls stop on it.
			TransfersService.getInstance().init(500);
			// Service specific
			TransfersService.getInstance().start();
			// Scheduled work is bound to the shared service here and is ended by the static
			// EldanexServiceWork.close in close.
			EldanexServiceWork.initScheduledWork(service);
			// Inner try: a failed subscription is logged and swallowed, so the LocalSyncService
			// below is still created.
			try
			{
				// Kept in the field so close can unsubscribe this exact instance.
				spaceCompletedCallback = new SpaceCompletedCallback(service);
				// From here on, space-completed events are delivered to
				// SpaceCompletedCallback.handleEvent.
				EventService.subscribe(IEvent.EVENT.SPACECOMPLETED, spaceCompletedCallback);
			}
			catch (Exception e)
			{
				LogService.log("callback for SPACE_COMPLETED unable to register Patch Update will not work", Level.SEVERE);
			}
			// The new instance is not stored in any field of this class.
			new LocalSyncService(service);
		}
		catch (Exception exception)
		{
			// Outer failures are only printed; init returns normally either way.
			exception.printStackTrace();
		}
	}

	/**
	 * Runs three steps: close scheduled work, stop transfers, then unsubscribe. An exception in
	 * any step ends close at that point and is discarded, so the steps after it do not run.
	 */
	public void close()
	{
		try
		{
			// Service specific
			EldanexServiceWork.close();
			TransfersService.getInstance().stop();
			// Uses the instance saved by init, which is null if init never built it.
			EventService.unSubscribe(IEvent.EVENT.SPACECOMPLETED, spaceCompletedCallback);
		}
		catch (Exception exception)
		{
		}
	}

	/**
	 * Passes the key and the protocol straight to setProtocolHandler on the shared service's
	 * message service.
	 */
	public void registerProtocol(final String key, final IProtocol protocol)
	{
		service.getMessageService().setProtocolHandler(key, protocol);
	}

	/**
	 * Unregistering binds the key to null through the same setProtocolHandler call that
	 * registerProtocol uses.
	 */
	public void unRegisterProtocol(final String key)
	{
		service.getMessageService().setProtocolHandler(key, null);
	}
}
