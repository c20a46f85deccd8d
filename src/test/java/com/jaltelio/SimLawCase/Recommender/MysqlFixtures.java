package com.jaltelio.SimLawCase.Recommender;

import com.jaltelio.SimLawCase.Recommender.database.MysqlDrv;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test fixtures in the local MySQL: the shipped schema, emptied tables and the rows a test gives.
 */
public final class MysqlFixtures {

    private MysqlFixtures() {
    }

    /** Creates the shipped tables, empties the given ones and runs the given statements. */
    public static void prepare(String[] tables, String... statements) throws Exception {
        String schema;
        try (InputStream in = MysqlFixtures.class.getResourceAsStream("/mysql/schema.sql")) {
            // Lines starting with "--" are removed so comments do not become part of a statement.
            schema = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
        }
        MysqlDrv drv = new MysqlDrv();
        drv.connSQL();
        try {
            // The schema is split on every semicolon, so no statement may contain one inside a
            // literal.
            for (String statement : schema.split(";")) {
                if (!statement.trim().isEmpty()) {
                    run(drv, statement);
                }
            }
            for (String table : tables) {
                // Table names go into the SQL unchanged.
                run(drv, "DELETE FROM " + table);
            }
            for (String statement : statements) {
                run(drv, statement);
            }
        } finally {
            // Disconnects even when a statement fails.
            drv.deconnSQL();
        }
    }

    private static void run(MysqlDrv drv, String statement) {
        // updateSQL signals failure by returning false; this turns it into an exception naming the
        // statement.
        if (!drv.updateSQL(statement)) {
            throw new IllegalStateException("failed: " + statement);
        }
    }
}
