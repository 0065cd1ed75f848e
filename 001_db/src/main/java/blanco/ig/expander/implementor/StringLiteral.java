package blanco.ig.expander.implementor;

/**
 * 文字列リテラルの式です. 与えられた文字列をそのままダブルクオートで囲みます.
 */
public class StringLiteral extends Statement {
    /**
     * 文字列リテラルを生成します.
     *
     * @param text エスケープ済みの文字列
     */
    public StringLiteral(final String text) {
        super(String.class, "\"" + text + "\"");
    }
}
