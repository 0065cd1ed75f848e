/*
 * Reads the name master, a UTF-8 properties file that maps physical table names to aliases, from
 * the location BlancoDbSetting gives, and wraps the entries in an AliasPool.
 */
package blanco.db.alias.pool;

import blanco.db.conf.BlancoDbSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * 名前解決マスタを読み込むクラスです.
 */
public class AliasLoader {
    /**
     * 名前解決マスタの位置を与える設定です.
     */
    private final BlancoDbSetting _setting;

    /**
     * 読み込みクラスを生成します.
     *
     * @param setting 名前解決マスタの位置を与える設定
     */
    public AliasLoader(final BlancoDbSetting setting) {
        _setting = setting;
    }

    /**
     * 名前解決マスタ (UTF-8 のプロパティファイル、物理表名=別名) を読み込みます.
     * ファイルが無い場合は空のプールを返します.
     *
     * @return 名前解決プール
     * @throws IOException 読み込みに失敗した場合
     */
    public AliasPool load() throws IOException {
        final Properties aliases = new Properties();
        final File file = _setting.getNameMasterFile();
        // A missing path or a directory is skipped, so load returns an empty pool instead of
        // failing.
        if (file.isFile()) {
            // The explicit UTF-8 reader matters because Properties.load on a raw stream would
            // decode the bytes as ISO-8859-1.
            try (Reader reader = new InputStreamReader(new FileInputStream(file),
                    StandardCharsets.UTF_8)) {
                aliases.load(reader);
            }
        }
        return new AliasPool(aliases);
    }
}
