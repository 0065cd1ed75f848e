package blanco.ig.expander.implementor;

import blanco.ig.expander.Value;

/**
 * メソッド呼び出しを受ける値です. 例: _statement.close()
 */
public class Receiver {
    /**
     * 呼び出し式の文字列表現です.
     */
    private final StringBuffer _text = new StringBuffer();

    /**
     * 呼び出しを受ける値を指定して生成します.
     *
     * @param value 値
     */
    public Receiver(final Value value) {
        _text.append(value.getName());
    }

    /**
     * 引数なしのメソッド呼び出しを追加します.
     *
     * @param methodName メソッド名
     */
    public void call(final String methodName) {
        _text.append("." + methodName + "()");
    }

    /**
     * 呼び出し式の文字列表現を返します.
     *
     * @return 呼び出し式
     */
    public String toString() {
        return _text.toString();
    }
}
