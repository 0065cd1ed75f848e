/*
 * Generates setInputParameter. Its arguments are the query's parameters in definition order. The
 * generated body prepares the statement if needed, then, for each parameter, emits one JDBC setter
 * call for every position where its #name occurs in the SQL. getJdbcMethodSuffix picks each setter
 * from the parameter's Java type, and GetRowMethod reuses that mapping for its getters.
 */
package blanco.db.expander.query;

import java.sql.SQLException;
import java.util.List;

import blanco.db.definition.QueryInvoker;
import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.db.util.BlancoDbQueryParserUtil;
import blanco.ig.expander.Type;
import blanco.ig.expander.Value;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.MethodExpander;

/**
 * クエリの入力パラメータを設定する setInputParameter メソッド。
 * 
 * #名前 形式のパラメータを、SQL文に現れるすべての位置へ設定します。
 */
public class SetInputParameterMethod extends MethodExpander {
	/**
	 * クエリの定義を保持します。
	 */
	private QueryInvoker _invoker = null;

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	/**
	 * ベースとなるクエリテンプレートを生成します。
	 */
	public SetInputParameterMethod(final QueryInvoker invoker) {
		super("setInputParameter");

		_invoker = invoker;
		_properties = BlancoDbObjectStorage.getInstance()
				.getGenerationProperties();
	}

	public void setupSignature() {
		List<Value> parameterList = _invoker.getParameterList();
		for (int index = 0; index < parameterList.size(); index++) {
			// Arguments keep the parameter list order, which is the order callers of the generated
			// method must follow.
			addArgument(parameterList.get(index));
		}
		addException(SQLException.class);

		if (_properties.isGenerateJavaDoc()) {
			getJavaDoc().addLine("クエリの入力パラメータを設定します。<br>");
			getJavaDoc().addLine("ステートメントが無い場合は先にプリコンパイルを実施します。");
			for (int index = 0; index < parameterList.size(); index++) {
				getJavaDoc().addParameter(parameterList.get(index).getName(),
						"'" + parameterList.get(index).getName() + "'列の値");
			}
		}
	}

	public void implement() {
		Implementor i = new Implementor(getData());

		i.addLine("if (_statement == null) {");
		// Preparing on demand lets setInputParameter be the first call made on the generated
		// object.
		i.addStatement("prepareStatement()");
		i.addLine("}");

		// 同じ名前が複数回現れる場合は、そのすべての位置へ設定します。
		BlancoDbQueryParserUtil util = new BlancoDbQueryParserUtil(_invoker
				.getQuery());
		List<Value> parameterList = _invoker.getParameterList();
		for (int index = 0; index < parameterList.size(); index++) {
			Value parameter = parameterList.get(index);
			// If this returns {1, 3} for an int parameter named id, the loop emits
			// "_statement.setInt(1, id)" and "_statement.setInt(3, id)"; an empty array emits
			// nothing.
			int[] positions = util.getSqlParameters(parameter.getName());
			for (int indexPosition = 0; indexPosition < positions.length; indexPosition++) {
				i.addStatement("_statement.set"
						+ getJdbcMethodSuffix(parameter.getType()) + "("
						+ positions[indexPosition] + ", " + parameter.getName()
						+ ")");
			}
		}
	}

	/**
	 * Javaの型に対応する JDBC の set/get メソッド名の後半を取得します。
	 * 
	 * @param type Javaの型
	 * @return 例: int → Int、java.io.InputStream → BinaryStream
	 */
	public static String getJdbcMethodSuffix(final Type type) {
		// Matching is on the full name, so a type is only recognised when its full name matches
		// exactly.
		String name = type.getFullName();
		if (name.equals("java.io.InputStream")) {
			return "BinaryStream";
		} else if (name.equals("java.io.Reader")) {
			return "CharacterStream";
		} else if (name.equals("int") || name.equals("long")
				|| name.equals("double") || name.equals("boolean")) {
			// This capitalises the primitive name, so "long" becomes "Long", giving setLong or
			// getLong.
			return name.substring(0, 1).toUpperCase() + name.substring(1);
		} else if (name.equals("java.lang.String")
				|| name.equals("java.math.BigDecimal")
				|| name.equals("java.sql.Date") || name.equals("java.sql.Time")
				|| name.equals("java.sql.Timestamp")) {
			// The type's getName supplies the suffix here, so java.math.BigDecimal yields
			// setBigDecimal.
			return type.getName();
		}
		// Anything else, including java.lang.Object from TableField's default mapping, uses
		// setObject or getObject.
		return "Object";
	}
}
