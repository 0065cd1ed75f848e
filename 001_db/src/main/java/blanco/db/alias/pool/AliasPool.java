package blanco.db.alias.pool;

import java.util.Properties;

/**
 * 物理表名から別名を解決するためのプールです.
 */
public class AliasPool {
    /**
     * 物理表名=別名 の対応です.
     */
    private final Properties _aliases;

    /**
     * プールを生成します.
     *
     * @param aliases 物理表名=別名 の対応
     */
    public AliasPool(final Properties aliases) {
        _aliases = aliases;
    }

    /**
     * 物理表名に別名があるかどうかを調べます. 名前は大文字小文字を区別して比較します.
     *
     * @param name 物理表名
     * @return 別名があれば true
     */
    public boolean findAlias(final String name) {
        return _aliases.getProperty(name) != null;
    }

    /**
     * 物理表名の別名を取得します.
     *
     * @param name 物理表名
     * @return 別名 (無ければ null)
     */
    public String getAlias(final String name) {
        return _aliases.getProperty(name);
    }
}
