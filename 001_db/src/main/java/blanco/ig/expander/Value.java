package blanco.ig.expander;

/**
 * 生成されるソースコード上の値 (変数、引数、フィールド) です.
 */
public class Value {
    /**
     * null を表す値です.
     */
    public static final Value NULL = new Value(Object.class, "null");

    /**
     * 値の型です.
     */
    private final Type _type;

    /**
     * 値の名前です.
     */
    private final String _name;

    /**
     * 値を生成します.
     *
     * @param clazz 型
     * @param name 名前
     */
    public Value(final Class clazz, final String name) {
        this(new Type(clazz), name);
    }

    /**
     * 値を生成します.
     *
     * @param type 型
     * @param name 名前
     */
    public Value(final Type type, final String name) {
        _type = type;
        _name = name;
    }

    /**
     * 型を取得します.
     *
     * @return 型
     */
    public Type getType() {
        return _type;
    }

    /**
     * 名前を取得します.
     *
     * @return 名前
     */
    public String getName() {
        return _name;
    }
}
