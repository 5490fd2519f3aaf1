// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

import java.util.List;
import java.util.Map;

/** Rows a page at a time. */
public interface IPagedResult {
    /** The page at the current offset; moves the offset past it. */
    List<Map<String, String>> next() throws NoNextPageException;

    /** Row offset of the next page. */
    void setOffset(int offset);
}
