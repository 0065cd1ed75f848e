/*
 * Pairs a connection setting with its open connection, so a collector such as GatewayCollector can
 * read both the target schema and the live JDBC connection through a single object.
 */
package blanco.db.collector;

import blanco.db.conf.BlancoDbDatabaseConnectionSettingDef;

/**
 * 接続設定とデータベース接続の組を保持するクラスです.
 */
public class DatabaseService {
    /**
     * データベース接続設定です.
     */
    private final BlancoDbDatabaseConnectionSettingDef _connDef;

    /**
     * データベース接続です.
     */
    private final BlancoDbDatabaseConnection _connection;

    /**
     * サービスを生成します.
     *
     * @param connDef データベース接続設定
     * @param connection 接続済みのデータベース接続
     */
    public DatabaseService(final BlancoDbDatabaseConnectionSettingDef connDef,
            final BlancoDbDatabaseConnection connection) {
        // Both values are stored as given, so a null connection only fails later, when a collector
        // asks for metadata.
        _connDef = connDef;
        _connection = connection;
    }

    /**
     * データベース接続設定を取得します.
     *
     * @return データベース接続設定
     */
    public BlancoDbDatabaseConnectionSettingDef getConnDef() {
        return _connDef;
    }

    /**
     * データベース接続を取得します.
     *
     * @return データベース接続
     */
    public BlancoDbDatabaseConnection getConnection() {
        return _connection;
    }
}
