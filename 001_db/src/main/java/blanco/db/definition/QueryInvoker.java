package blanco.db.definition;

import java.util.List;

import blanco.ig.expander.Value;

/**
 * 中間XMLのクエリ 1つ (query-invoker) の定義です.
 */
public class QueryInvoker {
    /**
     * クエリ名 (生成されるクラス名) です.
     */
    private final String _name;

    /**
     * #名前 形式のパラメータを含む SQL 文です.
     */
    private final String _query;

    /**
     * 処理される行が 1行のみであるべきかどうかです.
     */
    private final boolean _isSingle;

    /**
     * パラメータ (名前と型) を定義順に保持します.
     */
    private final List<Value> _parameterList;

    /**
     * クエリの定義を生成します.
     *
     * @param name クエリ名
     * @param query SQL 文
     * @param isSingle single 属性
     * @param parameterList パラメータ
     */
    public QueryInvoker(final String name, final String query, final boolean isSingle,
            final List<Value> parameterList) {
        _name = name;
        _query = query;
        _isSingle = isSingle;
        _parameterList = parameterList;
    }

    public String getName() {
        return _name;
    }

    public String getQuery() {
        return _query;
    }

    public boolean isSingle() {
        return _isSingle;
    }

    public List<Value> getParameterList() {
        return _parameterList;
    }
}
