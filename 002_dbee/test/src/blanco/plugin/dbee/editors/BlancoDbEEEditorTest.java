/*
 * Drives the real editor inside a running workbench by pressing its buttons and answering the
 * dialogs they open. Before each test a fresh project is created with the target file, filled with
 * connection settings from system properties, and the editor is opened on it. After each test the
 * editor is closed unsaved and the project deleted. Modal dialogs block the button press, so
 * `click` first queues answers in `_answers` and starts a timer that answers each visible dialog
 * in turn, recording its text in `_dialogs`. Indexes into `_dialogs` therefore count every dialog
 * since the test began. The generation tests also create a database schema and place a filled-in
 * SQL definition workbook in the meta folder.
 */
package blanco.plugin.dbee.editors;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import blanco.plugin.dbee.actions.BlancoDbEEGenerateAction;

/**
 * 実際のワークベンチで BlancoDbEEEditor を開き, ボタンを押してダイアログに答える試験.
 */
public class BlancoDbEEEditorTest {

	/** OKボタンのID. */
	private static final Integer OK = 0;

	/** CancelボタンのID. */
	private static final Integer CANCEL = 1;

	/** 試験用プロジェクト. */
	private IProject _project;

	/** 開いたエディタ. */
	private BlancoDbEEEditor _editor;

	/** これから開くダイアログへの答え (入力欄の値またはnull, 押すボタンのID). */
	private final LinkedList<Object[]> _answers = new LinkedList<>();

	/** 答えたダイアログの題と文言. */
	private final List<String> _dialogs = new ArrayList<>();

	@BeforeEach
	void open() throws Exception {
		// The fixed project name works only because `close` deletes the project after each test;
		// creating an existing project fails.
		_project = ResourcesPlugin.getWorkspace().getRoot().getProject("blancodbtest");
		_project.create(null);
		_project.open(null);
		final IFile file = _project.getFile(BlancoDbEEEditor.TARGET_FILENAME);
		// The connection values come from system properties. `table="false"` and `sql="true"` are
		// the starting state `loadEditSave` checks.
		file.create(new ByteArrayInputStream(("<blanco version=\"0.1.0\"><target name=\"x\">"
				+ "<blancodb jdbcdriver=\"org.postgresql.Driver\" jdbcurl=\"" + System.getProperty("blancodb.test.url")
				+ "\" jdbcuser=\"" + System.getProperty("blancodb.test.user") + "\" jdbcpassword=\""
				+ System.getProperty("blancodb.test.password") + "\" basepackage=\"my.db\" metadir=\"meta/sql\""
				+ " schema=\"public\" table=\"false\" sql=\"true\"/></target></blanco>").getBytes("UTF-8")), true, null);
		_editor = (BlancoDbEEEditor) IDE.openEditor(page(), file);
	}

	@AfterEach
	void close() throws Exception {
		// false closes without saving, so the edits of one test never reach the next.
		page().closeAllEditors(false);
		_project.delete(true, true, null);
	}

	@Test
	void loadEditSave() throws Exception {
		assertEquals("org.postgresql.Driver", _editor.comboJdbcdriver.getText());
		assertEquals(System.getProperty("blancodb.test.user"), _editor.comboJdbcuser.getText());
		assertEquals("my.db", _editor.comboBasepackage.getText());
		assertEquals("public", _editor.comboSchema.getText());
		assertFalse(_editor.checkBoxTable.getSelection());
		assertTrue(_editor.checkBoxSql.getSelection());

		// フォーカスを失うとフォームの内容が文書に書き戻される. 空のスキーマは書かない.
		_editor.comboSchema.setText("");
		_editor.comboJdbcuser.setText("other");
		_editor.checkBoxTable.setSelection(true);
		// `setText` raises no focus event, so FocusOut is sent by hand. It writes back the whole
		// form, including the schema and table edits made on the other widgets.
		_editor.comboJdbcuser.notifyListeners(SWT.FocusOut, new Event());
		final String text = _editor.getDocumentProvider().getDocument(_editor.getEditorInput()).get();
		assertTrue(text.contains("jdbcuser=\"other\"") && text.contains("table=\"true\""), text);
		assertFalse(text.contains("schema="), text);
		assertTrue(_editor.isDirty());

		_editor.doSave(null);
		assertFalse(_editor.isDirty());
		// The saved file must equal the document text byte for byte when read as UTF-8.
		assertEquals(text, new String(Files.readAllBytes(Paths.get(_project.getFile(
				BlancoDbEEEditor.TARGET_FILENAME).getLocationURI())), "UTF-8"));

		// ワークベンチは開いているエディタの状態を定期的に, また終了時に保存する.
		_editor.saveState(XMLMemento.createWriteRoot("editor"));
	}

