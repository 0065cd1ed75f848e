/*
 * Holds the body of one generated method: its source lines, indented as they arrive, and the types
 * the body refers to, for building imports. Indentation comes from a running depth counter, so
 * lines must be added in source order, with each closing brace at the start of its own line.
 */
package blanco.ig.expander.implementor;

import java.util.ArrayList;
import java.util.List;

import blanco.ig.expander.Type;

/**
 * メソッド本体の実装内容 (行と、利用する型) を保持します.
 */
public class ImplementData {
    /**
     * 本体の行です (字下げ済み).
     */
    private final List<String> _lineList = new ArrayList<String>();

    /**
     * 本体が利用する型です. import 文の生成に用います.
     */
    private final List<Type> _typeList = new ArrayList<Type>();

    /**
     * 現在の字下げの深さです.
     */
    private int _indent = 0;

    /**
     * 行を追加します. 波括弧の開閉に合わせて字下げします.
     *
     * @param line 追加する行
     */
    public void addLine(final String line) {
        // The depth drops before a "}" line is written, so "} catch (E e) {" lands at the depth of
        // its try. It then goes back up, because the line also ends with "{": depth 1 becomes 0
        // for that line, then 1 again.
        if (line.startsWith("}")) {
            _indent--;
        }
        final StringBuffer buf = new StringBuffer();
        // Empty lines get no indent and stay empty. A negative depth, from more closers than
        // openers, also adds none.
        for (int index = 0; line.length() > 0 && index < _indent; index++) {
            buf.append("    ");
        }
        _lineList.add(buf.append(line).toString());
        if (line.endsWith("{")) {
            _indent++;
        }
    }

    /**
     * 本体が利用する型を追加します.
     *
     * @param type 型
     */
    public void addType(final Type type) {
        _typeList.add(type);
    }

    /**
     * 本体の行を取得します.
     *
     * @return 行のリスト
     */
    public List<String> getLineList() {
        return _lineList;
    }

    /**
     * 本体が利用する型を取得します.
     *
     * @return 型のリスト
     */
    public List<Type> getTypeList() {
        return _typeList;
    }
}
