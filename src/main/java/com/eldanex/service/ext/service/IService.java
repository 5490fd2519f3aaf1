/*
 * Declares the per-session entry point that reports the caller's user, device and account identity
 * and the transport type it runs over. It also gives one accessor for each feature subservice, so
 * callers reach sync, transfer, file, license, update and other functionality through this single
 * object.
 */
package com.eldanex.service.ext.service;

import com.eldanex.service.ext.compression.ICompressionService;
import com.eldanex.service.ext.contact.IContactService;
import com.eldanex.service.ext.diagnostics.IDiagnosticService;
import com.eldanex.service.ext.errors.IErrorsService;
import com.eldanex.service.ext.file.IFileService;
import com.eldanex.service.ext.license.ILicenseService;
import com.eldanex.service.ext.network.INetworkService;
import com.eldanex.service.ext.persistence.IPersistenceService;
import com.eldanex.service.ext.preferences.IPreferencesService;
import com.eldanex.service.ext.reports.IReportService;
import com.eldanex.service.ext.scriptjob.IScriptJobService;
import com.eldanex.service.ext.security.ISecurityService;
import com.eldanex.service.ext.space.ISpaceService;
import com.eldanex.service.ext.sync.ISyncService;
import com.eldanex.service.ext.systeminfo.ISystemInfoService;
import com.eldanex.service.ext.transfer.ITransferService;
import com.eldanex.service.ext.update.IUpdateService;

public interface IService {

	String getUserId();

	String getDeviceId();

	long getAccountId();

	/**
	 * Returns one of the transports listed in the factory's SERVICE_TYPE enum.
	 */
	IServiceFactory.SERVICE_TYPE getServiceType();

	/**
	 * Fully qualified because the core-layer interface shares the simple name IService with this
	 * one.
	 */
	com.eldanex.core.service.IService getCoreService();

	ISyncService getSyncService();

	ITransferService getTransferService();

	IContactService getContactService();

	IReportService getReportService();

	ISpaceService getSpaceService();

	INetworkService getNetworkService();

	IDiagnosticService getDiagnosticService();

	ICompressionService getCompressionService();

	IErrorsService getErrorsService();

	IScriptJobService getScriptJobService();

	ISystemInfoService getSystemInfoService();

	IPersistenceService getPersistenceService();

	IPreferencesService getPreferencesService();

	IFileService getFileService();

	ILicenseService getLicenseService();

	ISecurityService getSecurityService();

	boolean isRemoteConnected();

	IUpdateService getUpdateService();
	
}
