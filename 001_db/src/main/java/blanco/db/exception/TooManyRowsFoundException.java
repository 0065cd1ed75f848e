package blanco.db.exception;

/**
 * 検索結果が2行以上あったことを表す例外です.
 */
public class TooManyRowsFoundException extends NotSingleRowException {
    private static final long serialVersionUID = 1L;

    /**
     * 例外を生成します.
     *
     * @param reason 例外の説明
     * @param sqlState SQLState
     * @param vendorCode ベンダー固有の例外コード
     */
    public TooManyRowsFoundException(final String reason, final String sqlState, final int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
