// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** User keys. */
public interface IUser {
    String USERID = "USERID";
    String DEVICEID = "DEVICEID";
    String DEVICEIDTO = "DEVICEIDTO";
    String CREATED = "CREATED";
    String FROM = "FROM";
    String FROMUSERID = "FROMUSERID";
    String FROMDEVICEID = "FROMDEVICEID";
    String TO = "TO";
    String TOUSERID = "TOUSERID";
    String TODEVICEID = "TODEVICEID";
    String TOIP = "TOIP";
}
