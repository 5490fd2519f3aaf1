// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Licence keys. */
public interface ILicense {
    enum APPS_LICENSE { Applications }

    enum PROPS { NAME }
}
