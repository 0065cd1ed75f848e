package blanco.plugin.dbee.editors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * 対象ファイルのプロジェクト内のフォルダを扱うユーティリティ.
 */
public class BlancoDbEEPluginUtil {

	/**
	 * プロジェクト内のフォルダを取得する. 存在しなくてもハンドルを返す.
	 * 
	 * @param target 対象ファイル (このファイルのプロジェクトが基準)
	 * @param monitor プログレスモニタ
	 * @param path プロジェクトからの相対パス (例: tmp/db/table)
	 * @return フォルダ
	 */
	public static IFolder findFolder(final IFile target,
			final IProgressMonitor monitor, final String path) {
		return target.getProject().getFolder(path);
	}

	/**
	 * プロジェクト内のフォルダを, 途中のフォルダも含めて作成する.
	 * 
	 * @param target 対象ファイル
	 * @param monitor プログレスモニタ
	 * @param path プロジェクトからの相対パス
	 * @throws CoreException 作成に失敗した場合
	 */
	public static void createFolder(final IFile target,
			final IProgressMonitor monitor, final String path)
			throws CoreException {
		final IFolder folder = findFolder(target, monitor, path);
		if (folder.exists()) {
			return;
		}
		if (folder.getParent() instanceof IFolder) {
			createFolder(target, monitor, folder.getParent()
					.getProjectRelativePath().toString());
		}
		folder.create(true, true, monitor);
	}

	/**
	 * プロジェクト内のフォルダを中身ごと削除する. 無い場合は何もしない.
	 * 
	 * @param target 対象ファイル
	 * @param monitor プログレスモニタ
	 * @param path プロジェクトからの相対パス
	 * @throws CoreException 削除に失敗した場合
	 */
	public static void deleteFolder(final IFile target,
			final IProgressMonitor monitor, final String path)
			throws CoreException {
		final IFolder folder = findFolder(target, monitor, path);
		if (folder.exists()) {
			folder.delete(true, monitor);
		}
	}

	/**
	 * ファイルシステム上の変更をワークスペースへ反映する.
	 * 
	 * @param target 対象ファイル
	 * @param monitor プログレスモニタ
	 * @param path プロジェクトからの相対パス
	 * @throws CoreException 反映に失敗した場合
	 */
	public static void refreshFolder(final IFile target,
			final IProgressMonitor monitor, final String path)
			throws CoreException {
		findFolder(target, monitor, path).refreshLocal(
				IResource.DEPTH_INFINITE, monitor);
	}
}
