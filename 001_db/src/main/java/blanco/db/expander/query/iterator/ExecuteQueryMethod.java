/*
 * Generates the executeQuery method of a query-iterator class. The generated body prepares the
 * statement if none exists yet, then stores the result of executing it in _resultSet, which the
 * generated getRow reads.
 */
package blanco.db.expander.query.iterator;

import java.sql.SQLException;

import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.MethodExpander;

/**
 * QueryIterator テンプレートの検索実行メソッド。
 * 
 * 検索型クエリを実行し、結果セットを保持します。
 */
public class ExecuteQueryMethod extends MethodExpander {
	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	public ExecuteQueryMethod() {
		super("executeQuery");

		_properties = BlancoDbObjectStorage.getInstance()
				.getGenerationProperties();
	}

	public void setupSignature() {
		addException(SQLException.class);

		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("検索型クエリを実行します。<br>");
			getJavaDoc().addLine("結果は next() と getRow() で取得します。");
		}
	}

	public void implement() {
		Implementor i = new Implementor(getData());

		// Preparing on demand lets executeQuery be the first call made after the object is
		// created.
		i.addLine("if (_statement == null) {");
		i.addStatement("prepareStatement()");
		i.addLine("}");
		i.addStatement("_resultSet = _statement.executeQuery()");
	}
}
