/*
 * Adds helpers to the generic Implementor that emit Java source lines into a generated query
 * class. They write a line that prints the SQL, a check that an update touched exactly one row,
 * and a conversion of integrity-violation SQLExceptions into a given exception type.
 */
package blanco.db.expander.implementor;

import blanco.ig.expander.Type;
import blanco.ig.expander.Value;
import blanco.ig.expander.implementor.ImplementData;
import blanco.ig.expander.implementor.Implementor;

/**
 * blancoDb のクエリクラス向けの実装を組み立てるクラスです.
 */
public class BlancoDbImplementor extends Implementor {
    /**
     * 実装内容を指定して生成します.
     *
     * @param data メソッドの実装内容
     */
    public BlancoDbImplementor(final ImplementData data) {
        super(data);
    }

    /**
     * 実行するSQL文をログ (標準出力) へ出力する文を追加します.
     *
     * @param statement ステートメント
     */
    public void outLog(final Value statement) {
        // The emitted line calls getQuery() in the generated class, so that class must provide
        // that method.
        addStatement("System.out.println(\"SQL: \" + getQuery())");
    }

    /**
     * 更新件数が 1件であることを確認する処理を追加します.
     *
     * @param result 更新件数の変数
     * @param noRowModified 0件の場合に送出する例外の型
     * @param tooManyRowsModified 2件以上の場合に送出する例外の型
     */
    public void checkSingleRowUpdated(final Value result, final Type noRowModified,
            final Type tooManyRowsModified) {
        // Both exception types are registered with the method data before the emitted lines refer
        // to them by getName.
        _data.addType(noRowModified);
        _data.addType(tooManyRowsModified);
        // For a result variable named count, this emits "if (count == 0)" and then "if (count >
        // 1)", each throwing with a null SQLState and a vendor code of 0.
        addLine("if (" + result.getName() + " == 0) {");
        addStatement("throw new " + noRowModified.getName() + "(\"更新された行がありません。\", null, 0)");
        addLine("}");
        addLine("if (" + result.getName() + " > 1) {");
        addStatement("throw new " + tooManyRowsModified.getName() + "(\"複数の行が更新されました。件数: \" + "
                + result.getName() + ", null, 0)");
        addLine("}");
    }

    /**
     * SQLState のクラスが 23 (整合性制約違反) の場合に指定の例外へ変換し、それ以外は再送出する処理を追加します.
     *
     * @param exception 捕捉した SQLException の変数
     * @param integrityConstraint 変換先の例外の型
     */
    public void throwIntegrityConstraintException(final Value exception, final Type integrityConstraint) {
        final String e = exception.getName();
        _data.addType(integrityConstraint);
        // The emitted check tests for null before calling startsWith. SQLState "23505" is
        // converted; "42000" falls through.
        addLine("if (" + e + ".getSQLState() != null && " + e + ".getSQLState().startsWith(\"23\")) {");
        addStatement("throw new " + integrityConstraint.getName() + "(" + e + ".getMessage(), " + e
                + ".getSQLState(), " + e + ".getErrorCode())");
        addLine("}");
        // This rethrow is emitted after the if block, so every exception that is not converted
        // propagates unchanged.
        addStatement("throw " + e);
    }
}