	@Test
	void driverChoice() {
		_editor.comboJdbcdriver.select(2);
		// SWT's `select` does not send a Selection event. The explicit event runs the listener
		// that fills the URL and the user list for the chosen driver.
		_editor.comboJdbcdriver.notifyListeners(SWT.Selection, new Event());
		assertEquals("jdbc:postgresql://localhost:5432/template1", _editor.comboJdbcurl.getText());
		assertArrayEquals(new String[] { "postgres" }, _editor.comboJdbcuser.getItems());
	}

	@Test
	void connectionCheck() {
		final String url = _editor.comboJdbcurl.getText();
		_editor.comboJdbcurl.setText("");
		// With the URL empty, exactly one dialog opens, and the missing required field turns
		// yellow.
		assertEquals(1, click("接続チェック", null, OK).size());
		assertTrue(_dialogs.get(0).startsWith("必須項目への入力が足りません"));
		assertEquals(Display.getCurrent().getSystemColor(SWT.COLOR_YELLOW), _editor.comboJdbcurl.getBackground());

		_editor.comboJdbcurl.setText(url);
		// `click` returns the cumulative list, so index 1 is the second dialog of this test.
		assertTrue(click("接続チェック", null, OK).get(1).startsWith("接続チェック成功"), _dialogs.get(1));
		// 入力済みの項目は既定の背景色に戻る.
		assertEquals(_editor.comboSchema.getBackground(), _editor.comboJdbcurl.getBackground());

		// Prefixing the password makes the same check fail to connect.
		_editor.textJdbcpassword.setText("wrong" + _editor.textJdbcpassword.getText());
		assertTrue(click("接続チェック", null, OK).get(2).contains("接続に失敗しました"), _dialogs.get(2));
	}

	@Test
	void newSqlFile() throws Exception {
		assertFalse(_project.getFolder("meta/sql").exists());
		// The answers are OK to create the meta folder, then `a.XLS` and Cancel. Because the text
		// is recorded after the input is set, the rejection message shows the upper-case extension
		// is refused. The folder remains after the cancel.
		click("SQL定義ファイル 新規作成", null, OK, "a.XLS", CANCEL);
		assertTrue(_dialogs.get(0).startsWith("メタディレクトリの作成"), _dialogs.get(0));
		assertTrue(_dialogs.get(1).contains("ファイル名は .xlsで終了"), _dialogs.get(1));
		assertTrue(_project.getFolder("meta/sql").exists());

		// These are dialogs 2 and 3: the name input accepted with OK, then the confirmation.
		click("SQL定義ファイル 新規作成", "x.xls", OK, null, OK);
		assertTrue(_dialogs.get(3).contains("新規作成しました"), _dialogs.get(3));
		// The new file must be a byte-for-byte copy of the template under the plugin root.
		assertArrayEquals(Files.readAllBytes(Paths.get(_editor.getPluginRoot().getPath(),
				"meta/sql/template/blancoDbTemplate.xls")), Files.readAllBytes(Paths.get(_project.getFile(
				"meta/sql/x.xls").getLocationURI())));

		// One pair answers the name dialog. Its recorded text already says the file exists, and
		// Cancel closes it.
		click("SQL定義ファイル 新規作成", "x.xls", CANCEL);
		assertTrue(_dialogs.get(4).contains("既に存在"), _dialogs.get(4));
	}

