// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

/** Marker interface of the Eldanex service. */
public interface IEldanex {
}
