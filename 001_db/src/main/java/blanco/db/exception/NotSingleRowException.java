package blanco.db.exception;

import java.sql.SQLException;

/**
 * 1行であるべき処理の対象が1行ではなかったことを表す例外です.
 */
public class NotSingleRowException extends SQLException {
    private static final long serialVersionUID = 1L;

    /**
     * 例外を生成します.
     *
     * @param reason 例外の説明
     * @param sqlState SQLState
     * @param vendorCode ベンダー固有の例外コード
     */
    public NotSingleRowException(final String reason, final String sqlState, final int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
