// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Listener called with a key (event, watch kind) and a payload. */
public interface ICallback<A, B> {
    void handleEvent(A a, B b);
}
