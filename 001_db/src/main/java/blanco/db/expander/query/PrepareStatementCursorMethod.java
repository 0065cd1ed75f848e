/*
 * Generates a prepareStatement(String query, int resultSetType, int resultSetConcurrency)
 * overload, so callers of the generated class can ask for a scrollable or updatable cursor.
 * setupSignature declares the three arguments in that order, plus SQLException and optional
 * Javadoc. implement emits a body that calls the generated close() and then assigns _statement
 * from _connection.prepareStatement with the three arguments. The body is written as text, so it
 * depends on those exact argument and field names.
 */
package blanco.db.expander.query;

import java.sql.SQLException;

import blanco.db.conf.BlancoDbSetting;
import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.Value;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.MethodExpander;

/**
 * QueryExecutor テンプレートのステートメント新規作成メソッド。
 * 
 * 代表的な prepareStatment(String query) による生成とは異なり、 resultSetType、
 * resultSetConcurrency を指定することで、スクロールカーソルの利用を可能にします。
 */
public class PrepareStatementCursorMethod extends MethodExpander {
	private BlancoDbSetting _setting = null;

	/**
	 * The names given to these three Values must match the names written into the statement text
	 * in implement; renaming only one side breaks the generated source.
	 */
	private Value queryArgument = new Value(String.class, "query");

	private Value resultSetTypeArgument = new Value(int.class, "resultSetType");

	private Value resultSetConcurrencyArgument = new Value(int.class,
			"resultSetConcurrency");

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	/**
	 * ベースとなるクエリテンプレートを生成します。
	 */
	public PrepareStatementCursorMethod() {
		super("prepareStatement");

		BlancoDbObjectStorage storage = BlancoDbObjectStorage.getInstance();
		_setting = storage.getSetting();
		_properties = storage.getGenerationProperties();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see blanco.ig.expander.method.MethodExpander#setupSignature()
	 */
	public void setupSignature() {
		// The argument order fixed here is the order in which the generated body passes them to
		// Connection.prepareStatement.
		addArgument(queryArgument);
		addArgument(resultSetTypeArgument);
		addArgument(resultSetConcurrencyArgument);

		addException(SQLException.class);

		// The parameter descriptions list the JDBC ResultSet constants a caller is expected to
		// pass.
		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("クエリのプリコンパイルを実施します。<br>");

			// prepareStatementの解説を追加
			getJavaDoc().addLine("内部的には Connection.prepareStatement を呼び出します。");

			getJavaDoc().addParameter("query", "利用したいクエリ(SQL文)");

			getJavaDoc()
					.addParameter(
							"resultSetType",
							"結果セットの型。ResultSet.TYPE_FORWARD_ONLY、ResultSet.TYPE_SCROLL_INSENSITIVE、ResultSet.TYPE_SCROLL_SENSITIVEのいずれかを指定。");

			getJavaDoc()
					.addParameter(
							"resultSetConcurrency",
							"並行処理の種類。ResultSet.CONCUR_READ_ONLY、ResultSet.CONCUR_UPDATABLEのいずれかを指定。");

		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see blanco.ig.expander.method.MethodExpander#implement()
	 */
	public void implement() {
		// The generated close() runs first so that any statement from an earlier call is released
		// before _statement is reassigned.
		Implementor i = new Implementor(getData());

		// 最初に直前に実行したクエリをすべてクローズします。
		i.addStatement("close()");

		// 次にステートメントを生成します
		i
				.addStatement("_statement = _connection.prepareStatement(query, resultSetType, resultSetConcurrency)");
	}
}
