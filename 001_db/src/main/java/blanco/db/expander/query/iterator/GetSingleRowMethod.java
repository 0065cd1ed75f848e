/*
 * Generates the getSingleRow method of a query-iterator class: its signature returns the row class
 * and declares the runtime exceptions, and its body requires exactly one row. The constructor
 * reads the shared storage, so that storage must be filled before the constructor runs.
 */
package blanco.db.expander.query.iterator;

import java.sql.SQLException;

import blanco.db.conf.BlancoDbSetting;
import blanco.db.definition.QueryIterator;
import blanco.db.exception.NoRowFoundException;
import blanco.db.exception.TooManyRowsFoundException;
import blanco.db.generator.TypeFactory;
import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.Type;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.MethodExpander;

/**
 * QueryIterator テンプレートの 1行取得メソッド。
 * 
 * single属性が有効な場合に生成され、検索結果が 1行であることを確認します。
 */
public class GetSingleRowMethod extends MethodExpander {
	/**
	 * 行クラスの型。
	 */
	private Type _rowType = null;

	/**
	 * 型工場。
	 */
	private TypeFactory _typeFactory = null;

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	public GetSingleRowMethod(final QueryIterator iterator) {
		super("getSingleRow");

		BlancoDbObjectStorage storage = BlancoDbObjectStorage.getInstance();
		BlancoDbSetting setting = storage.getSetting();
		// Builds the same name the generator gives the row class, e.g. root sample and query
		// FindUser give sample.row.FindUserRow.
		_rowType = new Type(setting.getRootNameSpace() + ".row."
				+ iterator.getName() + "Row");
		_typeFactory = storage.getTypeFactory();
		_properties = storage.getGenerationProperties();
	}

	public void setupSignature() {
		setReturnType(_rowType);
		// createRuntime maps blanco.db.exception.NoRowFoundException to
		// <root>.exception.NoRowFoundException, which is the class the generator writes out.
		addException(_typeFactory.createRuntime(NoRowFoundException.class));
		addException(_typeFactory.createRuntime(TooManyRowsFoundException.class));
		addException(SQLException.class);

		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("検索結果がただ 1行であることを確認して取得します。<br>");
			getJavaDoc().addLine("先に executeQuery() を呼び出してください。");
			getJavaDoc().addLine("0行の場合は NoRowFoundException、2行以上の場合は TooManyRowsFoundException が発生します。");
			getJavaDoc().addReturn("行オブジェクト");
		}
	}

	public void implement() {
		Implementor i = new Implementor(getData());

		// The generated body calls next() once to require a row, reads that row with getRow(),
		// then calls next() again, so a second row throws.
		i.addLine("if (next() == false) {");
		// The reason, null and 0 arguments match the (reason, sqlState, vendorCode) constructor
		// written for these exception classes.
		i.addStatement("throw new NoRowFoundException(\"行が見つかりません。\", null, 0)");
		i.addLine("}");
		i.addStatement(_rowType.getName() + " result = getRow()");
		i.addLine("if (next()) {");
		i.addStatement("throw new TooManyRowsFoundException(\"複数の行が見つかりました。\", null, 0)");
		i.addLine("}");
		i.addStatement("return result");
	}
}
