/*
 * Eclipse context-menu action that generates R/O mapping source code into the project's blanco
 * folder, using settings read from the selected file's blancodb element. selectionChanged records
 * the selection, and run parses the first selected IFile and passes the element's attributes to
 * processBlancoDb. processBlancoDb checks that the metadata folder exists, then runs the work
 * under the workbench progress service. That work builds a connection definition, creates the
 * blanco folder, optionally runs the single-table and SQL-definition pipelines, and refreshes the
 * folders they wrote. Each pipeline clears a tmp subfolder, writes intermediate XML there, and
 * passes it to BlancoDbDefaultGenerator. Cancellation is checked between steps and inside every
 * progress callback, and failures are shown as warning dialogs.
 */
package blanco.plugin.dbee.actions;

import blanco.db.conf.BlancoDbDatabaseConnectionSettingDef;
import blanco.db.exception.BlancoDbException;
import blanco.db.helper.BlancoDbDefaultGenerator;
import blanco.db.helper.BlancoDbExcel2Xml;
import blanco.db.helper.BlancoDbTableGateway2Xml;
import blanco.plugin.dbee.editors.BlancoDbEEPluginUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * サイドペインで右クリックすると出るコンテキストメニューアクションです。
 * メタデータをもとに、R/Oマッピングクラスを
 * プロジェクト配下のblancoフォルダ内に自動生成します。
 */
public class BlancoDbEEGenerateAction implements IObjectActionDelegate {

	/** アクションの動きの途中で設定された選択情報のワークエリア */
	private ISelection fSelection;

	/**
	 * コンストラクタ
	 */
	public BlancoDbEEGenerateAction() {
		super();
	}

	/**
	 * Left empty because run works only from the selection recorded in selectionChanged, not from
	 * the active part.
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}

	/**
	 * Does nothing unless the selection is structured and its first element is an IFile, so
	 * folders, other resources or an empty selection fall through to disposing the shell.
	 */
	public void run(IAction action) {
		// A standalone shell used only as the parent of warning dialogs, and disposed at the end
		// of run.
		Shell shell = new Shell();

		if (fSelection instanceof StructuredSelection) {
			StructuredSelection selection = (StructuredSelection) fSelection;
			// Only the first selected element is used; any further selected files are ignored.
			Object selectionObject = selection.getFirstElement();
			if (selectionObject instanceof IFile) {
				// エディタが書き込む blancodb 要素の属性をもとに生成します。
				final IFile file = (IFile) selectionObject;
				try {
					// item(0) returns null when the file has no blancodb element, so the
					// getAttribute calls below then throw a NullPointerException, which the catch
					// turns into the same warning as a parse failure.
					final Element blancodb = (Element) DocumentBuilderFactory
						.newInstance().newDocumentBuilder().parse(
							file.getContents()).getElementsByTagName(
							"blancodb").item(0);
					// The table and sql flags are true only for the exact string "true", so a
					// missing attribute or "TRUE" skips that step. A NullProgressMonitor is passed
					// for workspace folder operations, while the progress shown to the user comes
					// from the progress service's own monitor.
					processBlancoDb(file, shell, new NullProgressMonitor(),
						blancodb.getAttribute("metadir"),
						blancodb.getAttribute("jdbcdriver"),
						blancodb.getAttribute("jdbcurl"),
						blancodb.getAttribute("jdbcuser"),
						blancodb.getAttribute("jdbcpassword"),
						blancodb.getAttribute("schema"),
						blancodb.getAttribute("basepackage"),
						"true".equals(blancodb.getAttribute("table")),
						"true".equals(blancodb.getAttribute("sql")));
				} catch (Exception e) {
					MessageDialog.openWarning(shell, "ソースコード生成",
						"設定ファイルの読み込みに失敗しました。処理を中断します。\n"
							+ e.toString());
					e.printStackTrace();
				}
			}
		}
		shell.dispose();
	}

