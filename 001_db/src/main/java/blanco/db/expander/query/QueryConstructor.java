/*
 * Generates the constructor of a query class. The constructor takes a java.sql.Connection named
 * connection and stores it in the _connection field. setupSignature registers the argument and
 * optional Javadoc, and implement emits the single assignment. The field name _connection is also
 * written literally into the statement text that PrepareStatementCursorMethod emits.
 */
package blanco.db.expander.query;

import java.sql.Connection;

import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.ig.expander.Type;
import blanco.ig.expander.Value;
import blanco.ig.expander.implementor.Implementor;
import blanco.ig.expander.method.Constructor;

/**
 * クエリクラス用コンストラクタ。
 * 
 * データベース接続を受け取りフィールドに保持する
 * constructor要素となります。
 */
public class QueryConstructor extends Constructor {

	/**
	 * Connectionを設定します。
	 */
	private Value _connectionArgument = new Value(Connection.class,
			"connection");

	/**
	 * プロパティ情報フィールド
	 */
	private GenerationProperties _properties = null;

	/**
	 * コンストラクタを生成します。
	 * 
	 * @param type
	 *            コンストラクタの所属するクラス
	 */
	public QueryConstructor(Type type) {
		// The Type passed in is the class the constructor belongs to; the properties are fetched
		// once here and reused by setupSignature.
		super(type);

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

		addArgument(_connectionArgument);

		if (_properties.isGenerateJavaDoc()) {
			// JavaDocを設定します。
			getJavaDoc().addLine(getName() + "クラスのコンストラクタです。");
			// The @param name is read from the argument Value, so the Javadoc always names the
			// declared parameter.
			getJavaDoc().addParameter(_connectionArgument.getName(),
					"データベース接続");
		}
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see blanco.ig.expander.method.MethodExpander#implement()
	 */
	public void implement() {
		Implementor i = new Implementor(getData());

		// The field is referenced only by this literal name, so it must match the field declared
		// on the generated class.
		Value connectionField = new Value(Connection.class, "_connection");

		i.assign(connectionField, _connectionArgument);
	}
}