	/** 2つの表の単一表アクセサと, SQL定義ファイルの2つのクエリ. */
	private static final List<String> ALL_QUERIES = Arrays.asList("ItemByTitle.java", "ItemRename.java",
			"SimpleItemDelete.java", "SimpleItemInsert.java", "SimpleItemInsertNoNulls.java", "SimpleItemSelect.java",
			"SimpleItemTagDelete.java", "SimpleItemTagInsert.java", "SimpleItemTagSelect.java",
			"SimpleItemUpdate.java");

	@Test
	void generateButton() throws Exception {
		// With table generation on, the result has both tables' accessors and the two queries from
		// the workbook.
		prepareGeneration(true);
		click("ソースコード生成");
		assertEquals(ALL_QUERIES, generated());
		// The workbook's query also gets a row class in the `row` package.
		assertTrue(_project.getFile("blanco/my/db/row/ItemByTitleRow.java").exists());
	}

	@Test
	void generateSqlOnlyAndMissingMetaFolder() throws Exception {
		// Before `prepareGeneration` there is no meta folder, so one dialog reports that and
		// nothing is generated.
		click("ソースコード生成", null, OK);
		assertTrue(_dialogs.get(0).contains("メタディレクトリ (meta/sql) が存在しません"), _dialogs.get(0));
		assertEquals(Arrays.asList(), generated());

		prepareGeneration(false);
		click("ソースコード生成");
		// With tables off, only the two workbook queries remain, which sort first in
		// `ALL_QUERIES`.
		assertEquals(ALL_QUERIES.subList(0, 2), generated());
	}

	@Test
	void contextMenuAction() throws Exception {
		prepareGeneration(true);
		// The action is given only the file, so the form's settings are written into the document
		// and saved to disk first.
		_editor.saveToTextEditor();
		_editor.doSave(null);
		final BlancoDbEEGenerateAction action = new BlancoDbEEGenerateAction();
		action.selectionChanged(null, new StructuredSelection(_project.getFile(BlancoDbEEEditor.TARGET_FILENAME)));
		action.run(null);
		assertEquals(ALL_QUERIES, generated());
	}

	/**
	 * 試験用スキーマに2つの表を作り, メタディレクトリに記入済みのSQL定義ファイルを置き, 生成の設定をする.
	 */
	private void prepareGeneration(final boolean table) throws Exception {
		final String url = System.getProperty("blancodb.test.url");
		try (Connection conn = DriverManager.getConnection(url, System.getProperty("blancodb.test.user"),
				System.getProperty("blancodb.test.password"))) {
			// Dropping and recreating the schema makes repeated runs start from the same two
			// tables.
			conn.createStatement().execute("DROP SCHEMA IF EXISTS dbee_test CASCADE; CREATE SCHEMA dbee_test;"
					+ " CREATE TABLE dbee_test.item (item_id int PRIMARY KEY, title varchar(40));"
					+ " CREATE TABLE dbee_test.item_tag (item_id int, tag varchar(20), PRIMARY KEY (item_id, tag))");
		}
		// The file argument serves only to find the project, so `x` need not exist.
		BlancoDbEEPluginUtil.createFolder(_project.getFile("x"), null, "meta/sql");
		try (FileInputStream in = new FileInputStream(System.getProperty("blancodb.test.data") + "/orders.xls")) {
			_project.getFile("meta/sql/orders.xls").create(in, true, null);
		}
		// The schema is set both in the URL's `currentSchema` and in the schema field.
		_editor.comboJdbcurl.setText(url + "?currentSchema=dbee_test");
		_editor.comboSchema.setText("dbee_test");
		_editor.checkBoxTable.setSelection(table);
	}

