// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

/** Licences of a core: this stand-in holds none. */
public class Licenses {

    public String getLicensesAsXML() {
        return "<licenses/>";
    }
}
