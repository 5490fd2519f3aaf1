/*
 * Stores script job outcomes in one SQL table, with a space, a user, a creation time, a result
 * code and a message per row. One shared instance is built by initialize, which also issues a
 * create-if-absent statement; getInstance returns null until then. Each operation builds its SQL
 * as a string, puts text values through SQLUtil.sqlEscape inside single quotes, and runs it on the
 * database service passed to initialize. Failures are logged at SEVERE and swallowed: writes just
 * return, and queries return null.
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

public final class ScriptJobResultTable implements ISQL {

    private String tableName = "SCRIPTJOBS_REPORTS_TABLE_1";

    private IDatabaseService database;

    private String resultCodeColumn = "RESULT_CODE";
    private String messageColumn = "MESSAGE";

    /**
     * Set only by initialize; a second call replaces it and runs the table check again.
     */
    private static ScriptJobResultTable instance;
    
    private ScriptJobResultTable(final IDatabaseService database) {
        this.database = database;
        // A failed create is only logged, so the instance still exists and later calls fail on
        // their own.
        try {
            this.checkTable(database);

        } catch (Exception e) {
            LogService.log("Script job reports table could not be created", Level.SEVERE);
        }
    }

    public static ScriptJobResultTable getInstance() {
        return ScriptJobResultTable.instance;
    }

    public static ScriptJobResultTable initialize(final IDatabaseService database) {
        return (ScriptJobResultTable.instance = new ScriptJobResultTable(database));
    }

    /** Creates the results table if it does not exist yet */
    private void checkTable(final IDatabaseService database) throws Exception {
        // The if not exists clause makes repeated initialization harmless; no primary key is
        // declared, so the same space and user pair can be stored more than once.
        String createTable = ISQL.create + " " + ISQL.table + " if not exists " + this.tableName + " ("
                + ISpace.SPACEID + varchar + " NOT NULL," + IUser.USERID + varchar + " NOT NULL," + IUser.CREATED
                + bigint + "NOT NULL, " + this.resultCodeColumn + varchar + ", " + this.messageColumn + varchar + ")";
        this.database.sqlExecute(createTable);
    }

    /** Add a result to the table */
    public final void addResult(final String spaceId, final String userId, final long created, final String resultCode, final String message) {
        try {
            // The long goes unquoted into the VALUES list, so created is written as a number, e.g.
            // 42 becomes ,42, in the statement.
            final String timestamp = String.valueOf(created);
            // A null text field aborts the insert instead of storing SQL null.
            if (spaceId == null || userId == null || timestamp == null || resultCode == null || message == null) {
                LogService.log("SJT.addScriptJobResult did not have enough information for insert", Level.SEVERE);
                return;
            }
            final String escapedMessage = SQLUtil.sqlEscape(message);
            final String sql = new StringBuilder().append("insert into ").append(this.tableName).append(" (")
                    .append(ISpace.SPACEID).append(",").append(IUser.USERID).append(",").append(IUser.CREATED)
                    .append(",").append(this.resultCodeColumn).append(",").append(this.messageColumn).append(") VALUES ('")
                    .append(SQLUtil.sqlEscape(spaceId)).append("','").append(SQLUtil.sqlEscape(userId)).append("',")
                    .append(timestamp).append(",'").append(SQLUtil.sqlEscape(resultCode)).append("','")
                    .append(escapedMessage).append("')").toString();
            this.database.sqlExecute(sql);
            
        } catch (Exception e) {
            LogService.log("SJT.addScriptJobResult failed", Level.SEVERE);
        }
    }

    public final IPagedResult getAll() {
        try {
            // Returns rows from every space, newest created first.
            String query = select + " * " + from + this.tableName + " " + orderby + " " + IUser.CREATED + "  desc ";
            // The query text and 75 are handed to PagedResult together with the database, and
            // nothing is run here directly.
            IPagedResult result = new PagedResult(this.database, query, 75L);
            return result;

        } catch (Exception e) {
            LogService.log("SJT.getAll failed", Level.SEVERE);
        }
        return null;
    }

    public final IPagedResult findBySpace(String spaceId) {
        try {
            // A null spaceId becomes an is null test, since an = comparison against null matches
            // no rows in SQL.
            String query = select + " * " + from + this.tableName + " " + where + ISpace.SPACEID
                    + (spaceId == null ? " is null" : "='" + SQLUtil.sqlEscape(spaceId) + "'");
            IPagedResult result = new PagedResult(this.database, query, 75L);
            return result;

        } catch (Exception e) {
            LogService.log("SJT.getRule failed", Level.SEVERE);
        }
        return null;
    }

    public final void deleteResult(final String spaceId, final String userId) {
        try {
            // Both keys are required, so this never removes every row of a space in one call.
            if (spaceId == null || userId == null) {
                LogService.log("SJT.delete not enough info provided to delete row", Level.SEVERE);
                return;
            }
            // Every row matching both space and user is removed, which can be several because the
            // table has no unique key.
            final String query = new StringBuilder().append(delete).append(from).append(this.tableName)
                    .append(where).append(ISpace.SPACEID).append("='").append(SQLUtil.sqlEscape(spaceId)).append("'").append(and)
                    .append(IUser.USERID).append("='").append(SQLUtil.sqlEscape(userId)).append("'")
                    .toString();
            this.database.sqlExecute(query);

        } catch (Exception e) {
            LogService.log("SJT.delete failed with an error", Level.SEVERE);
        }
    }
}
