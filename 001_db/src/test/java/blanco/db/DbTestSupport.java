package blanco.db;

import blanco.db.conf.BlancoDbDatabaseConnectionSettingDef;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Test database settings: system properties blancodb.test.url, blancodb.test.user, blancodb.test.password,
 * defaulting to the PostgreSQL database that .ci/run prepares.
 */
public final class DbTestSupport {
    private DbTestSupport() {
    }

    /** A connection setting for the test database (no schema set). */
    public static BlancoDbDatabaseConnectionSettingDef connDef() {
        final BlancoDbDatabaseConnectionSettingDef connDef = new BlancoDbDatabaseConnectionSettingDef();
        connDef.setJdbcDriver("org.postgresql.Driver");
        connDef.setJdbcUrl(System.getProperty("blancodb.test.url", "jdbc:postgresql://localhost:5432/blancodb"));
        connDef.setJdbcUser(System.getProperty("blancodb.test.user", "blanco"));
        connDef.setJdbcPassword(System.getProperty("blancodb.test.password", "blanco"));
        return connDef;
    }

    /** Runs each statement on a fresh autocommit connection. */
    public static void execute(final String... sql) throws SQLException {
        final BlancoDbDatabaseConnectionSettingDef connDef = connDef();
        try (Connection conn = DriverManager.getConnection(connDef.getJdbcUrl(),
                connDef.getJdbcUser(), connDef.getJdbcPassword());
                Statement stmt = conn.createStatement()) {
            for (final String each : sql) {
                stmt.execute(each);
            }
        }
    }
}
