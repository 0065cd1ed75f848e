/*
 * Generates executeUpdate() for a query invoker class, returning the number of rows affected. The
 * emitted body first calls prepareStatement() when _statement is null and optionally logs. Inside
 * a try it then returns _statement.executeUpdate(). An SQLException caught there is handed to
 * BlancoDbImplementor.throwIntegrityConstraintException. The generated executeSingleUpdate() calls
 * this method and checks the count it returns.
 */
package blanco.db.expander.query.invoker;

import java.sql.SQLException;

import blanco.db.conf.BlancoDbSetting;
import blanco.db.definition.QueryInvoker;
import blanco.db.exception.IntegrityConstraintException;
import blanco.db.expander.implementor.BlancoDbImplementor;
import blanco.db.generator.TypeFactory;
import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.Type;
import blanco.ig.expander.Value;
import blanco.ig.expander.method.MethodExpander;

/**
 * QueryInvoker テンプレートのクエリ実行メソッド。
 * 
 * 実行型クエリを実行し、処理された行数を返します。
 */
public class ExecuteUpdateMethod extends MethodExpander {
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
	public ExecuteUpdateMethod(final QueryInvoker invoker) {
		super("executeUpdate");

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
		// The int return passes through the row count from JDBC's executeUpdate unchanged.
		final Type resultType = new Type(int.class);
		setReturnType(resultType);

		// IntegrityConstraintの例外を設定します。
		// import 部分も対応する
		Type exceptionType = new Type(_setting.getRootNameSpace()
				+ ".exception.IntegrityConstraintException");
		// The exception is declared under the configured root namespace and also added to the
		// imports, so the generated throws clause compiles.
		addException(exceptionType);
		addUsingType(exceptionType);

		addException(SQLException.class);
		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("実行型クエリを実行します。<br>");
			getJavaDoc().addLine(
					"データベースの制約違反が発生した場合には IntegrityConstraintException 例外が発生します。<br>");
			getJavaDoc().addReturn("処理された行数");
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

		// These raw text lines prepare the statement lazily, so the method works on first use and
		// after close() has set _statement back to null.
		i.addLine("if (_statement == null) {");
		i.addStatement("prepareStatement()");
		i.addLine("}");

		// ロガーに出力する場合の利用サンプルです。BlancoDbImplementor#outLog を用いることで簡単に利用できます。
		if (_setting.isEnabledLogging()) {
			i.outLog(_statement);
		}

		i.emptyLine();
		// The try opens only after the preparation call, so an SQLException from
		// prepareStatement() escapes unconverted.
		i.openTry();
		i.addStatement("return _statement.executeUpdate()");

		// SQLException を捕捉し、制約違反であれば IntegrityConstraintException に変換します。
		Value e = new Value(SQLException.class, "e");
		// The catch variable is named e; the same Value is passed to the conversion call below.
		i.addCatch(e);

		Type exceptionType = _typeFactory.createRuntime(
				IntegrityConstraintException.class);
		// The runtime type from the type factory is the exception type the emitted conversion code
		// uses.
		i.throwIntegrityConstraintException(e, exceptionType);

		// The try has no finally block, so the statement stays open for reuse until the generated
		// close() is called.
		i.closeTry();
	}

}
