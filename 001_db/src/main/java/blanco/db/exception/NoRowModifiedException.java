package blanco.db.exception;

/**
 * 更新された行が1行も無かったことを表す例外です.
 */
public class NoRowModifiedException extends NotSingleRowException {
    private static final long serialVersionUID = 1L;

    /**
     * 例外を生成します.
     *
     * @param reason 例外の説明
     * @param sqlState SQLState
     * @param vendorCode ベンダー固有の例外コード
     */
    public NoRowModifiedException(final String reason, final String sqlState, final int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
