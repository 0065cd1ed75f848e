/*
 * Generates getRow for a query-iterator class. The method returns a new row object filled from the
 * current row of _resultSet. Each result field becomes one setter call, and
 * SetInputParameterMethod.getJdbcMethodSuffix chooses its JDBC getter. Binding and reading
 * therefore share one mapping from Java types to JDBC methods.
 */
package blanco.db.expander.query.iterator;

import java.sql.SQLException;
import java.util.List;

import blanco.db.definition.QueryIterator;
import blanco.db.definition.TableField;
import blanco.db.expander.query.SetInputParameterMethod;
import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.Type;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.MethodExpander;

/**
 * QueryIterator テンプレートの行取得メソッド。
 * 
 * 現在の行を行クラス (R/Oマッピング) へ詰め替えて返します。
 */
public class GetRowMethod extends MethodExpander {
	/**
	 * 検索型クエリの定義を保持します。
	 */
	private QueryIterator _iterator = null;

	/**
	 * 行クラスの型。
	 */
	private Type _rowType = null;

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	public GetRowMethod(final QueryIterator iterator) {
		super("getRow");

		_iterator = iterator;
		BlancoDbObjectStorage storage = BlancoDbObjectStorage.getInstance();
		// With root namespace "sample.db" and query name "Foo", the row type is
		// sample.db.row.FooRow.
		_rowType = new Type(storage.getSetting().getRootNameSpace() + ".row."
				+ iterator.getName() + "Row");
		_properties = storage.getGenerationProperties();
	}

	public void setupSignature() {
		setReturnType(_rowType);
		addException(SQLException.class);

		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("現在の行のデータを行クラスとして取得します。");
			getJavaDoc().addReturn("行オブジェクト");
		}
	}

	public void implement() {
		Implementor i = new Implementor(getData());

		i.addStatement(_rowType.getName() + " result = new "
				+ _rowType.getName() + "()");
		List<TableField> fieldList = _iterator.getResultFieldList();
		for (int index = 0; index < fieldList.size(); index++) {
			TableField field = fieldList.get(index);
			// Columns are read by 1-based position in result-field order. A VARCHAR first field
			// emits a setter call with "_resultSet.getString(1)".
			i.addStatement("result.set"
					+ getNameAdjuster().toClassName(field.getName())
					+ "(_resultSet.get"
					+ SetInputParameterMethod.getJdbcMethodSuffix(new Type(field
							.getTypeFullName())) + "(" + (index + 1) + "))");
		}
		i.addStatement("return result");
	}
}
