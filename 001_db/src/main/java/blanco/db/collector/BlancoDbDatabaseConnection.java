/*
 * Holds one JDBC connection opened from a connection setting. connect loads the driver class, then
 * opens the connection with auto-commit off. On any failure it prints the reason to standard error
 * and returns false instead of throwing. The metadata methods dereference the connection field,
 * which is null before a successful connect and after close, so they need connect to have returned
 * true first.
 */
package blanco.db.collector;

import blanco.db.conf.BlancoDbDatabaseConnectionSettingDef;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * データベースへの接続を保持するクラスです.
 */
public class BlancoDbDatabaseConnection {
    /**
     * データベース接続です. 未接続の場合は null です.
     */
    private Connection _connection = null;

    /**
     * データベースに接続します. 自動コミットは無効にします.
     *
     * @param connDef データベース接続設定
     * @return 接続できた場合は true. できなかった場合は理由を標準エラーに出力して false
     */
    public boolean connect(final BlancoDbDatabaseConnectionSettingDef connDef) {
        try {
            // Loading the driver class by name registers it with DriverManager for drivers that
            // are not found automatically.
            Class.forName(connDef.getJdbcDriver());
        } catch (final ClassNotFoundException ex) {
            System.err.println("JDBCドライバ[" + connDef.getJdbcDriver()
                    + "]の読み込みに失敗しました: " + ex.toString());
            return false;
        }
        try {
            _connection = DriverManager.getConnection(connDef.getJdbcUrl(),
                    connDef.getJdbcUser(), connDef.getJdbcPassword());
            // With auto-commit off, any changes made on this connection stay uncommitted until the
            // caller commits.
            _connection.setAutoCommit(false);
        } catch (final SQLException ex) {
            System.err.println("データベース[" + connDef.getJdbcUrl()
                    + "]への接続に失敗しました: " + ex.toString());
            // If getConnection succeeded but setAutoCommit failed, this closes the half-opened
            // connection and resets the field to null.
            close();
            return false;
        }
        return true;
    }

    /**
     * データベースの製品名とバージョンを標準出力に表示します.
     *
     * @throws SQLException SQL例外
     */
    public void getDatabaseVersionInfo() throws SQLException {
        final DatabaseMetaData metaData = _connection.getMetaData();
        System.out.println("データベース: " + metaData.getDatabaseProductName()
                + " " + metaData.getDatabaseProductVersion());
        System.out.println("JDBCドライバ: " + metaData.getDriverName() + " "
                + metaData.getDriverVersion());
    }

    /**
     * データベース接続を取得します.
     *
     * @return データベース接続 (未接続なら null)
     */
    public Connection getConnection() {
        return _connection;
    }

    /**
     * JDBCドライバの名前 (DatabaseMetaData.getDriverName()) を取得します.
     *
     * @return JDBCドライバの名前
     * @throws SQLException SQL例外
     */
    public String getDriverName() throws SQLException {
        return _connection.getMetaData().getDriverName();
    }

    /**
     * データベース接続を閉じます. 未接続の場合は何もしません. 失敗は標準エラーに出力します.
     */
    public void close() {
        if (_connection == null) {
            return;
        }
        try {
            _connection.close();
        } catch (final SQLException ex) {
            System.err.println("データベース接続の切断に失敗しました: " + ex.toString());
        }
        // The field is cleared even when close threw, so a later close is a no-op and
        // getConnection reports the object as not connected.
        _connection = null;
    }
}
