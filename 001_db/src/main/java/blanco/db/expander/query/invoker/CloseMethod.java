/*
 * Generates close() for a query invoker class. The emitted body is `if (statement != null) {
 * statement.close(); statement = null; }`. The constructor derives the statement name through the
 * name adjuster. implement replaces that value with the one from getField("Statement") and builds
 * the if-block from Statement and Receiver objects.
 */
package blanco.db.expander.query.invoker;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.Value;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.implementor.Receiver;
import blanco.ig.expander.implementor.Statement;
import blanco.ig.expander.method.MethodExpander;

/**
 * QueryInvoker のクローズメソッド。
 * 
 * Statementのクローズのみを実施します。
 */
public class CloseMethod extends MethodExpander {

	/**
	 * ステートメントを保持します。
	 */
	private Value _statement = null;

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	/**
	 * ベースとなるクエリテンプレートを生成します。
	 */
	public CloseMethod() {
		super("close");

		// フィールド名の規則に従ってステートメントの名前を定義しています。
		String name = getNameAdjuster().toFieldName("Statement");

		// This Value is used only until implement runs; implement overwrites it with the field
		// looked up by getField.
		_statement = new Value(PreparedStatement.class, name);

		// プロパティオブジェクトを取得します。
		_properties = BlancoDbObjectStorage.getInstance()
				.getGenerationProperties();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see blanco.ig.expander.method.MethodExpander#setupSignature()
	 */
	public void setupSignature() {
		addException(SQLException.class);

		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("利用されていたJDBCリソースを閉じます。<br>");
			getJavaDoc().addLine(
					"クラスの利用が終わった際に必ずこのメソッドを呼び出してください。");
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see blanco.ig.expander.method.MethodExpander#implement()
	 */
	public void implement() {
		// ステートメントを再取得します。
		_statement = getField("Statement");

		// まず実装クラスを生成します。
		Implementor implementor = new Implementor(getData());

		Receiver r = null;

		Statement s = new Statement(_statement);
		// The null check lets the generated close() run before any statement exists, or more than
		// once, without a NullPointerException.
		s.join("!=", new Statement(Value.NULL));

		implementor.openIf(s);

		r = new Receiver(_statement);
		r.call("close");
		implementor.addStatement(r);
		// Resetting the field to null is what the generated executeUpdate tests (`_statement ==
		// null`) when it decides to prepare again after a close.
		implementor.assign(_statement, new Statement(Value.NULL));

		implementor.closeIf();
	}
}
