package blanco.db.definition;

import java.sql.Types;

/**
 * 表の列 (または問い合わせ結果の列) を表すクラスです.
 */
public class TableField {
    /**
     * 列名です.
     */
    private final String _name;

    /**
     * Javaの型の完全名です. 例: java.lang.String, int
     */
    private final String _typeFullName;

    /**
     * null許容かどうか (DatabaseMetaData.columnNullable などの値) です.
     */
    private final int _nullable;

    /**
     * プライマリキーかどうかです.
     */
    private final boolean _primaryKey;

    /**
     * 列を生成します.
     *
     * @param name 列名
     * @param jdbcType JDBCの型 (java.sql.Types の値)
     * @param nullable null許容かどうか (DatabaseMetaData.columnNoNulls, columnNullable, columnNullableUnknown)
     * @param primaryKey プライマリキーかどうか
     */
    public TableField(final String name, final int jdbcType,
            final int nullable, final boolean primaryKey) {
        _name = name;
        _typeFullName = toJavaType(jdbcType);
        _nullable = nullable;
        _primaryKey = primaryKey;
    }

    /**
     * JDBCの型をJavaの型の完全名へ変換します. 表の列にも問い合わせ結果の列にもこの対応を用います.
     *
     * @param jdbcType JDBCの型 (java.sql.Types の値)
     * @return Javaの型の完全名
     */
    private static String toJavaType(final int jdbcType) {
        switch (jdbcType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return "boolean";
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return "int";
        case Types.BIGINT:
            return "long";
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return "double";
        case Types.NUMERIC:
        case Types.DECIMAL:
            return "java.math.BigDecimal";
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.NCHAR:
        case Types.NVARCHAR:
            return "java.lang.String";
        case Types.LONGVARCHAR:
        case Types.LONGNVARCHAR:
        case Types.CLOB:
        case Types.NCLOB:
            return "java.io.Reader";
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
        case Types.BLOB:
            return "java.io.InputStream";
        case Types.DATE:
            return "java.sql.Date";
        case Types.TIME:
            return "java.sql.Time";
        case Types.TIMESTAMP:
            return "java.sql.Timestamp";
        default:
            return "java.lang.Object";
        }
    }

    /**
     * 列名を取得します.
     *
     * @return 列名
     */
    public String getName() {
        return _name;
    }

    /**
     * Javaの型の単純名を取得します. 例: String, InputStream, int
     *
     * @return 型の単純名
     */
    public String getTypeName() {
        return _typeFullName.substring(_typeFullName.lastIndexOf('.') + 1);
    }

    /**
     * Javaの型の完全名を取得します. 例: java.lang.String, java.io.InputStream, int
     *
     * @return 型の完全名
     */
    public String getTypeFullName() {
        return _typeFullName;
    }

    /**
     * プライマリキーかどうかを取得します.
     *
     * @return プライマリキーなら true
     */
    public boolean isPrimaryKey() {
        return _primaryKey;
    }

    /**
     * null許容かどうかを取得します. 1 (DatabaseMetaData.columnNullable) が null許容です.
     *
     * @return null許容かどうかの値
     */
    public int getNullable() {
        return _nullable;
    }
}
