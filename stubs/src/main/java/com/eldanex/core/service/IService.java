// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

import java.io.File;

/** The core of one device, handed to every ext class. */
public interface IService {
    Users getUserService();

    Network getNetworkService();

    Spaces getSpaceService();

    Files getFilesService();

    IPreferencesService getPreferencesService();

    Sync getSyncService();

    Messages getMessageService();

    IContactsService getContactsService();

    PrivateCloud getPrivateCloudService();

    Licenses getLicenseService();

    Persistence getPersistenceService();

    Downloads getDownloadService();

    Errors getErrorsService();

    CompressionSavings getCompressionSavingsService();

    File getLogFile();
}
