package blanco.ig.expander.implementor;

import blanco.ig.expander.Value;

/**
 * 生成されるソースコード上の式です.
 */
public class Statement {
    /**
     * 式の文字列表現です.
     */
    private final StringBuffer _text = new StringBuffer();

    /**
     * 値を参照する式を生成します.
     *
     * @param value 値
     */
    public Statement(final Value value) {
        _text.append(value.getName());
    }

    /**
     * 指定の型の式を文字列から生成します.
     *
     * @param clazz 式の型
     * @param text 式の文字列
     */
    public Statement(final Class clazz, final String text) {
        _text.append(text);
    }

    /**
     * 演算子をはさんで式を連結します. 例: _statement != null
     *
     * @param operator 演算子
     * @param statement 連結する式
     */
    public void join(final String operator, final Statement statement) {
        _text.append(" " + operator + " " + statement);
    }

    /**
     * 式の文字列表現を返します.
     *
     * @return 式
     */
    public String toString() {
        return _text.toString();
    }
}
