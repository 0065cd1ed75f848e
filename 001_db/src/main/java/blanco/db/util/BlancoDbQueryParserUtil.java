package blanco.db.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SQL文の #名前 形式のパラメータを解析します.
 *
 * 名前は英数字と _ からなります. エスケープ済みの文字列 (\n、\" など) は名前を終わらせます.
 */
public class BlancoDbQueryParserUtil {
    /**
     * パラメータの形式です.
     */
    private static final Pattern PARAMETER = Pattern.compile("#([\\p{L}\\p{N}_]+)");

    /**
     * 元の SQL 文です.
     */
    private final String _query;

    /**
     * SQL 文を指定して生成します.
     *
     * @param query #名前 形式のパラメータを含む SQL 文
     */
    public BlancoDbQueryParserUtil(final String query) {
        _query = query;
    }

    /**
     * パラメータを ? に置き換えた SQL 文を取得します.
     *
     * @return JDBC で実行できる SQL 文
     */
    public String getNaturalSqlString() {
        return PARAMETER.matcher(_query).replaceAll("?");
    }

    /**
     * 指定の名前のパラメータが現れる位置 (1から始まる ? の番号) をすべて取得します.
     *
     * @param name パラメータ名
     * @return 位置の配列. 現れない場合は空の配列
     */
    public int[] getSqlParameters(final String name) {
        final List<Integer> positionList = new ArrayList<Integer>();
        final Matcher matcher = PARAMETER.matcher(_query);
        for (int position = 1; matcher.find(); position++) {
            if (matcher.group(1).equals(name)) {
                positionList.add(position);
            }
        }
        final int[] result = new int[positionList.size()];
        for (int index = 0; index < result.length; index++) {
            result[index] = positionList.get(index);
        }
        return result;
    }
}
