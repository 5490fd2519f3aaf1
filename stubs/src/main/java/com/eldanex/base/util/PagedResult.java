// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.util;

import com.eldanex.base.service.IDatabaseService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Pages the rows of a SQL query (LIMIT/OFFSET), or of a list held in memory. */
public class PagedResult implements IPagedResult {
    private final IDatabaseService db;
    private final String sql;
    private final List<Map<String, String>> rows;
    private final long pageSize;
    private int offset;

    public PagedResult(IDatabaseService db, String sql, long pageSize) {
        this.db = db;
        this.sql = sql;
        this.rows = null;
        this.pageSize = pageSize;
    }

    public PagedResult(List<Map<String, String>> rows, long pageSize) {
        this.db = null;
        this.sql = null;
        this.rows = rows;
        this.pageSize = pageSize;
    }

    @Override
    public List<Map<String, String>> next() throws NoNextPageException {
        List<Map<String, String>> page = new ArrayList<>();
        if (rows != null) {
            for (int i = offset; i < rows.size() && i < offset + pageSize; i++) {
                page.add(new HashMap<>(rows.get(i)));
            }
        } else {
            try {
                page.addAll(db.sqlQuery(sql + " LIMIT " + pageSize + " OFFSET " + offset));
            } catch (Exception e) {
                throw new IllegalStateException("query failed: " + e.getMessage(), e);
            }
        }
        if (page.isEmpty()) {
            throw new NoNextPageException();
        }
        offset += page.size();
        return page;
    }

    @Override
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
