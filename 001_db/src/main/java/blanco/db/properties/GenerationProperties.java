package blanco.db.properties;

/**
 * ソースコード生成のプロパティです.
 */
public class GenerationProperties {
    /**
     * JavaDoc を生成するかどうかです.
     */
    private boolean _isGenerateJavaDoc = true;

    /**
     * JavaDoc を生成するかどうかを取得します.
     *
     * @return 生成する場合は true
     */
    public boolean isGenerateJavaDoc() {
        return _isGenerateJavaDoc;
    }
}
