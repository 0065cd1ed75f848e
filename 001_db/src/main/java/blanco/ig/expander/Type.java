package blanco.ig.expander;

/**
 * 生成されるソースコードが参照する Java の型です.
 */
public class Type {
    /**
     * 型の完全修飾名です (プリミティブ型は名前のみ).
     */
    private final String _fullName;

    /**
     * クラスから型を生成します.
     *
     * @param clazz 対象のクラス
     */
    public Type(final Class clazz) {
        this(clazz.getName());
    }

    /**
     * 完全修飾名から型を生成します.
     *
     * @param fullName 完全修飾名 (例: java.lang.String, int)
     */
    public Type(final String fullName) {
        _fullName = fullName;
    }

    /**
     * 完全修飾名を取得します.
     *
     * @return 完全修飾名
     */
    public String getFullName() {
        return _fullName;
    }

    /**
     * パッケージ名を取得します.
     *
     * @return パッケージ名 (パッケージの無い型は空文字)
     */
    public String getPackageName() {
        final int index = _fullName.lastIndexOf('.');
        return index < 0 ? "" : _fullName.substring(0, index);
    }

    /**
     * ソースコード上で用いる単純名を取得します.
     *
     * @return 単純名
     */
    public String getName() {
        return _fullName.substring(_fullName.lastIndexOf('.') + 1);
    }

    /**
     * import 文が必要かどうかを返します. プリミティブ型、void、java.lang は不要です.
     *
     * @return import が必要であれば true
     */
    public boolean isImportNeeded() {
        final String packageName = getPackageName();
        return packageName.length() > 0 && !packageName.equals("java.lang");
    }
}
