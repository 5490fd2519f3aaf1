// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.persistence.sql.service;

/** SQL words, spaced so that they can be glued to names. */
public interface ISQL {
    String create = "CREATE";
    String table = "TABLE";
    String varchar = " VARCHAR(4096)";
    String bigint = " BIGINT ";
    String select = "SELECT";
    String from = " FROM ";
    String where = " WHERE ";
    String and = " AND ";
    String orderby = "ORDER BY";
    String delete = "DELETE";
}