	/**
	 * Called by the workbench before run; the stored selection is the only input run reads.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		fSelection = selection;
	}

	/**
	 * メタデータおよびデータベースの情報をもとに、R/Oマッピングのソースコードを自動生成します。
	 * @param targetFile
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	public static final void processBlancoDb(
		final IFile targetFile,
		final Shell shell,
		final IProgressMonitor monitorWorkbench,
		final String metaDirectory,
		final String jdbcDriver,
		final String jdbcUrl,
		final String jdbcUser,
		final String jdbcPassword,
		final String jdbcSchema,
		final String basePackage,
		final boolean isSimpleTableProcess,
		final boolean isSqlMetaProcess) throws InvocationTargetException,
		InterruptedException {

		// metaDirectory is resolved relative to the project root, not to the selected file's
		// folder.
		IFolder folderMetaDirectory =
			targetFile.getProject().getFolder(metaDirectory);
		// Checked before anything is generated, so a wrong metadir aborts without creating or
		// touching the blanco folder.
		if (!folderMetaDirectory.exists()) {
			// メタディレクトリが存在しない。
			final StringBuffer message = new StringBuffer();
			message.append("メタディレクトリ (");
			message.append(metaDirectory);
			message.append(") が存在しません。処理を中断します。");

			MessageDialog.openWarning(shell, "ソースコード生成", message.toString());
			return;
		}
		
		try {
			// busyCursorWhile runs the runnable with a busy cursor, showing a progress dialog if
			// it takes long. Exceptions thrown from the runnable come back here as
			// InvocationTargetException or InterruptedException.
			PlatformUI.getWorkbench().getProgressService().busyCursorWhile(
				new IRunnableWithProgress() {
					public void run(final IProgressMonitor monitor)
						throws InvocationTargetException,
						InterruptedException {
						try {
							// Declares 10 work units; the worked calls reached below add up to at
							// most 7: one here, two in processSimpleTable, three in processSqlMeta
							// and one at the refresh.
							monitor.beginTask("blancoDbソースコード生成", 10);

							// 接続定義
							final BlancoDbDatabaseConnectionSettingDef connDef =
								new BlancoDbDatabaseConnectionSettingDef();
							connDef.setJdbcDriver(jdbcDriver);
							connDef.setJdbcUrl(jdbcUrl);
							connDef.setJdbcUser(jdbcUser);
							connDef.setJdbcPassword(jdbcPassword);
							// A null or empty schema leaves the definition's schema unset instead
							// of setting it to an empty string.
							if (jdbcSchema != null && jdbcSchema.length() > 0) {
								connDef.setSchema(jdbcSchema);
							}

							// キャンセルされたかどうかをチェックする。
							if (monitor.isCanceled()) {
								return;
							}

							// 出力ディレクトリ(blancoフォルダ)の作成
							monitor.subTask("ディレクトリ: blancoフォルダの作成");
							monitor.worked(1);
							final IFolder folderTargetDirectoryBlanco =
								targetFile.getProject().getFolder("blanco");
							if (!folderTargetDirectoryBlanco.exists()) {
								// force and local are both true, so the folder is created on disk
								// even if it is out of sync with the workspace.
								folderTargetDirectoryBlanco.create(true, true,
										monitorWorkbench);
							}
							// The generators write through java.io.File, so they get the folder's
							// file-system path rather than the IFolder.
							final File blancoTargetDirectory =
								folderTargetDirectoryBlanco.getLocation().toFile();
	
							// キャンセルされたかどうかをチェックする。
							if (monitor.isCanceled()) {
								return;
							}

							// The table pipeline runs before the SQL pipeline, and both write into
							// the same blanco directory with the same base package.
							if (isSimpleTableProcess) {
								processSimpleTable(targetFile, shell,
									monitorWorkbench, basePackage, connDef,
									blancoTargetDirectory, monitor);
							}
	
							if (monitor.isCanceled()) {
								return;
							}

							if (isSqlMetaProcess) {
								processSqlMeta(targetFile, shell, monitorWorkbench,
									metaDirectory, basePackage, connDef,
									blancoTargetDirectory, monitor);
							}

							// キャンセルされたかどうかをチェックする。
							if (monitor.isCanceled()) {
								return;
							}

							// blancoフォルダの反映
							monitor.subTask("フォルダ更新: blancoフォルダをリフレッシュ");
							monitor.worked(1);
							// Files written through java.io are not seen by Eclipse until this
							// refresh.
							folderTargetDirectoryBlanco.refreshLocal(
								IResource.DEPTH_INFINITE, monitorWorkbench);

							// キャンセルされたかどうかをチェックする。
							if (monitor.isCanceled()) {
								return;
							}

							// 一時フォルダの反映。
							monitor.subTask("フォルダ更新: blancoフォルダをリフレッシュ");
							// Refreshing tmp makes the intermediate XML from both pipelines
							// visible in the workspace.
							BlancoDbEEPluginUtil.refreshFolder(targetFile,
								monitorWorkbench, "tmp");
	
							// キャンセルされたかどうかをチェックする。
							if (monitor.isCanceled()) {
								return;
							}

							// メタデータディレクトリの反映。
							monitor.subTask("フォルダ更新: sqlフォルダをリフレッシュ");
							// The meta directory is refreshed too, since processSqlMeta reads it
							// from the file system.
							BlancoDbEEPluginUtil.refreshFolder(targetFile,
								monitorWorkbench, metaDirectory);

						} catch (CoreException e) {
							e.printStackTrace();
							// Every checked failure is wrapped so it can leave
							// IRunnableWithProgress.run; the outer catch unwraps it for the
							// dialog.
							throw new InvocationTargetException(e, e.toString());
						} catch (SQLException e) {
							e.printStackTrace();
							throw new InvocationTargetException(e, e.toString());
						} catch (BlancoDbException e) {
							e.printStackTrace();
							throw new InvocationTargetException(e, e.toString());
						} catch (SAXException e) {
							e.printStackTrace();
							throw new InvocationTargetException(e, e.toString());
						} catch (IOException e) {
							e.printStackTrace();
							throw new InvocationTargetException(e, e.toString());
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
							throw new InvocationTargetException(e, e.toString());
						} finally {
							// Runs on success, cancel and failure alike, so the progress monitor
							// is always closed.
							monitor.done();
						}
					}
				}
			);
		} catch (InvocationTargetException e) {
			// getTargetException shows the wrapped cause, for example the SQLException from the
			// database, instead of the wrapper.
			MessageDialog.openWarning(shell, "ソースコード生成", "例外が発生しました。処理を中断します。\n"
				+ e.getTargetException().toString());
			e.printStackTrace();
		} catch (InterruptedException e) {
			MessageDialog.openWarning(shell, "ソースコード生成", "割り込み中断例外が発生しました。処理を中断します。\n"
				+ e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			MessageDialog.openWarning(shell, "ソースコード生成", "予期せぬ例外が発生しました。処理を中断します。\n"
				+ e.toString());
			e.printStackTrace();
		} catch (Error er) {
			// Errors such as a missing JDBC driver class are also reported in a dialog instead of
			// propagating to the workbench.
			MessageDialog.openWarning(shell, "ソースコード生成", "予期せぬエラーが発生しました。処理を中断します。\n"
				+ er.toString());
			er.printStackTrace();
		}
	}
	
	/**
	 * Single-table pipeline: reads table metadata from the live database into tmp/db/table as XML,
	 * then generates mapping classes from that XML.
	 */
	private static void processSimpleTable(
		final IFile targetFile,
		final Shell shell,
		final IProgressMonitor monitorWorkbench,
		final String basePackage,
		final BlancoDbDatabaseConnectionSettingDef connDef,
		final File blancoTargetDirectory,
		final IProgressMonitor monitor) throws InvocationTargetException,
		InterruptedException, CoreException, SQLException,
		BlancoDbException, SAXException, IOException,
		ParserConfigurationException {

		monitor.subTask("単一表: テンポラリフォルダを整理します。");
		// Deleting and recreating the folder leaves only this run's XML in it, so tables that no
		// longer exist are not generated from stale files.
		BlancoDbEEPluginUtil.deleteFolder(targetFile, monitorWorkbench,
				"tmp/db/table");
		BlancoDbEEPluginUtil.createFolder(targetFile, monitorWorkbench,
				"tmp/db/table");

		final File blancoTempDirectoryTable =
			targetFile.getProject().getFolder("tmp/db/table").getLocation()
				.toFile();

		// キャンセルされたかどうかをチェックする。
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask("単一表: データベース上の単一表メタ情報を取得します。");
		monitor.worked(1);

		// Each callback returns false once the user cancels, and otherwise shows the item. For
		// example, current 3, total 12 and item USERS give "単一表 (3/12): 表[USERS]を抽出".
		final BlancoDbTableGateway2Xml gateway =
			new BlancoDbTableGateway2Xml() {
				public boolean progress(
					final int progressCurrent,
					final int progressTotal,
					final String progressItem) {
					// キャンセルされているかどうかを確認する
					if (monitor.isCanceled()) {
						return false;
					}
					// subtaskで与えられたメッセージをステータスに表示する。
					monitor.subTask(
						"単一表 ("
							+ progressCurrent
							+ "/"
							+ progressTotal
							+ "): 表["
							+ progressItem
							+ "]を抽出");
					return true;
				}
			};
		// Connects with connDef and writes the table metadata into the cleared temp folder.
		gateway.process(connDef, blancoTempDirectoryTable);

		// キャンセルされたかどうかをチェックする。
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask(
			"単一表: メタ情報をもとに R/Oマッピングソースコードを生成します。");
		monitor.worked(1);
		final BlancoDbDefaultGenerator generatorTable =
			new BlancoDbDefaultGenerator() {
				public boolean progress(
					final int progressCurrent,
					final int progressTotal,
					final String progressItem) {
					// キャンセルされているかどうかを確認する
					if (monitor.isCanceled()) {
						return false;
					}
					// subtaskで与えられたメッセージをステータスに表示する。
					monitor.subTask(
						"単一表 ("
							+ progressCurrent
							+ "/"
							+ progressTotal
							+ "): ファイル["
							+ progressItem
							+ "]からR/Oマッピング生成");
					return true;
				}
			};
		// The generator reads the temp XML again through connDef and writes the source under
		// blancoTargetDirectory, using basePackage as the package root.
		generatorTable.process(
			connDef,
			blancoTempDirectoryTable,
			basePackage,
			blancoTargetDirectory.toString());
	}

