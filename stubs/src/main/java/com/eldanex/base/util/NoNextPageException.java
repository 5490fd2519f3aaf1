// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

/** Thrown by IPagedResult.next() past the last page. */
public class NoNextPageException extends Exception {
    public NoNextPageException() {
        super("End of results reached");
    }
}
