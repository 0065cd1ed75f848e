package blanco.db.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * データベースから収集したメタ情報 (表の一覧) を保持するクラスです.
 */
public class BlancoDbMetadata {
    /**
     * 表の一覧です.
     */
    private final List<Table> _listTable = new ArrayList<Table>();

    /**
     * 表を追加します.
     *
     * @param table 表
     */
    public void addTable(final Table table) {
        _listTable.add(table);
    }

    /**
     * 表の数を取得します.
     *
     * @return 表の数
     */
    public int getTableCount() {
        return _listTable.size();
    }

    /**
     * 指定番目の表を取得します.
     *
     * @param index 0から始まる番号
     * @return 表
     */
    public Table getTable(final int index) {
        return _listTable.get(index);
    }
}
