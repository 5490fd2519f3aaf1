// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

/** Licences of a core: this stand-in holds the device's own product licence, with no key. */
public class Licenses {

    public String getLicensesAsXML() {
        return "<licenses><license><NAME>Eldanex</NAME></license></licenses>";
    }
}
