package blanco.ig.expander;

/**
 * 物理名 (表名や列名) を Java の名前へと調整するクラスです.
 */
public class NameAdjuster {
    /**
     * クラス名の形式へ変換します. 例: order_item, ORDER_ITEM → OrderItem
     *
     * @param name 元の名前
     * @return クラス名
     */
    public String toClassName(final String name) {
        final StringBuffer result = new StringBuffer();
        final String[] parts = name.split("_");
        for (int index = 0; index < parts.length; index++) {
            final String part = parts[index];
            if (part.length() == 0) {
                continue;
            }
            if (part.equals(part.toUpperCase()) || part.equals(part.toLowerCase())) {
                // 大文字小文字の揃った部分は先頭のみ大文字にします.
                result.append(toTitleCase(part));
            } else {
                // 大文字小文字の混在した部分 (OrderItem など) は先頭以外をそのまま残します.
                result.append(part.substring(0, 1).toUpperCase()).append(part.substring(1));
            }
        }
        return result.toString();
    }

    /**
     * 変数名の形式へ変換します. 例: order_item → orderItem
     *
     * @param name 元の名前
     * @return 変数名
     */
    public String toValueName(final String name) {
        final String className = toClassName(name);
        if (className.length() == 0) {
            return className;
        }
        return className.substring(0, 1).toLowerCase() + className.substring(1);
    }

    /**
     * フィールド名の形式へ変換します. 例: Statement → _statement
     *
     * @param name 元の名前
     * @return フィールド名
     */
    public String toFieldName(final String name) {
        return "_" + toValueName(name);
    }

    /**
     * 先頭のみ大文字、以降を小文字へ変換します. 例: DATA → Data
     *
     * @param name 元の名前
     * @return 変換後の名前
     */
    public String toTitleCase(final String name) {
        if (name.length() == 0) {
            return name;
        }
        return name.substring(0, 1).toUpperCase() + name.substring(1).toLowerCase();
    }
}
