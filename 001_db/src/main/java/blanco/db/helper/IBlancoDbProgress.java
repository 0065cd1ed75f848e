package blanco.db.helper;

/**
 * 処理の進捗を受け取るためのインタフェースです.
 *
 * 呼び出し側 (Eclipseプラグインなど) が実装を与えます.
 */
public interface IBlancoDbProgress {
    /**
     * 進捗を通知します.
     *
     * @param progressCurrent 現在の処理番号 (1から始まります)
     * @param progressTotal 処理の総数
     * @param progressItem 処理中の項目名
     * @return 処理を継続する場合は true、中断する場合は false
     */
    boolean progress(int progressCurrent, int progressTotal, String progressItem);
}