	/**
	 * ワークスペースから見える, blanco フォルダに生成されたクエリクラスのファイル名.
	 */
	private List<String> generated() throws Exception {
		final IFolder folder = _project.getFolder("blanco/my/db/query");
		final List<String> names = new ArrayList<>();
		// The exists check comes first, so a folder that was never created gives an empty list
		// instead of a members error.
		for (int index = 0; folder.exists() && index < folder.members().length; index++) {
			names.add(folder.members()[index].getName());
		}
		// A null comparator sorts names in natural order, to match `ALL_QUERIES`.
		names.sort(null);
		return names;
	}

	/**
	 * エディタのボタンを押し, 開くダイアログに順に答える.
	 * 
	 * @param label ボタンの文言
	 * @param answers 入力欄の値 (またはnull) と押すボタンのIDの組の並び
	 * @return これまでに答えたダイアログの題と文言
	 */
	private List<String> click(final String label, final Object... answers) {
		// Answers come in pairs of input value (or null) and button ID; an odd count would read
		// past the array.
		for (int index = 0; index < answers.length; index += 2) {
			_answers.add(new Object[] { answers[index], answers[index + 1] });
		}
		final Display display = Display.getCurrent();
		// The timer runs inside the event loop of the modal dialog that the button press at the
		// end opens, and retries every 50 ms while answers remain.
		display.timerExec(50, new Runnable() {
			public void run() {
				for (Shell shell : display.getShells()) {
					// JFace sets a window's shell data to the window itself, which is how dialog
					// shells are told apart. Only one dialog is answered per tick.
					if (shell.getData() instanceof Dialog && shell.isVisible() && !_answers.isEmpty()) {
						final Object[] answer = _answers.removeFirst();
						if (answer[0] != null) {
							find(shell, Text.class, null).setText((String) answer[0]);
						}
						final StringBuilder text = new StringBuilder(shell.getText());
						// Labels and text fields are collected after the input is set, so a
						// validation message raised by that input is recorded too.
						for (Control control : all(shell, new ArrayList<>())) {
							text.append('\n').append(control instanceof Label ? ((Label) control).getText()
									: control instanceof Text ? ((Text) control).getText() : "");
						}
						_dialogs.add(text.toString());
						// JFace dialog buttons carry their Integer ID as data; 0 and 1 match the
						// OK and Cancel IDs.
						find(shell, Button.class, answer[1]).notifyListeners(SWT.Selection, new Event());
						break;
					}
				}
				if (!_answers.isEmpty()) {
					display.timerExec(50, this);
				}
			}
		});
		// This call returns only after every dialog it opened has closed.
		find(_editor.top, Button.class, null, label).notifyListeners(SWT.Selection, new Event());
		// A leftover answer means an expected dialog never appeared.
		assertTrue(_answers.isEmpty(), "答えなかったダイアログがある");
		return _dialogs;
	}

	/**
	 * 指定の型のコントロールで, データ (null なら問わない) と文言 (省略時は問わない) が合う最初のものを探す.
	 */
	private static <T extends Control> T find(final Composite parent, final Class<T> type, final Object data,
			final String... label) {
		for (Control control : all(parent, new ArrayList<>())) {
			// The label test casts to Button, so a label may be passed only when searching for
			// buttons.
			if (type.isInstance(control) && (data == null || data.equals(control.getData()))
					&& (label.length == 0 || label[0].equals(((Button) control).getText()))) {
				return type.cast(control);
			}
		}
		throw new AssertionError(type + " " + data + " " + String.join("", label));
	}

	/**
	 * 子孫のコントロールを全て集める.
	 */
	private static List<Control> all(final Composite parent, final List<Control> result) {
		// Pre-order and depth first, so `find` returns the first match in that order.
		for (Control control : parent.getChildren()) {
			result.add(control);
			if (control instanceof Composite) {
				all((Composite) control, result);
			}
		}
		return result;
	}

	/**
	 * 作業中のワークベンチページ.
	 */
	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}
