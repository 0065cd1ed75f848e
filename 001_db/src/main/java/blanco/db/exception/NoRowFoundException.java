package blanco.db.exception;

/**
 * 検索結果が1行も無かったことを表す例外です.
 */
public class NoRowFoundException extends NotSingleRowException {
    private static final long serialVersionUID = 1L;

    /**
     * 例外を生成します.
     *
     * @param reason 例外の説明
     * @param sqlState SQLState
     * @param vendorCode ベンダー固有の例外コード
     */
    public NoRowFoundException(final String reason, final String sqlState, final int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
