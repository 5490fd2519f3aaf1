// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Event topics of the EventService. */
public interface IEvent {
    enum EVENT { SPACECOMPLETED, LICENSEREFRESHED, SPACEADDED, SPACEDELETED }
}
