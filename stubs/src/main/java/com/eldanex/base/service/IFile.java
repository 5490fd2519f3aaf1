// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** File keys and statuses. */
public interface IFile {
    String FILEID = "FILEID";
    String FILENAME = "FILENAME";
    String FILE = "FILE";
    String URI = "URI";
    String URIID = "URIID";
    String SIZE = "SIZE";
    String STATUS = "STATUS";
    String CREATED = "CREATED";
    String MODIFIED = "MODIFIED";
    String COUNT = "COUNT";
    String FILESCOUNT = "FILESCOUNT";
    String FILETYPE = "FILETYPE";
    String ONLYFOLDERS = "ONLYFOLDERS";
    String TOTALFILESSIZE = "TOTALFILESSIZE";
    String COUNTPENDINGSEND = "COUNTPENDINGSEND";
    String COUNTPENDINGRECEIVE = "COUNTPENDINGRECEIVE";
    String COUNTSENT = "COUNTSENT";
    String COUNTRECEIVED = "COUNTRECEIVED";

    byte FILE_STATUS_PENDING_SEND = 1;
    byte FILE_STATUS_SENT = 2;
    byte FILE_STATUS_PENDING_RECEIVE = 3;

    enum FILE_TYPE { DIRECTORY, FILE }
}
