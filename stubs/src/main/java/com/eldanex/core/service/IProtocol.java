// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.core.service;

/** A message handler (see com.eldanex.core.protocol.AProtocol). */
public interface IProtocol {
}
