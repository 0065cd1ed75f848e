/*
 * Generates the getQuery() method of a query class, whose body returns the query's SQL text as a
 * string literal. The constructor takes the query and reads generation properties from the shared
 * BlancoDbObjectStorage singleton. setupSignature declares a String return and optional Javadoc.
 * implement escapes the query, runs it through BlancoDbQueryParserUtil, and emits a return of the
 * resulting natural SQL.
 */
package blanco.db.expander.query;

import blanco.db.expander.implementor.BlancoDbImplementor;
import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.db.util.BlancoDbQueryParserUtil;
import blanco.ig.expander.Type;
import blanco.ig.expander.implementor.StringLiteral;
import blanco.ig.expander.method.MethodExpander;

/**
 * クエリを取得するgetQueryメソッド。
 * 
 * <PRE>
 * このメソッドは getQuery() メソッドを生成し、実際に実行されるSQL文を返すようになります。
 * </PRE>
 */
public class GetQueryMethod extends MethodExpander {

	/**
	 * クエリを保持します。
	 */
	private String _query = "";

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	/**
	 * クエリ取得メソッドを生成します。
	 * 
	 * @param query
	 *            元となるクエリ
	 */
	public GetQueryMethod(String query) {
		super("getQuery");

		// The query is stored unescaped; escaping happens only inside implement.
		_query = query;

		_properties = BlancoDbObjectStorage.getInstance()
				.getGenerationProperties();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see blanco.ig.expander.method.MethodExpander#setupSignature()
	 */
	public void setupSignature() {
		// 最初にこのメソッドの署名を定義（生成）します。
		// 修飾子などはあらかじめ指定されておりますので、ここでは、
		// 標準入出力に関する情報を指定するのみで結構です。

		setReturnType(new Type(String.class));

		// Only the Javadoc depends on this flag; the String return type is set either way.
		if (_properties.isGenerateJavaDoc()) {
			// JavaDocを設定します。
			getJavaDoc().addLine("クエリの取得メソッド<br>");
			getJavaDoc().addLine("実際に実行するSQL文を返します。");
			getJavaDoc().addReturn("実際に実行されるSQL文");
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see blanco.ig.expander.method.MethodExpander#implement()
	 */
	public void implement() {
		// メソッドを実装します。

		BlancoDbImplementor implementor = new BlancoDbImplementor(getData());

		// ダブルクオートと改行コードをエスケープします。
		String quoteEscapedQuery = _query.replaceAll("\"", "\\\\\"");
		// After both replacements, a query `a "b"` followed by a line break becomes the characters
		// `a \"b\"\n`, so it fits inside one generated Java string literal.
		String escapedQuery = quoteEscapedQuery.replaceAll("\n", "\\\\n");

		// The parser works on the already escaped text, so its output can be placed directly in
		// the literal.
		BlancoDbQueryParserUtil util = new BlancoDbQueryParserUtil(escapedQuery);
		String naturalQuery = util.getNaturalSqlString();

		implementor.addReturn(new StringLiteral(
				naturalQuery));
	}
}
