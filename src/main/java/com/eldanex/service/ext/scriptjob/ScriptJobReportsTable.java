/*
 * Stores script job completion reports in one SQL table, one row per space id, user id, creation
 * time, result code and message. A single shared instance is set by createInstance, which also
 * creates the table if it is absent; getInstance returns null until then. Inserts and deletes
 * escape each string value, place it inside single quotes, and log failures instead of throwing.
 * Reads return a PagedResult over the query, or null if building it throws.
 */
package com.eldanex.service.ext.scriptjob;

import com.eldanex.base.service.IDatabaseService;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.base.service.LogService;
import com.eldanex.base.util.IPagedResult;
import com.eldanex.base.util.PagedResult;
import com.eldanex.persistence.sql.service.ISQL;
import com.eldanex.persistence.sql.service.SQLUtil;

import java.util.logging.Level;

public final class ScriptJobReportsTable implements ISQL {

    private IDatabaseService database;
    private String tableName = "SCRIPTJOBS_REPORTS_TABLE_1";
    private String resultCodeColumn = "RESULT_CODE";
    private String messageColumn = "MESSAGE";
    /**
     * Set by createInstance. Calling createInstance again replaces it and runs the create
     * statement again.
     */
    private static ScriptJobReportsTable instance;

    private ScriptJobReportsTable(IDatabaseService database) {
        this.database = database;

        try {
            // The statement is assembled from the ISQL keyword fields (create, table, varchar,
            // bigint) and the shared column-name constants. "if not exists" keeps a second run
            // from failing on an existing table.
            String sql = create + " " + table + " if not exists " + tableName + " (" + ISpace.SPACEID + varchar + " NOT NULL," + IUser.USERID + varchar + " NOT NULL," + IUser.CREATED + bigint + "NOT NULL, "
                    + resultCodeColumn + varchar + ", " + messageColumn + varchar + ")";
            this.database.sqlExecute(sql);
        } catch (Exception ex) {
            LogService.log("Script job reports table could not be created", Level.SEVERE);
            ex.printStackTrace();
        }
    }

    public static ScriptJobReportsTable getInstance() {
        return instance;
    }

    public static ScriptJobReportsTable createInstance(IDatabaseService database) {
        instance = new ScriptJobReportsTable(database);
        return instance;
    }

    public void addResult(String spaceId, String peerId, long created, String resultCode, String message) {
        try {
            // created is written unquoted as a number, so it needs no escaping.
            String timestamp = String.valueOf(created);
            // Any null string argument skips the insert and logs at SEVERE; nothing is thrown.
            if (spaceId != null && peerId != null && timestamp != null && resultCode != null && message != null) {
                message = SQLUtil.sqlEscape(message);
                spaceId = SQLUtil.sqlEscape(spaceId);
                peerId = SQLUtil.sqlEscape(peerId);
                resultCode = SQLUtil.sqlEscape(resultCode);

                // peerId is stored in the USERID column; deleteResult matches on that same column.
                String sql = "insert into " + tableName + " (" + ISpace.SPACEID + "," + IUser.USERID + "," + IUser.CREATED + "," + resultCodeColumn + "," + messageColumn + ") VALUES ('"
                        + spaceId + "','" + peerId + "'," + timestamp + ",'" + resultCode + "','" + message + "')";
                this.database.sqlExecute(sql);
                LogService.log("SJT.addScriptJobResult completed without error", Level.INFO);
            } else {
                LogService.log("SJT.addScriptJobResult did not have enough information for insert", Level.SEVERE);
            }

        } catch (Exception ex) {
            LogService.log("SJT.addScriptJobResult failed", Level.SEVERE);
            ex.printStackTrace();
        }
    }

    public IPagedResult getAllResults() {
        try {
            // Newest reports come first, ordered by CREATED descending.
            String sql = select + " * " + from + tableName + " " + orderby + " " + IUser.CREATED + "  desc ";

            PagedResult result = new PagedResult(this.database, sql, 75L);
            return result;
        } catch (Exception ex) {
            LogService.log("SJT.getAll failed", Level.SEVERE);
            ex.printStackTrace();
        }
        // Null only if building the query or paged result threw. ScriptJobService calls next() on
        // the returned value.
        return null;
    }

    public IPagedResult getResultsForRule(String spaceId) {
        try {
            if (spaceId != null) {
                spaceId = SQLUtil.sqlEscape(spaceId);
            }
            // A null spaceId selects rows whose space column is null, because "= null" never
            // matches in SQL. For example, spaceId abc adds ='abc' after the space id column name.
            String sql = select + " * " + from + tableName + " " + where + ISpace.SPACEID + (spaceId == null ? " is null" : "='" + spaceId + "'");

            PagedResult result = new PagedResult(this.database, sql, 75L);
            return result;
        } catch (Exception ex) {
            LogService.log("SJT.getRule failed", Level.SEVERE);
            ex.printStackTrace();
        }
        return null;
    }

    public void deleteResult(String spaceId, String peerId) {
        try {
            if (spaceId != null && peerId != null) {
                spaceId = SQLUtil.sqlEscape(spaceId);
                peerId = SQLUtil.sqlEscape(peerId);
                // Removes every row for that space and user pair, so several stored reports for
                // the same peer go at once.
                String sql = delete + from + tableName + where + ISpace.SPACEID + "='" + spaceId + "'" + and + IUser.USERID + "='" + peerId + "'";
                this.database.sqlExecute(sql);
            } else {
                LogService.log("SJT.delete not enough info provided to delete row", Level.SEVERE);
            }
        } catch (Exception ex) {
            LogService.log("SJT.delete failed with an error", Level.SEVERE);
            ex.printStackTrace();
        }
    }
}
