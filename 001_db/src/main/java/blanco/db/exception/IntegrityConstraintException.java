package blanco.db.exception;

import java.sql.SQLException;

/**
 * 整合性制約違反 (SQLState のクラス 23) を表す例外です.
 */
public class IntegrityConstraintException extends SQLException {
    private static final long serialVersionUID = 1L;

    /**
     * 例外を生成します.
     *
     * @param reason 例外の説明
     * @param sqlState SQLState
     * @param vendorCode ベンダー固有の例外コード
     */
    public IntegrityConstraintException(final String reason, final String sqlState, final int vendorCode) {
        super(reason, sqlState, vendorCode);
    }
}
