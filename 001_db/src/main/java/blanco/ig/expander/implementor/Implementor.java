package blanco.ig.expander.implementor;

import blanco.ig.expander.Value;

/**
 * メソッド本体を組み立てるクラスです.
 */
public class Implementor {
    /**
     * 組み立て先の実装内容です.
     */
    protected final ImplementData _data;

    /**
     * 実装内容を指定して生成します.
     *
     * @param data メソッドの実装内容
     */
    public Implementor(final ImplementData data) {
        _data = data;
    }

    /**
     * 行をそのまま追加します.
     *
     * @param line 行
     */
    public void addLine(final String line) {
        _data.addLine(line);
    }

    /**
     * 空行を追加します.
     */
    public void emptyLine() {
        _data.addLine("");
    }

    /**
     * 文を追加します. 末尾に ; を付加します.
     *
     * @param statement 文
     */
    public void addStatement(final String statement) {
        _data.addLine(statement + ";");
    }

    /**
     * メソッド呼び出しの文を追加します.
     *
     * @param receiver 呼び出し式
     */
    public void addStatement(final Receiver receiver) {
        addStatement(receiver.toString());
    }

    /**
     * 値を代入します.
     *
     * @param target 代入先
     * @param source 代入する値
     */
    public void assign(final Value target, final Value source) {
        assign(target, new Statement(source));
    }

    /**
     * 式を代入します.
     *
     * @param target 代入先
     * @param source 代入する式
     */
    public void assign(final Value target, final Statement source) {
        addStatement(target.getName() + " = " + source);
    }

    /**
     * 変数を宣言して初期値を代入します.
     *
     * @param target 宣言する変数
     * @param source 初期値の式
     */
    public void declare(final Value target, final Statement source) {
        _data.addType(target.getType());
        addStatement(target.getType().getName() + " " + target.getName() + " = " + source);
    }

    /**
     * if ブロックを開始します.
     *
     * @param condition 条件式
     */
    public void openIf(final Statement condition) {
        _data.addLine("if (" + condition + ") {");
    }

    /**
     * if ブロックを終了します.
     */
    public void closeIf() {
        _data.addLine("}");
    }

    /**
     * try ブロックを開始します.
     */
    public void openTry() {
        _data.addLine("try {");
    }

    /**
     * catch ブロックを開始します.
     *
     * @param exception 捕捉する例外の変数
     */
    public void addCatch(final Value exception) {
        _data.addType(exception.getType());
        _data.addLine("} catch (" + exception.getType().getName() + " " + exception.getName() + ") {");
    }

    /**
     * try ブロックを終了します.
     */
    public void closeTry() {
        _data.addLine("}");
    }

    /**
     * return 文を追加します.
     *
     * @param statement 戻り値の式
     */
    public void addReturn(final Statement statement) {
        addStatement("return " + statement);
    }
}
