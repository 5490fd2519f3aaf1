// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Error codes and statistic keys. */
public interface IErrors {
    enum CODE { FILE_RECEIVE_ABANDONED }

    enum PROPS { ERRORS_LAST24HOURS, ERRORS_LAST7DAYS, ERRORS_TOTAL }
}
