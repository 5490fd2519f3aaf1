// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.persistence.sql.service;

/** SQL helpers. */
public class SQLUtil {

    /** Doubles single quotes so the value can sit inside '...'. */
    public static String sqlEscape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
