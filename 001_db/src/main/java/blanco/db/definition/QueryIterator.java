package blanco.db.definition;

import java.util.List;

import blanco.ig.expander.Value;

/**
 * 中間XMLの検索型クエリ 1つ (query-iterator) の定義です.
 */
public class QueryIterator extends QueryInvoker {
    /**
     * スクロールカーソルを利用するかどうかです.
     */
    private final boolean _isScroll;

    /**
     * 更新可能な結果セットを利用するかどうかです.
     */
    private final boolean _isUpdatable;

    /**
     * 検索結果の列です.
     */
    private final List<TableField> _resultFieldList;

    /**
     * 検索型クエリの定義を生成します.
     *
     * @param name クエリ名
     * @param query SQL 文
     * @param isSingle single 属性
     * @param parameterList パラメータ
     * @param isScroll scroll 属性
     * @param isUpdatable updatable 属性
     * @param resultFieldList 検索結果の列
     */
    public QueryIterator(final String name, final String query, final boolean isSingle,
            final List<Value> parameterList, final boolean isScroll, final boolean isUpdatable,
            final List<TableField> resultFieldList) {
        super(name, query, isSingle, parameterList);
        _isScroll = isScroll;
        _isUpdatable = isUpdatable;
        _resultFieldList = resultFieldList;
    }

    public boolean isScroll() {
        return _isScroll;
    }

    public boolean isUpdatable() {
        return _isUpdatable;
    }

    public List<TableField> getResultFieldList() {
        return _resultFieldList;
    }
}
