// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Network keys. */
public interface INetwork {
    String COMPRESSION = "COMPRESSION";
    String ENCRYPTED = "ENCRYPTED";
    String EXTERNALIP = "EXTERNALIP";
    String HTTPPORT = "HTTPPORT";
    String ISONLINE = "ISONLINE";
    String RELAYIP = "RELAYIP";
    String RELAYPORT = "RELAYPORT";
}
