package blanco.plugin.dbee.editors;

import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.ui.editors.text.FileDocumentProvider;

/**
 * blancodb.blancofw ファイル (ワークスペース上のファイル) のドキュメントプロバイダ.
 */
public class BlancoDbEEDocumentProvider extends FileDocumentProvider {

	/**
	 * 注釈モデルは作らない. エディタはソースビューアを持たず, 文書に接続されない
	 * マーカー注釈モデルがあると保存に失敗するため.
	 * 
	 * @param element 入力要素
	 * @return 常に null
	 */
	protected IAnnotationModel createAnnotationModel(Object element) {
		return null;
	}
}
