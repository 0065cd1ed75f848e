/*
 * Generates the no-argument prepareStatement() of a query class. Its body calls close() and then
 * prepareStatement(getQuery()). The generated class therefore needs a getQuery() and a
 * one-argument prepareStatement overload alongside it.
 */
package blanco.db.expander.query;

import java.sql.SQLException;

import blanco.db.conf.BlancoDbSetting;
import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.MethodExpander;

/**
 * QueryExecutor テンプレートのステートメント新規作成メソッド。
 * 
 * 新規ステートメント作成・クエリのプリコンパイルを実施します。 その前に直前のステートメントをクローズします。
 */
public class PrepareStatementMethod extends MethodExpander {
	private BlancoDbSetting _setting = null;

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	/**
	 * ベースとなるクエリテンプレートを生成します。
	 */
	public PrepareStatementMethod() {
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
		// SQLException is the only declared exception; it covers both emitted calls.
		addException(SQLException.class);

		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("クエリのプリコンパイルを実施します。<br>");

			// prepareStatementの解説を追加
			getJavaDoc().addLine("内部的には Connection.prepareStatement を呼び出します。");
			getJavaDoc().addLine("あらかじめ与えられていたクエリ(SQL文)を利用します。");

		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see blanco.ig.expander.method.MethodExpander#implement()
	 */
	public void implement() {
		// The emitted order is close() first, then prepare, so the previous statement is released
		// before the query is prepared again.
		Implementor i = new Implementor(getData());

		// 最初に直前に実行したクエリをすべてクローズします。
		i.addStatement("close()");

		// 次にステートメントを生成します
		i.addStatement("prepareStatement(getQuery())");
	}
}
