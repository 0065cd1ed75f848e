package blanco.db.expander.query.iterator;

import blanco.db.definition.TableField;
import blanco.ig.expander.NameAdjuster;
import blanco.ig.expander.Type;
import blanco.ig.expander.Value;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.MethodExpander;

/**
 * 行クラスの列 1つの getter または setter。
 */
public class RowAccessMethod extends MethodExpander {
	/**
	 * 列の値のフィールド。
	 */
	private Value _field = null;

	/**
	 * setter であるかどうか。
	 */
	private boolean _isSetter = false;

	/**
	 * 列の定義から getter (get + 列名) または setter (set + 列名) を生成します。
	 * 
	 * @param field 列の定義
	 * @param isSetter setter の場合は true
	 */
	public RowAccessMethod(final TableField field, final boolean isSetter) {
		super((isSetter ? "set" : "get")
				+ new NameAdjuster().toClassName(field.getName()));

		_field = new Value(new Type(field.getTypeFullName()),
				getNameAdjuster().toFieldName(field.getName()));
		_isSetter = isSetter;
	}

	public void setupSignature() {
		if (_isSetter) {
			addArgument(new Value(_field.getType(), "arg"));
		} else {
			setReturnType(_field.getType());
		}
	}

	public void implement() {
		Implementor i = new Implementor(getData());

		if (_isSetter) {
			i.addStatement(_field.getName() + " = arg");
		} else {
			i.addStatement("return " + _field.getName());
		}
	}
}
