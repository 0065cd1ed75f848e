package blanco.db.conf;

/**
 * データベース上の表を表すクラスです.
 */
public class Table {
    /**
     * 表の属するスキーマ名です.
     */
    private final String _schema;

    /**
     * 表名です.
     */
    private final String _name;

    /**
     * 表を生成します.
     *
     * @param schema 表の属するスキーマ名 (データベースが返したもの. null もありえます)
     * @param name 表名
     */
    public Table(final String schema, final String name) {
        _schema = schema;
        _name = name;
    }

    /**
     * 表の属するスキーマ名を取得します.
     *
     * @return スキーマ名
     */
    public String getSchema() {
        return _schema;
    }

    /**
     * 表名を取得します.
     *
     * @return 表名
     */
    public String getName() {
        return _name;
    }
}
