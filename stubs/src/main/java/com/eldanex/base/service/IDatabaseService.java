// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import java.util.List;
import java.util.Map;

/** A SQL database. */
public interface IDatabaseService {
    void sqlExecute(String sql) throws Exception;

    /** Runs a query; each row is a map column label to text. */
    List<Map<String, String>> sqlQuery(String sql) throws Exception;
}
