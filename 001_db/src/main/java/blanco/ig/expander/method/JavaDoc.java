package blanco.ig.expander.method;

import java.util.ArrayList;
import java.util.List;

/**
 * 生成されるソースコードの JavaDoc を保持します.
 */
public class JavaDoc {
    /**
     * 説明の行です.
     */
    private final List<String> _lineList = new ArrayList<String>();

    /**
     * タグの行です (@param, @return).
     */
    private final List<String> _tagList = new ArrayList<String>();

    /**
     * 説明の行を追加します.
     *
     * @param line 説明
     */
    public void addLine(final String line) {
        _lineList.add(line);
    }

    /**
     * 引数の説明を追加します.
     *
     * @param name 引数名
     * @param description 説明
     */
    public void addParameter(final String name, final String description) {
        _tagList.add("@param " + name + " " + description);
    }

    /**
     * 戻り値の説明を追加します.
     *
     * @param description 説明
     */
    public void addReturn(final String description) {
        _tagList.add("@return " + description);
    }

    /**
     * JavaDoc をソースコードの行として出力します. 内容が無ければ何も出力しません.
     *
     * @param indent 字下げ
     * @param output 出力先
     */
    public void expand(final String indent, final List<String> output) {
        if (_lineList.isEmpty() && _tagList.isEmpty()) {
            return;
        }
        output.add(indent + "/**");
        for (String line : _lineList) {
            output.add((indent + " * " + line).replaceAll("\\s+$", ""));
        }
        if (!_lineList.isEmpty() && !_tagList.isEmpty()) {
            output.add(indent + " *");
        }
        for (String line : _tagList) {
            output.add(indent + " * " + line);
        }
        output.add(indent + " */");
    }
}
