/*
 * Generates executeSingleUpdate() for a query invoker class: a void method that runs the generated
 * executeUpdate() and accepts exactly one modified row. setupSignature declares
 * NoRowModifiedException, TooManyRowsModifiedException and IntegrityConstraintException under the
 * configured root namespace, adds each to the imports, and also declares SQLException. implement
 * declares an int result and optionally emits logging. It then assigns result from executeUpdate()
 * and emits the row-count check through BlancoDbImplementor. The settings and type factory read at
 * construction decide the namespaces, the logging and the exception types used.
 */
package blanco.db.expander.query.invoker;

import java.sql.SQLException;

import blanco.db.conf.BlancoDbSetting;
import blanco.db.definition.QueryInvoker;
import blanco.db.exception.NoRowModifiedException;
import blanco.db.exception.TooManyRowsModifiedException;
import blanco.db.expander.implementor.BlancoDbImplementor;
import blanco.db.generator.TypeFactory;
import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.Type;
import blanco.ig.expander.Value;
import blanco.ig.expander.implementor.Statement;
import blanco.ig.expander.method.MethodExpander;

/**
 * QueryInvoker テンプレートのクエリ実行メソッド。
 * 
 * 更新された行が 1件のみであることを確認します。
 */
public class ExecuteSingleUpdateMethod extends MethodExpander {
	/**
	 * ステートメントを保持します。
	 */
	private Value _statement = null;

	/**
	 * 型工場。
	 */
	private TypeFactory _typeFactory = null;

	/**
	 * セッティング情報。
	 */
	private BlancoDbSetting _setting = null;

	/**
	 * QueryInvoker を保持します。
	 */
	private QueryInvoker _invoker = null;

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	/**
	 * ベースとなるクエリテンプレートを生成します。
	 */
	public ExecuteSingleUpdateMethod(final QueryInvoker invoker) {
		super("executeSingleUpdate");

		_invoker = invoker;

		BlancoDbObjectStorage storage = BlancoDbObjectStorage.getInstance();
		_setting = storage.getSetting();
		_typeFactory = storage.getTypeFactory();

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
		// With a void return, the caller learns only success or an exception, never the row count.
		final Type resultType = new Type(void.class);
		setReturnType(resultType);

		// NoRowModifiedExceptionの例外を設定します。
		// import 部分も対応する
		Type noRowModifiedType = new Type(_setting.getRootNameSpace()
				+ ".exception.NoRowModifiedException");
		// The exception is named by a string built on the configured root namespace, so the
		// generated code refers to the exception class in the output package; addUsingType also
		// adds it to the imports.
		addException(noRowModifiedType);
		addUsingType(noRowModifiedType);

		Type tooManyRowsModifiedType = new Type(_setting.getRootNameSpace()
				+ ".exception.TooManyRowsModifiedException");
		addException(tooManyRowsModifiedType);
		addUsingType(tooManyRowsModifiedType);

		// IntegrityConstraintException is declared because the generated executeUpdate() called
		// below declares it, and this method lets it pass through.
		Type integrityConstraintType = new Type(_setting.getRootNameSpace()
				+ ".exception.IntegrityConstraintException");
		addException(integrityConstraintType);
		addUsingType(integrityConstraintType);

		addException(SQLException.class);
		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("実行型クエリを実行します。<br>");
			getJavaDoc().addLine(
					"データベースの制約違反が発生した場合には IntegrityConstraintException 例外が発生します。<br>");
			getJavaDoc().addLine("");
			// This Javadoc describes the single-row contract enforced by the check emitted at the
			// end of implement.
			getJavaDoc().addLine("single属性が有効<br>");
			getJavaDoc().addLine(
					"実行結果が1件以外の場合には、NotSingleRowExceptionクラスを");
			getJavaDoc().addLine("派生したクラスの例外が発生します。");
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see blanco.ig.expander.method.MethodExpander#implement()
	 */
	public void implement() {
		// メソッドを実装します。

		BlancoDbImplementor i = new BlancoDbImplementor(getData());
		// 戻り値
		Value result = new Value(int.class, "result");

		// ステートメントを再取得します。
		_statement = getField("Statement");

		// result starts at 0 in the generated code and is then overwritten by the value
		// executeUpdate returns.
		i.declare(result, new Statement(int.class, "0"));

		// ロガーに出力する場合の利用サンプルです。BlancoDbImplementor#outLog を用いることで簡単に利用できます。
		if (_setting.isEnabledLogging()) {
			// Logging code is emitted only when the settings enable it, and it uses the statement
			// just fetched by getField.
			i.outLog(_statement);
		}

		// This delegates to the generated executeUpdate(), so its lazy preparation and its
		// SQLException handling also apply here.
		i.addStatement("result = executeUpdate()");
		i.emptyLine();

		// 更新件数が 0件の場合は NoRowModifiedException、2件以上の場合は
		// TooManyRowsModifiedException を発生させる処理を生成します。
		Type noModified = _typeFactory.createRuntime(NoRowModifiedException.class);
		// These types come from the type factory using the library exception classes, not from the
		// root-namespace strings used in setupSignature.
		Type tooMany = _typeFactory.createRuntime(
				TooManyRowsModifiedException.class);
		// With a count of 0 the generated code throws noModified, with 1 it returns normally, and
		// with 3 it throws tooMany.
		i.checkSingleRowUpdated(result, noModified, tooMany);
	}
}
