package blanco.db.generator;

import blanco.db.conf.BlancoDbSetting;
import blanco.ig.expander.Type;

/**
 * 生成されるコードが利用する型を作成します.
 */
public class TypeFactory {
    /**
     * 生成元となるパッケージです.
     */
    private static final String BASE_PACKAGE = "blanco.db";

    /**
     * セッティング情報です.
     */
    private final BlancoDbSetting _setting;

    /**
     * セッティング情報を指定して生成します.
     *
     * @param setting セッティング情報
     */
    public TypeFactory(final BlancoDbSetting setting) {
        _setting = setting;
    }

    /**
     * 実行時クラスの型を、生成されるコードのルートパッケージの下の同名クラスとして作成します.
     * 例: blanco.db.exception.X → ルートパッケージ.exception.X
     *
     * @param clazz blanco.db 配下のクラス
     * @return 生成されるコードが参照する型
     */
    public Type createRuntime(final Class clazz) {
        return new Type(_setting.getRootNameSpace() + clazz.getName().substring(BASE_PACKAGE.length()));
    }
}
