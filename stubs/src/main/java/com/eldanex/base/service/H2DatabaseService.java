// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** IDatabaseService on an embedded H2 file database (folder/db). */
public class H2DatabaseService implements IDatabaseService {
    private final Connection connection;

    public H2DatabaseService(File folder) throws SQLException {
        folder.mkdirs();
        String url = "jdbc:h2:" + new File(folder, "db").getAbsolutePath();
        connection = DriverManager.getConnection(url, "sa", "");
    }

    @Override
    public synchronized void sqlExecute(String sql) throws SQLException {
        try (Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }

    @Override
    public synchronized List<Map<String, String>> sqlQuery(String sql) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    row.put(meta.getColumnLabel(i), rs.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    public synchronized void close() {
        try {
            connection.close();
        } catch (SQLException e) {
            LogService.log("database close failed: " + e.getMessage(), java.util.logging.Level.WARNING);
        }
    }
}
