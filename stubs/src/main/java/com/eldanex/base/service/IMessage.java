// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Message keys. */
public interface IMessage {
    String CONTENT = "CONTENT";
    String COUNT = "COUNT";
}
