// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Report keys. */
public interface IReport {
    String REPORT_AUTO_LOCATION = "REPORT_AUTO_LOCATION";

    enum COUNT_PROPS { COUNT_IP, COUNT_TOTAL, COUNT_USER, COUNT_VISITORID }
}
