/*
 * Wraps a single JDBC connection whose URL and credentials are fixed at class load from system
 * properties. connSQL must run before selectSQL or updateSQL, because conn stays null until then.
 * deconnSQL closes the connection.
 */
package com.jaltelio.SimLawCase.Recommender.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * MySQL 连接，地址、用户和密码可由系统属性覆盖
 */
public class MysqlDrv {
    private static final String url = System.getProperty("simcase.mysql.url",
            "jdbc:mysql://127.0.0.1:3306/test?useUnicode=true&characterEncoding=UTF-8");
    private static final String user = System.getProperty("simcase.mysql.user", "root");
    private static final String password = System.getProperty("simcase.mysql.password", "");

    private Connection conn = null;

    public void connSQL() throws SQLException {
        conn = DriverManager.getConnection(url, user, password);
    }

    /**
     * The caller receives the open ResultSet and must finish reading it before the connection is
     * closed.
     */
    public ResultSet selectSQL(String sql) throws SQLException {
        Statement statement = conn.createStatement();
        return statement.executeQuery(sql);
    }

    /**
     * A SQLException is reported as false rather than thrown. The Statement is closed by
     * try-with-resources either way.
     */
    public boolean updateSQL(String sql) {
        try (Statement statement = conn.createStatement()) {
            statement.executeUpdate(sql);
            return true;
        } catch (SQLException e) {
            return false;
        }
    }

    /**
     * Does nothing if connSQL was never called.
     */
    public void deconnSQL() throws SQLException {
        if (conn != null) {
            conn.close();
        }
    }
}
