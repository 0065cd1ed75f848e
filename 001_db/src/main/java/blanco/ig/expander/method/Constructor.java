/*
 * Names a constructor after the simple name of its owning type. MethodExpander.expand writes no
 * return type for any subclass of this class.
 */
package blanco.ig.expander.method;

import blanco.ig.expander.Type;

/**
 * コンストラクタを展開する基底クラスです. 名前は所属するクラスの名前です.
 */
public abstract class Constructor extends MethodExpander {
    /**
     * 所属するクラスを指定して生成します.
     *
     * @param type コンストラクタの所属するクラス
     */
    public Constructor(final Type type) {
        super(type.getName());
    }
}