	/**
	 * SQL-definition pipeline: converts the definition files in the meta directory into
	 * intermediate XML in tmp/db/sql, then generates mapping classes from it.
	 */
	private static void processSqlMeta(
		final IFile targetFile,
		final Shell shell,
		final IProgressMonitor monitorWorkbench,
		final String metaDirectory,
		final String basePackage,
		final BlancoDbDatabaseConnectionSettingDef connDef,
		final File blancoTargetDirectory,
		final IProgressMonitor monitor) throws InvocationTargetException,
		InterruptedException, CoreException, SQLException,
		BlancoDbException, SAXException, IOException,
		ParserConfigurationException {

		// SQLフォルダ処理。
		monitor.subTask("SQL定義ファイル: テンポラリフォルダを整理します。");
		monitor.worked(1);
		// The same delete-then-create cleanup as the table pipeline, so XML from removed
		// definition files is not carried over.
		BlancoDbEEPluginUtil.deleteFolder(targetFile, monitorWorkbench,
				"tmp/db/sql");
		BlancoDbEEPluginUtil.createFolder(targetFile, monitorWorkbench,
				"tmp/db/sql");

		// The source is the project's meta directory and the output is the temp folder; both are
		// plain file-system paths for the converter.
		final File blancoSqlDirectory =
			targetFile.getProject().getFolder(
				metaDirectory).getLocation().toFile();
		final File blancoTempDirectorySql =
			targetFile.getProject().getFolder(
				"tmp/db/sql").getLocation().toFile();

		// キャンセルされたかどうかをチェックする。
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask(
			"SQL定義ファイル: SQL定義情報をもとに中間ファイル(XML)を生成します。");
		monitor.worked(1);
		final BlancoDbExcel2Xml sql2xml =
			new BlancoDbExcel2Xml(blancoSqlDirectory, blancoTempDirectorySql) {
				public boolean progress(
					final int progressCurrent,
					final int progressTotal,
					final String progressItem) {
					// キャンセルされているかどうかを確認する
					if (monitor.isCanceled()) {
						return false;
					}
					// subtaskで与えられたメッセージをステータスに表示する。
					monitor.subTask(
						"SQL定義ファイル("
							+ progressCurrent
							+ "/"
							+ progressTotal
							+ "): ファイル["
							+ progressItem
							+ "]を抽出");
					return true;
				}
			};
		// The conversion reads from blancoSqlDirectory and writes into blancoTempDirectorySql, the
		// two paths given to the constructor.
		sql2xml.processAllFiles();

		// キャンセルされたかどうかをチェックする。
		if (monitor.isCanceled()) {
			return;
		}

		monitor.subTask(
			"SQL定義ファイル: 情報をもとに R/Oマッピングソースコードを生成します。");
		monitor.worked(1);
		final BlancoDbDefaultGenerator generatorSql =
			new BlancoDbDefaultGenerator() {
				public boolean progress(
					final int progressCurrent,
					final int progressTotal,
					final String progressItem) {
					// キャンセルされているかどうかを確認する
					if (monitor.isCanceled()) {
						return false;
					}
					// subtaskで与えられたメッセージをステータスに表示する。
					monitor.subTask(
						"SQL定義ファイル("
							+ progressCurrent
							+ "/"
							+ progressTotal
							+ "): ファイル["
							+ progressItem
							+ "]からR/Oマッピング生成");
					return true;
				}
			};
		// The same generator class as the table pipeline, reading tmp/db/sql instead, so both
		// kinds of output land side by side in the blanco folder.
		generatorSql.process(
			connDef,
			blancoTempDirectorySql,
			basePackage,
			blancoTargetDirectory.toString());
	}
}
