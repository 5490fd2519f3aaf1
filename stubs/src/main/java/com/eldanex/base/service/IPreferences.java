// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Preference keys. */
public interface IPreferences {
    String SYNCSCHEDULEMINS = "SYNCSCHEDULEMINS";
}
