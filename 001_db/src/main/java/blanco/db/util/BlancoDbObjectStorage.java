/*
 * Holds one eagerly created shared instance. Its setting, generation properties and type factory
 * stay null until the generator sets them, and expanders read them in their constructors, so the
 * setters must run first.
 */
package blanco.db.util;

import blanco.db.conf.BlancoDbSetting;
import blanco.db.generator.TypeFactory;
import blanco.db.properties.GenerationProperties;

/**
 * ソースコード生成の間に共有するオブジェクトを保持する唯一のインスタンスです.
 *
 * ジェネレータが各エキスパンダを生成する前に値を設定します.
 */
public class BlancoDbObjectStorage {
    /**
     * 唯一のインスタンスです.
     */
    private static final BlancoDbObjectStorage INSTANCE = new BlancoDbObjectStorage();

    /**
     * GetSingleRowMethod reads this for the root namespace of the row class.
     */
    private BlancoDbSetting _setting = null;

    private GenerationProperties _generationProperties = null;

    /**
     * Maps runtime exception classes to the generated exception package.
     */
    private TypeFactory _typeFactory = null;

    /**
     * 唯一のインスタンスを取得します.
     *
     * @return インスタンス
     */
    public static BlancoDbObjectStorage getInstance() {
        return INSTANCE;
    }

    public BlancoDbSetting getSetting() {
        return _setting;
    }

    public void setSetting(final BlancoDbSetting setting) {
        _setting = setting;
    }

    public GenerationProperties getGenerationProperties() {
        return _generationProperties;
    }

    public void setGenerationProperties(final GenerationProperties generationProperties) {
        _generationProperties = generationProperties;
    }

    public TypeFactory getTypeFactory() {
        return _typeFactory;
    }

    public void setTypeFactory(final TypeFactory typeFactory) {
        _typeFactory = typeFactory;
    }
}
