package blanco.db.conf;

/**
 * データベース接続設定を保持するクラスです.
 */
public class BlancoDbDatabaseConnectionSettingDef {
    /**
     * JDBCドライバのクラス名です.
     */
    private String _jdbcDriver = null;

    /**
     * JDBC接続URLです.
     */
    private String _jdbcUrl = null;

    /**
     * 接続ユーザです.
     */
    private String _jdbcUser = null;

    /**
     * 接続パスワードです.
     */
    private String _jdbcPassword = null;

    /**
     * 対象スキーマです. null または空文字列の場合はすべてのスキーマが対象です.
     */
    private String _schema = null;

    /**
     * JDBCドライバのクラス名を取得します.
     *
     * @return JDBCドライバのクラス名
     */
    public String getJdbcDriver() {
        return _jdbcDriver;
    }

    /**
     * JDBCドライバのクラス名を設定します.
     *
     * @param arg JDBCドライバのクラス名
     */
    public void setJdbcDriver(final String arg) {
        _jdbcDriver = arg;
    }

    /**
     * JDBC接続URLを取得します.
     *
     * @return JDBC接続URL
     */
    public String getJdbcUrl() {
        return _jdbcUrl;
    }

    /**
     * JDBC接続URLを設定します.
     *
     * @param arg JDBC接続URL
     */
    public void setJdbcUrl(final String arg) {
        _jdbcUrl = arg;
    }

    /**
     * 接続ユーザを取得します.
     *
     * @return 接続ユーザ
     */
    public String getJdbcUser() {
        return _jdbcUser;
    }

    /**
     * 接続ユーザを設定します.
     *
     * @param arg 接続ユーザ
     */
    public void setJdbcUser(final String arg) {
        _jdbcUser = arg;
    }

    /**
     * 接続パスワードを取得します.
     *
     * @return 接続パスワード
     */
    public String getJdbcPassword() {
        return _jdbcPassword;
    }

    /**
     * 接続パスワードを設定します.
     *
     * @param arg 接続パスワード
     */
    public void setJdbcPassword(final String arg) {
        _jdbcPassword = arg;
    }

    /**
     * 対象スキーマを取得します.
     *
     * @return 対象スキーマ (null または空文字列はすべてのスキーマ)
     */
    public String getSchema() {
        return _schema;
    }

    /**
     * 対象スキーマを設定します.
     *
     * @param arg 対象スキーマ
     */
    public void setSchema(final String arg) {
        _schema = arg;
    }
}
