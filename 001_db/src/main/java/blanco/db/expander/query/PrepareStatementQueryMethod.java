/*
 * Generates the prepareStatement(String query) method of a query class. The method takes the SQL
 * text, declares SQLException and gets Javadoc when generation properties ask for it. Its body
 * calls the generated close() and then assigns _connection.prepareStatement(query) to _statement.
 */
package blanco.db.expander.query;

import java.sql.SQLException;

import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.Value;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.MethodExpander;

/**
 * 与えられたクエリでステートメントを新規作成するメソッド。
 * 
 * PrepareStatementMethod が生成する prepareStatement() から呼び出される
 * prepareStatement(String query) を生成します。
 */
public class PrepareStatementQueryMethod extends MethodExpander {
	/**
	 * クエリの引数。implement() の文字列と名前を合わせます。
	 */
	private Value queryArgument = new Value(String.class, "query");

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	/**
	 * ベースとなるクエリテンプレートを生成します。
	 */
	public PrepareStatementQueryMethod() {
		super("prepareStatement");

		// Generation properties are fetched from the shared storage at construction, so the
		// storage must be populated before this object is created.
		_properties = BlancoDbObjectStorage.getInstance()
				.getGenerationProperties();
	}

	public void setupSignature() {
		addArgument(queryArgument);
		addException(SQLException.class);

		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("クエリのプリコンパイルを実施します。<br>");
			getJavaDoc().addLine("内部的には Connection.prepareStatement を呼び出します。");
			getJavaDoc().addParameter("query", "利用したいクエリ(SQL文)");
		}
	}

	public void implement() {
		Implementor i = new Implementor(getData());

		// 最初に直前に実行したクエリをすべてクローズします。
		i.addStatement("close()");

		// This line comes after close(), so the previous statement is released before the field is
		// overwritten.
		i.addStatement("_statement = _connection.prepareStatement(query)");
	}
}
