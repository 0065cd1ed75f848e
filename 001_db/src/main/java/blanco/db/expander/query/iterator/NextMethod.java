/*
 * Generates the next() method of a query-iterator class, which returns boolean, declares
 * SQLException and gets JavaDoc only when the shared properties enable it.
 */
package blanco.db.expander.query.iterator;

import java.sql.SQLException;

import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.Type;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.MethodExpander;

/**
 * QueryIterator テンプレートのカーソル移動メソッド。
 */
public class NextMethod extends MethodExpander {
	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	public NextMethod() {
		super("next");

		_properties = BlancoDbObjectStorage.getInstance()
				.getGenerationProperties();
	}

	public void setupSignature() {
		setReturnType(new Type(boolean.class));
		addException(SQLException.class);

		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("カーソルを次の行へ移動します。<br>");
			getJavaDoc().addLine("先に executeQuery() を呼び出してください。");
			getJavaDoc().addReturn("次の行があれば true");
		}
	}

	public void implement() {
		Implementor i = new Implementor(getData());

		// _resultSet matches the field the generator declares, because toFieldName("ResultSet")
		// gives _resultSet.
		i.addStatement("return _resultSet.next()");
	}
}
