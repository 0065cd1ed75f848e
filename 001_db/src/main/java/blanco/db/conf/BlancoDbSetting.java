package blanco.db.conf;

import java.io.File;

/**
 * blancoDbの生成設定を保持するクラスです.
 */
public class BlancoDbSetting {
    /**
     * 生成されるソースコードの基底パッケージ名です.
     */
    private String _rootNameSpace = null;

    /**
     * 生成されるソースコードの基底パッケージ名を取得します.
     *
     * @return 基底パッケージ名
     */
    public String getRootNameSpace() {
        return _rootNameSpace;
    }

    /**
     * 生成されるソースコードの基底パッケージ名を設定します.
     *
     * @param arg 基底パッケージ名
     */
    public void setRootNameSpace(final String arg) {
        _rootNameSpace = arg;
    }

    /**
     * 生成されるソースコードにログ出力を含めるかどうかを取得します.
     *
     * @return 常に false (ログ出力は生成しません)
     */
    public boolean isEnabledLogging() {
        return false;
    }

    /**
     * 名前解決マスタ (物理表名=別名 のプロパティファイル) の位置を取得します.
     *
     * システムプロパティ blancodb.namemaster で指定します. 未指定の場合は
     * カレントディレクトリの blancoDbNameMaster.properties です.
     *
     * @return 名前解決マスタのファイル
     */
    public File getNameMasterFile() {
        return new File(System.getProperty("blancodb.namemaster",
                "blancoDbNameMaster.properties"));
    }
}
