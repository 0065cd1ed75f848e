/*
 * A checked exception for blancoDb processing errors that carries only a message.
 */
package blanco.db.exception;

/**
 * blancoDbの処理で発生する例外です.
 */
public class BlancoDbException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 例外を生成します.
     *
     * @param message メッセージ
     */
    public BlancoDbException(final String message) {
        super(message);
    }
}
