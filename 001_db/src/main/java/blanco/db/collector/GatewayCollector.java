/*
 * Reads table and column definitions through the JDBC DatabaseMetaData of the connection held by a
 * DatabaseService. collect adds every table of type TABLE in the configured schema to a
 * BlancoDbMetadata. getTableFields first gathers the table's primary-key column names into a set,
 * then builds one TableField per column and marks the columns found in that set. Names passed as
 * search patterns go through escape first, so that underscores and percent signs match literally.
 */
package blanco.db.collector;

import blanco.db.conf.BlancoDbMetadata;
import blanco.db.conf.Table;
import blanco.db.definition.TableField;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * データベースのメタ情報から表と列の定義を収集するクラスです.
 */
public class GatewayCollector {
    /**
     * 接続設定とデータベース接続です.
     */
    private final DatabaseService _service;

    /**
     * 収集クラスを生成します.
     *
     * @param service 接続設定とデータベース接続
     */
    public GatewayCollector(final DatabaseService service) {
        _service = service;
    }

    /**
     * 接続設定のスキーマにある表 (TABLE) をメタデータに追加します.
     * スキーマが null または空文字列の場合はすべてのスキーマの表を対象とします.
     *
     * @param metadata 表の追加先
     * @throws SQLException SQL例外
     */
    public void collect(final BlancoDbMetadata metadata) throws SQLException {
        final DatabaseMetaData metaData = getMetaData();
        final String schema = _service.getConnDef().getSchema();
        // A null pattern tells getTables not to narrow by schema, which is how an empty setting
        // covers all schemas.
        final String schemaPattern = (schema == null || schema.length() == 0) ? null
                : escape(metaData, schema);
        try (ResultSet rs = metaData.getTables(null, schemaPattern, "%",
                new String[] { "TABLE" })) {
            while (rs.next()) {
                metadata.addTable(new Table(rs.getString("TABLE_SCHEM"), rs
                        .getString("TABLE_NAME")));
            }
        }
    }

    /**
     * 表の列定義を列の順序どおりに取得します.
     *
     * @param table 表
     * @return 列定義 (TableField) のリスト
     * @throws SQLException SQL例外
     */
    public ArrayList<TableField> getTableFields(final Table table) throws SQLException {
        final DatabaseMetaData metaData = getMetaData();

        final Set<String> primaryKeys = new HashSet<String>();
        // getPrimaryKeys takes plain names rather than patterns, so schema and table are passed
        // without escaping.
        try (ResultSet rs = metaData.getPrimaryKeys(null, table.getSchema(),
                table.getName())) {
            while (rs.next()) {
                primaryKeys.add(rs.getString("COLUMN_NAME"));
            }
        }

        final ArrayList<TableField> listField = new ArrayList<TableField>();
        // getColumns は ORDINAL_POSITION の順に列を返します.
        try (ResultSet rs = metaData.getColumns(null,
                escape(metaData, table.getSchema()),
                escape(metaData, table.getName()), "%")) {
            while (rs.next()) {
                final String name = rs.getString("COLUMN_NAME");
                // The JDBC type is mapped to a Java type inside TableField; the NULLABLE code is
                // kept as the raw int.
                listField.add(new TableField(name, rs.getInt("DATA_TYPE"), rs
                        .getInt("NULLABLE"), primaryKeys.contains(name)));
            }
        }
        return listField;
    }

    /**
     * データベースのメタ情報を取得します.
     *
     * @return データベースのメタ情報
     * @throws SQLException SQL例外
     */
    private DatabaseMetaData getMetaData() throws SQLException {
        return _service.getConnection().getConnection().getMetaData();
    }

    /**
     * 名前をメタ情報の検索パターンとして使えるよう、_ と % をエスケープします.
     *
     * @param metaData データベースのメタ情報
     * @param name 名前 (null はそのまま返します)
     * @return エスケープした名前
     * @throws SQLException SQL例外
     */
    private static String escape(final DatabaseMetaData metaData,
            final String name) throws SQLException {
        final String esc = metaData.getSearchStringEscape();
        // When the driver reports no escape string, the name is returned unchanged, so an
        // underscore in it still matches any single character.
        if (name == null || esc == null || esc.length() == 0) {
            return name;
        }
        // The escape string is doubled first; doing it later would double the escapes just added.
        // With escape "\" the name "A_B" becomes "A\_B".
        return name.replace(esc, esc + esc).replace("_", esc + "_").replace(
                "%", esc + "%");
    }
}
