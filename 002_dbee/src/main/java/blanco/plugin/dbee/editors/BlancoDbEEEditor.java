/*
 * Turns a blancodb.blancofw XML settings file into an SWT form inside an Eclipse text editor, so
 * the underlying document holds the saved XML and the widgets hold the live values.
 * createPartControl builds a two-column grid of labels and inputs, then loadFromTextEditor parses
 * the document with an identity Transformer feeding a SAX ContentHandler that copies the blancodb
 * element's attributes into the widgets. Whenever one of the editable controls loses focus,
 * saveToTextEditor rebuilds the whole XML from the widgets and writes it back into the document.
 * Three buttons act on those values: one checks required fields and tests the JDBC connection, one
 * copies a template spreadsheet into the meta folder, and one passes every setting to
 * BlancoDbEEGenerateAction.processBlancoDb.
 */
package blanco.plugin.dbee.editors;

import blanco.plugin.dbee.BlancoDbEEPlugin;
import blanco.plugin.dbee.actions.BlancoDbEEGenerateAction;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.editors.text.TextEditor;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * BlancoDb設定ファイルを編集するエディタ.
 */
public class BlancoDbEEEditor extends TextEditor {

	/**
	 * コントロールの親を保持するwidget.
	 */
	Composite top = null;

	/**
	 * blanco設定ファイルのファイル名.
	 */
	static public final String TARGET_FILENAME = "blancodb.blancofw";

	/**
	 * blancoDb SQL定義ファイルを表す名称.
	 */
	static public final String BLANCO_DB_META_FILE = "blancoDb SQL定義ファイル";

	// ●blancoDb target elementの各属性プロパティ

	/**
	 * blancoDb設定を表す識別子. <br /> 属性名: name
	 */
	private Text textBlancoDbSettingId = null;

	/**
	 * JDBCドライバクラス. <br /> 属性名: jdbcdriver
	 */
	Combo comboJdbcdriver = null;

	/**
	 * JDBC URL. <br /> 属性名: jdbcurl
	 */
	Combo comboJdbcurl = null;

	/**
	 * JDBCユーザ. <br /> 属性名: jdbcuser
	 */
	Combo comboJdbcuser = null;

	/**
	 * JDBCパスワード. <br/> 属性名: jdbcpassword
	 */
	Text textJdbcpassword = null;

	/**
	 * blancoDbの基準パッケージ. <br /> 属性名: basepackage
	 */
	Combo comboBasepackage = null;

	/**
	 * blancoDbのメタデータ格納先. <br /> 属性名: metadir
	 */
	Combo comboMetadir = null;

	/**
	 * blancoDbの対象DBスキーマ. <br />属性名: schema
	 */
	Combo comboSchema = null;

	/**
	 * blancoDbの単一表出力有無. <br />属性名: table
	 */
	Button checkBoxTable = null;

	/**
	 * blancoDbのSQL定義ファイル出力有無. <br />属性名: sql
	 */
	Button checkBoxSql = null;

	/**
	 * コンストラクタ.
	 */
	public BlancoDbEEEditor() {
		// ドキュメントプロバイダの指定.
		this.setDocumentProvider(new BlancoDbEEDocumentProvider());
	}

	/*
	 * @see IWorkbenchPart#createPartControl
	 */
	public void createPartControl(Composite parent) {

		// top composition.

		top = parent;
		// Gives the parent an initial size; the grid layout set below decides where each child
		// widget goes.
		top.setSize(new Point(1000, 400));
		// 中はGridLayoutでレイアウトを作っていく.
		GridLayout layout = new GridLayout();
		// Every row is a label in the first column and a widget in the second, so any widget that
		// stands alone, such as a button, is preceded by an empty label to keep it in the second
		// column.
		layout.numColumns = 2;
		top.setLayout(layout);

		// Empty first-column cell, so the title lands in the second column.
		new Label(top, SWT.NULL).setText("");

		Label labelBlancoDbTitle = new Label(top, SWT.NULL);
		labelBlancoDbTitle.setText("BlancoDb設定ファイル エディタ");

		// Together with the next empty label this fills a whole row, leaving a blank line under
		// the title.
		new Label(top, SWT.NULL).setText("");

		new Label(top, SWT.NULL).setText("");
		Label labelBlancoDbSettingId = new Label(top, SWT.NULL);
		labelBlancoDbSettingId.setText("BlancoDb設定ID");
		// Creation order matters in a GridLayout: each widget created on top takes the next free
		// cell, so moving a create call moves the widget on screen.
		textBlancoDbSettingId = new Text(top, SWT.BORDER);
		textBlancoDbSettingId.setText("blancoDb設定");
		// Read-only, so the value stays at this default; it is written as the target element's
		// name attribute, and loadFromTextEditor never reads it back.
		textBlancoDbSettingId.setEditable(false);

		Label labelJdbcdriver = new Label(top, SWT.NULL);
		labelJdbcdriver.setText("JDBCドライバ");
		createComboJdbcdriver();

		Label labelJdbcurl = new Label(top, SWT.NULL);
		labelJdbcurl.setText("URL");
		createComboJdbcurl();

		Label labelJdbcuser = new Label(top, SWT.NULL);
		labelJdbcuser.setText("ユーザ");
		createComboJdbcuser();

		Label labelJdbcpassword = new Label(top, SWT.NULL);
		labelJdbcpassword.setText("パスワード");
		// SWT.PASSWORD only masks what is typed; saveToTextEditor still writes the value as a
		// plain XML attribute.
		textJdbcpassword = new Text(top, SWT.BORDER
				| SWT.PASSWORD);

		// blancoDb

		Label labelBasepackage = new Label(top, SWT.NULL);
		labelBasepackage.setText("基準パッケージ");
		// Each create method builds its widget on top at this point in the grid, so these calls
		// must stay between their label lines.
		createComboBasepackage();

		new Label(top, SWT.NULL).setText("");
		Label labelPackageComment = new Label(top, SWT.NULL);
		labelPackageComment.setText("※パッケージを指定してください。");

		Label labelMetadir = new Label(top, SWT.NULL);
		labelMetadir.setText("メタディレクトリ");
		createComboMetadir();

		new Label(top, SWT.NULL).setText("");
		Label labelMetadirComment = new Label(top, SWT.NULL);
		labelMetadirComment.setText("※メタディレクトリは通常変更せずに利用します。");

		Label labelSchema = new Label(top, SWT.NULL);
		labelSchema.setText("スキーマ");
		createComboSchema();

		new Label(top, SWT.NULL).setText("");
		Button buttonConnectionCheck = new Button(top, SWT.NULL);
		buttonConnectionCheck.setText("接続チェック");
		buttonConnectionCheck.addSelectionListener(new SelectionAdapter() {
			// When source is selected
			public void widgetSelected(SelectionEvent e) {

				// Highlights empty required fields and stops before any database access.
				if (!checkInputField())
					return;

				try {
					// Passing true shows a dialog on success as well as on failure; the
					// IOException can only come from looking up the plugin folder for the
					// driver-missing message, and it is only printed.
					checkConnectionSetting(true);
				} catch (IOException e1) {
					e1.printStackTrace();
				}

			}
		});
		
		new Label(top, SWT.NULL).setText("");
		Button buttonCreateMetafile = new Button(top, SWT.NULL);
		buttonCreateMetafile.setText("SQL定義ファイル 新規作成");
		buttonCreateMetafile.addSelectionListener(new SelectionAdapter() {
			// When source is selected
			public void widgetSelected(SelectionEvent e) {

				// Writes the current form into the document before the metadir text is used, so
				// the document matches what this action works with.
				saveToTextEditor();

				// An empty meta directory would make the folder lookup and the template copy point
				// at the project root, so the action stops here with a hint.
				if (comboMetadir.getText().length() == 0) {
					MessageDialog
							.openWarning(
									top.getShell(),
									"blancoDb SQL定義ファイル 新規作成",
									"メタディレクトリ名を指定してください。\n"
											+ "※メタディレクトリ名の一般的な設定値は 'meta/sql' です。");
					return;
				}

				// The cast relies on the editor having been opened on a workspace file.
				final IFileEditorInput input = (IFileEditorInput) getEditorInput();

				try {
					// まず保存先フォルダが存在しない場合はフォルダを作成.
					IFolder folder = BlancoDbEEPluginUtil.findFolder(input
							.getFile(), getProgressMonitor(), comboMetadir
							.getText());
					// The folder is created only when it does not exist yet, so the information
					// dialog appears only on that first run.
					if (!folder.exists()) {
						BlancoDbEEPluginUtil.createFolder(input.getFile(),
								new NullProgressMonitor(), comboMetadir.getText());
						MessageDialog.openInformation(top.getShell(),
								"メタディレクトリの作成", "メタディレクトリ ["
										+ comboMetadir.getText()
										+ "] を新規に作成しました。\n"
										+ "※初回にのみ必要な動作です。");
					}
				} catch (CoreException e3) {
					MessageDialog.openWarning(top.getShell(),
							"blancoDb SQL定義ファイル 新規作成",
							"メタディレクトリ作成に失敗しました。処理中断します。:"
									+ e3.toString());
					e3.printStackTrace();
					return;
				}

				try {
					// Resolved before the dialog opens because the template is read from the
					// plugin's install folder through a plain file path.
					URL localURL = getPluginRoot();
	
					InputDialog inputDialog = new InputDialog(top.getShell(),
							"blancoDb SQL定義ファイル 新規作成", "blancoDb SQL定義ファイル(メタファイル)を"
									+ "メタディレクトリ[" + comboMetadir.getText()
									+ "]" + "に作成します。" + "blancoDb SQL定義ファイル"
									+ "の新規ファイル名を入力してください。", "blancoDbMeta.xls",
							new IInputValidator() {
								/*
								 * @see IInputValidator#isValid(String)
								 */
								public String isValid(String newText) {
									// JFace treats a non-null return as an error message and
									// disables OK; null means the name is accepted. For metadir
									// "meta/sql" and input "orders.xls", the name is checked as
									// the project-relative file meta/sql/orders.xls.
									if (!newText.endsWith(".xls"))
										return "ファイル名は .xlsで終了するように指定してください。";
									IFile newFileMeta = input.getFile()
											.getProject().getFolder(
													comboMetadir.getText())
											.getFile(newText);
									if (newFileMeta.exists())
										return "指定のファイルは既に存在しています。別のファイル名を指定してください。";
									return null;

								}
							});

					// Cancelがクリックされた場合は処理を中断する.
					if (inputDialog.open() == InputDialog.CANCEL) {
						// Cancel leaves the meta folder as it is, including a folder that was just
						// created above.
						inputDialog.close();
						return;
					}

					// Read after the dialog has been closed by OK, so the validator has already
					// accepted this name.
					String newMetaFilename = inputDialog.getValue();
					inputDialog.close();

					// Meta定義ファイルの複製作成.
					InputStream inStream = new FileInputStream(localURL.getPath()
							+ "/meta/sql/template/blancoDbTemplate.xls");
					// Resolved against the project the same way as in the validator, so the new
					// file is the one that was checked for existence.
					IFile newFileMeta = input.getFile().getProject().getFolder(
							comboMetadir.getText()).getFile(newMetaFilename);
					// コンテンツ保存.
					try {
						// The stream is closed in the finally block whether or not create
						// succeeds; a CoreException from create is reported by the handler below.
						newFileMeta.create(inStream, true, new NullProgressMonitor());
					} finally {
						inStream.close();
					}

					MessageDialog.openInformation(top.getShell(),
							"blancoDb SQL定義ファイル 新規作成",
							"blancoDb SQL定義ファイル(メタファイル [" + newMetaFilename
									+ "] をメタディレクトリ["
									+ comboMetadir.getText() + "]に新規作成しました。\n"
									+ "このファイルを編集して、SQLおよび関連情報を設定してください。");
	
				} catch (CoreException e1) {
					// CoreException here comes from creating the workspace file; IOException comes
					// from opening or closing the template, or from resolving the plugin folder.
					MessageDialog.openWarning(top.getShell(),
							"メタファイル", "メタファイルの作成に失敗しました。:" + e1.toString());
					e1.printStackTrace();
				} catch (IOException e2) {
					MessageDialog.openWarning(top.getShell(),
							"メタファイル", "メタファイルのコピーに失敗しました。:" + e2.toString());
					e2.printStackTrace();
				}
			}
		});

		new Label(top, SWT.NULL).setText("");
		Button buttonExecute = new Button(top, SWT.NULL);
		buttonExecute.setText("ソースコード生成");
		buttonExecute.addSelectionListener(new SelectionAdapter() {
			// When source is selected
			public void widgetSelected(SelectionEvent e) {

				// Fields are validated before the connection test, so an empty driver or URL gets
				// a highlight rather than a failed connection attempt.
				if (!checkInputField())
					return;

				try {

					if (!checkInputField())
						return;

					// Passing false keeps the check silent on success but still shows a warning on
					// failure, so generation runs only when a connection could actually be opened.
					if (!checkConnectionSetting(false))
						return;

					// Passes the current widget values directly, so generation does not depend on
					// the document having been saved.
					BlancoDbEEGenerateAction.processBlancoDb(
							((IFileEditorInput) getEditorInput()).getFile(),
							top.getShell(), new NullProgressMonitor(), comboMetadir.getText(), comboJdbcdriver.getText(),
							comboJdbcurl.getText(), comboJdbcuser.getText(),
							textJdbcpassword.getText(), comboSchema.getText(),
							comboBasepackage.getText(), checkBoxTable
									.getSelection(), checkBoxSql.getSelection());

				} catch (Exception ex) {
					// Catches runtime exceptions as well; the full stack trace is printed into a
					// StringWriter so the error dialog shows it in addition to the console.
					ex.printStackTrace();
					StringWriter writer = new StringWriter();
					ex.printStackTrace(new PrintWriter(writer));
					writer.flush();

					MessageDialog.openError(top.getShell(), "ソースコード生成",
							"回復不能なエラーが発生.:" + ex.toString() + ": "
									+ writer.toString());
				}
			}
		});

		new Label(top, SWT.NULL).setText("");
		// FillLayout puts both checkboxes side by side inside the group, which occupies the second
		// column of this row.
		Group group = new Group(top, SWT.NULL);
		group.setLayout(new FillLayout());
		group.setText("ソースコード生成オプション");
		checkBoxTable = new Button(group, SWT.CHECK);
		checkBoxTable.setText("単一表");
		// Both options start checked; loadFromTextEditor replaces these defaults with the stored
		// table and sql attributes when they are present.
		checkBoxTable.setSelection(true);
		checkBoxSql = new Button(group, SWT.CHECK);
		checkBoxSql.setText("SQL定義");
		checkBoxSql.setSelection(true);

		new Label(top, SWT.NULL).setText("");
		Label labelPasswordComment = new Label(top, SWT.NULL);
		labelPasswordComment
				.setText("※注意: 各々の設定値は blancodb.blancofwファイルに平文で格納されます。");
		new Label(top, SWT.NULL).setText("");
		Label labelPasswordComment2 = new Label(top, SWT.NULL);
		labelPasswordComment2
				.setText("※セキュリティ要件を確認して適切な対処をおこなってください。");

		// 初回の読み込みとイベント関連
		loadFromTextEditor();
		// Each editable control saves on focus loss; the read-only setting ID is left out because
		// it cannot change.
		setFocusLostHandler(comboJdbcdriver);
		setFocusLostHandler(comboJdbcurl);
		setFocusLostHandler(comboJdbcuser);
		setFocusLostHandler(textJdbcpassword);
		setFocusLostHandler(comboBasepackage);
		setFocusLostHandler(comboMetadir);
		setFocusLostHandler(comboSchema);
		setFocusLostHandler(checkBoxTable);
		setFocusLostHandler(checkBoxSql);
	}

	/**
	 * Loads the driver class by name with Class.forName, then opens and immediately closes a
	 * connection with the form's URL, user and password. Returns true only when both steps
	 * succeed; ClassNotFoundException and SQLException each show a warning and fall through to
	 * return false, and other runtime exceptions propagate to the caller.
	 */
	final boolean checkConnectionSetting(boolean isReportSuccess) throws IOException {
		try {
			// JDBCドライバ読み込み.
			Class.forName(comboJdbcdriver.getText());
			// 接続.
			Connection conn = DriverManager.getConnection(comboJdbcurl
					.getText(), comboJdbcuser.getText(), textJdbcpassword
					.getText());
			// The connection is used only as a test, so it is closed at once.
			conn.close();
			if (isReportSuccess) {
				MessageDialog.openInformation(top.getShell(), "接続チェック成功",
						"データベースへの接続試験に成功しました.\n" + "現在の設定でデータベースに接続可能であることが確認できました。");
			}
			return true;
		} catch (ClassNotFoundException e1) {
			// The message names the plugin folder through getPluginRoot, which can throw
			// IOException; that is why this method declares it.
			MessageDialog.openWarning(top.getShell(), "接続チェック失敗",
							"指定のJDBCドライバ("
							+ comboJdbcdriver.getText() + ")の読み込みに失敗しました。\n\n"
							+ "JDBCドライバが読み込めるように調整を行う必要がある可能性があります。\n"
							+ "BlancoDbEEPluginプラグインのフォルダ内の下記の箇所を調査してください。\n"
							+ "  ※フォルダ [" + getPluginRoot().getPath() + "] がプラグインのフォルダです\n"
							+ "1.プラグインのライブラリ設定\n"
							+ "  META-INF/MANIFEST.MFファイルの Bundle-ClassPathエントリに \n"
							+ "      lib/JDBCドライバ.jar"
							+ "    の記載があることを確認します。\n"
							+ "    無い場合には追加してください。\n"
							+ "  ※「JDBCドライバ.jar」は実際のjarファイル名へと適宜読替を行ってください。\n"
							+ "2.指定したプラグインフォルダ内の lib/JDBCドライバ.jar が\n"
							+ "  実際に存在することを確認します。\n"
							+ "  ※現在利用しているJavaプロジェクトのlibフォルダではない点に\n"
							+ "    注意してください。\n"
							+ "3.確認が終わり、もし変更点があった場合には 変更後にEclipseの再起動\n"
							+ "  を行ってください。\n"
							+ "  なお、META-INF/MANIFEST.MFファイルを変更した場合には\n"
							+ "  eclipse -cleanのようにオプション付きで起動してください。\n\n"
							+ e1.toString());

		} catch (SQLException e1) {
			// SQLException covers a wrong URL, user or password as well as an unreachable server;
			// its text is appended to the warning.
			MessageDialog.openWarning(top.getShell(), "接続チェック失敗",
					"接続に失敗しました。\n環境にまつわる設定値や、ユーザ名・パスワードなどを確認してください。\n\n"
							+ e1.toString());
		}

		return false;
	}

	/**
	 * getEntry("/") gives a bundle-relative URL for the plugin's root; Platform.asLocalURL turns
	 * it into a local file URL so getPath can be joined with file paths, as the template copy
	 * does.
	 */
	final URL getPluginRoot() throws IOException {
		URL relativeURL = BlancoDbEEPlugin.getDefault().getBundle().getEntry("/");
		return Platform.asLocalURL(relativeURL);
	}

	/**
	 * Lostフォーカスのハンドラを設定する.
	 * 
	 * @param target 対象のコントロール
	 */
	private void setFocusLostHandler(Control target) {
		// Only focusLost does work; every control registered here saves the whole form into the
		// document when the user leaves it.
		target.addFocusListener(new FocusListener() {

			public void focusGained(FocusEvent e) {
			}

			public void focusLost(FocusEvent e) {
				saveToTextEditor();
			}
		});
	}

	/*
	 * @see IWorkbenchPart#setFocus()
	 */
	public void setFocus() {

	}

	/**
	 * エディタの状態を保存する. このエディタはテキストビューアを持たないため, 保存する状態はない.
	 * 
	 * @see org.eclipse.ui.IPersistableEditor#saveState(IMemento)
	 */
	public void saveState(IMemento memento) {
	}

	/**
	 * テキストエディタ上のXML内容をロードする.
	 */
	public void loadFromTextEditor() {
		// Reads the whole document text; a Transformer created without a stylesheet is an identity
		// transform, so parsing the text simply replays it as SAX events into the handler below.
		try {
			String editorText = getDocumentProvider().getDocument(
					getEditorInput()).get();
			// まずTransformerFactoryのインスタンスを生成します →(1)
			TransformerFactory tf = TransformerFactory.newInstance();

			// 変換（Transformation)の実行処理を持つTransformerのインスタンスを生成 →(2)
			Transformer transformer = tf.newTransformer();

			// XML文書を読み込み →(3)
			StreamSource ss = new StreamSource(new StringReader(editorText));

			SAXResult sax = new SAXResult(new ContentHandler() {

				public void setDocumentLocator(Locator locator) {
				}

				// Schema is cleared first because it is the only attribute saveToTextEditor may
				// omit; other fields keep their current values when their attribute is missing.
				public void startDocument() throws SAXException {
					// スキーマの設定が無い場合は、空文字を設定しておく.
					comboSchema.setText("");
				}

				public void endDocument() throws SAXException {
				}

				public void startPrefixMapping(String prefix, String uri)
						throws SAXException {
				}

				public void endPrefixMapping(String prefix) throws SAXException {
				}

				public void startElement(String uri, String elementName,
						String qName, Attributes attributes)
						throws SAXException {
					// Only elements whose local name is blancodb are read, at any depth;
					// attributes are matched by local name and unknown ones are ignored.
					if (elementName.equals("blancodb")) {
						// blancodb設定の読み込み.
						for (int index = 0; index < attributes.getLength(); index++) {
							String localName = attributes.getLocalName(index);
							String value = attributes.getValue(index);
							if (localName.equals("jdbcdriver")) {
								comboJdbcdriver.setText(value);
							} else if (localName.equals("jdbcurl")) {
								comboJdbcurl.setText(value);
							} else if (localName.equals("jdbcuser")) {
								comboJdbcuser.setText(value);
							} else if (localName.equals("jdbcpassword")) {
								textJdbcpassword.setText(value);
							} else if (localName.equals("basepackage")) {
								comboBasepackage.setText(value);
							} else if (localName.equals("metadir")) {
								comboMetadir.setText(value);
							} else if (localName.equals("schema")) {
								comboSchema.setText(value);
							} else if (localName.equals("table")) {
								// Only the exact string "true" checks the box; for example "TRUE"
								// or "yes" leaves it unchecked.
								checkBoxTable.setSelection(value.equals("true"));
							} else if (localName.equals("sql")) {
								checkBoxSql.setSelection(value.equals("true"));
							}
						}
					}
				}

				public void endElement(String uri, String elementName,
						String qName) throws SAXException {
				}

				public void characters(char[] ch, int start, int length)
						throws SAXException {
				}

				public void ignorableWhitespace(char[] ch, int start,
						int length) throws SAXException {
				}

				public void processingInstruction(String target, String data)
						throws SAXException {
				}

				public void skippedEntity(String name) throws SAXException {
				}
			});

			// 変換処理の実行 →(4)
			transformer.transform(ss, sax);
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e1) {
		}
	}

	/**
	 * テキストエディタへXML文字列を保存する.
	 */
	public void saveToTextEditor() {
		// A SAX TransformerHandler with no stylesheet serializes the events fed to it, so the XML
		// is built by emitting events rather than by concatenating strings.
		StringWriter writer = new StringWriter();
		try {
			TransformerFactory tf = TransformerFactory.newInstance();
			// The cast assumes the platform's default TransformerFactory also implements
			// SAXTransformerFactory.
			SAXTransformerFactory saxTf = (SAXTransformerFactory) tf;
			TransformerHandler saxHandler = saxTf.newTransformerHandler();

			// 出力先はStringWriter
			saxHandler.setResult(new StreamResult(writer));

			// 以下、XMLの生成処理.

			saxHandler.startDocument();

			// Produces blanco version="0.1.0" containing target name="setting ID", which contains
			// one empty blancodb element carrying every setting as an attribute.
			AttributesImpl attributes = new AttributesImpl();
			attributes.addAttribute("", "version", "version", "CDATA", "0.1.0");
			saxHandler.startElement("", "blanco", "blanco", attributes);
			attributes = new AttributesImpl();
			attributes.addAttribute("", "name", "name", "CDATA",
					textBlancoDbSettingId.getText());
			// targetタグの生成.
			saxHandler.startElement("", "target", "target", attributes);

			attributes = new AttributesImpl();
			attributes.addAttribute("", "jdbcdriver", "jdbcdriver", "CDATA",
					comboJdbcdriver.getText());
			attributes.addAttribute("", "jdbcurl", "jdbcurl", "CDATA",
					comboJdbcurl.getText());
			attributes.addAttribute("", "jdbcuser", "jdbcuser", "CDATA",
					comboJdbcuser.getText());
			attributes.addAttribute("", "jdbcpassword", "jdbcpassword", "CDATA",
					textJdbcpassword.getText());
			attributes.addAttribute("", "basepackage", "basepackage", "CDATA",
					comboBasepackage.getText());
			attributes.addAttribute("", "metadir", "metadir", "CDATA",
					comboMetadir.getText());
			// Schema is written only when non-empty; on reload startDocument resets it to empty,
			// so an empty schema survives a save and reload.
			if (comboSchema.getText().length() > 0)
				attributes.addAttribute("", "schema", "schema", "CDATA",
						comboSchema.getText());
			// Booleans are written as "true" or "false", which are exactly the strings
			// loadFromTextEditor compares against.
			attributes.addAttribute("", "table", "table", "CDATA", checkBoxTable
					.getSelection() ? "true" : "false");
			attributes.addAttribute("", "sql", "sql", "CDATA", checkBoxSql
					.getSelection() ? "true" : "false");
			// blancodbタグの生成.
			saxHandler.startElement("", "blancodb", "blancodb", attributes);

			saxHandler.endElement("", "blancodb", "blancodb");
			saxHandler.endElement("", "target", "target");
			saxHandler.endElement("", "blanco", "blanco");

			saxHandler.endDocument();

		} catch (TransformerConfigurationException e1) {
			e1.printStackTrace();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
		} catch (SAXException ex) {
			ex.printStackTrace();
		}

		// 直前の値と異なる場合のみ更新.
		String pastEditorText = getDocumentProvider().getDocument(
				getEditorInput()).get();
		// The document is replaced only when the generated text differs, so moving focus without
		// editing anything does not change the document or mark the editor dirty.
		if (!pastEditorText.equals(writer.toString())) {
			getDocumentProvider().getDocument(getEditorInput()).set(
					writer.toString());
		}
	}

	public boolean isSaveAsAllowed() {
		// Save As is not offered, so this editor only saves back to the file it was opened on.
		return false;
	}

	public boolean isSaveOnCloseNeeded() {
		// Tells the workbench that the contents should be saved when the editor is closed.
		return true;
	}
	
	/**
	 * Checks five required fields: driver, URL, user, base package and meta directory; password
	 * and schema may be empty. Every field is checked before returning, so all missing ones turn
	 * yellow at once, filled ones are reset to the default background, and only one warning is
	 * shown. Returns true when none are empty.
	 */
	final boolean checkInputField() {
		boolean isError = false;
		if (comboJdbcdriver.getText().length() == 0) {
			// JDBCドライバ.
			comboJdbcdriver.setBackground(top.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
			isError = true;
		} else {
			comboJdbcdriver.setBackground(null);
		}
		if (comboJdbcurl.getText().length() == 0) {
			// JDBC URL.
			comboJdbcurl.setBackground(top.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
			isError = true;
		} else {
			comboJdbcurl.setBackground(null);
		}
		if (comboJdbcuser.getText().length() == 0) {
			// JDBC ユーザ名.
			comboJdbcuser.setBackground(top.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
			isError = true;
		} else {
			comboJdbcuser.setBackground(null);
		}
		if (comboBasepackage.getText().length() == 0) {
			// 基準パッケージ.
			comboBasepackage.setBackground(top.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
			isError = true;
		} else {
			comboBasepackage.setBackground(null);
		}
		if (comboMetadir.getText().length() == 0) {
			// メタディレクトリ.
			comboMetadir.setBackground(top.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
			isError = true;
		} else {
			comboMetadir.setBackground(null);
		}
		
		if (isError) {
			MessageDialog.openWarning(top.getShell(), "必須項目への入力が足りません",
					"必須項目への入力が足りません。\nハイライト表示されている必須項目に値を入力してください");
		}
		
		return !isError;
	}

	/**
	 * JDBCドライバ選択コンボボックスの作成.
	 */
	private void createComboJdbcdriver() {
		// SWT.NULL leaves the combo editable, so any driver class can be typed; the listener below
		// reacts only to choosing an item from the list.
		comboJdbcdriver = new Combo(top, SWT.NULL);
		comboJdbcdriver.addSelectionListener(new SelectionListener() {

			public void widgetDefaultSelected(SelectionEvent e) {

			}

			public void widgetSelected(SelectionEvent e) {
				Object source = e.getSource();
				if (source instanceof Combo) {
					Combo combo = (Combo) source;
					// Choosing Oracle fills a sample URL, offers SCOTT as a user suggestion and
					// sets the schema to SCOTT. The other two drivers only fill the URL and user
					// suggestion and clear the schema list. add() changes only the drop-down
					// items, not the user text already entered.
					if (combo.getText().equals("oracle.jdbc.driver.OracleDriver")) {
						// JDBC URL設定.
						comboJdbcurl.setText("jdbc:oracle:thin:@localhost:1521:orcl");
						// よく利用されるユーザ名.
						comboJdbcuser.removeAll();
						comboJdbcuser.add("SCOTT");
						// スキーマ.
						comboSchema.removeAll();
						comboSchema.add("SCOTT");
						comboSchema.setText("SCOTT");
					} else if (combo.getText().equals("com.microsoft.jdbc.sqlserver.SQLServerDriver")) {
						comboJdbcurl.setText("jdbc:microsoft:sqlserver://localhost:1433;DatabaseName=Northwind;SelectMethod=cursor");
						comboJdbcuser.removeAll();
						comboJdbcuser.add("sa");
						comboSchema.removeAll();
					} else if (combo.getText().equals("org.postgresql.Driver")) {
						comboJdbcurl.setText("jdbc:postgresql://localhost:5432/template1");
						comboJdbcuser.removeAll();
						comboJdbcuser.add("postgres");
						comboSchema.removeAll();
					}
				}
				
			}
		});
		// These three names are the only ones that trigger the presets above; a typed name
		// matching one of them does not fire widgetSelected.
		comboJdbcdriver.add("oracle.jdbc.driver.OracleDriver");
		comboJdbcdriver.add("com.microsoft.jdbc.sqlserver.SQLServerDriver");
		comboJdbcdriver.add("org.postgresql.Driver");
	}
	/**
	 * JDBC URLのコンボボックス作成.
	 */
	private void createComboJdbcurl() {
		comboJdbcurl = new Combo(top, SWT.NULL);
	}

	/**
	 * JDBCユーザ名のコンボボックス作成.
	 */
	private void createComboJdbcuser() {
		comboJdbcuser = new Combo(top, SWT.NULL);
	}

	/**
	 * 基準パッケージのコンボボックス作成.
	 */
	private void createComboBasepackage() {
		comboBasepackage = new Combo(top, SWT.NULL);
		comboBasepackage.add("myapp.db");
		comboBasepackage.add("mycompany.myapp.db");
		// select(0) makes myapp.db the initial text; loadFromTextEditor replaces it when a
		// basepackage attribute is stored.
		comboBasepackage.select(0);
	}

	/**
	 * メタディレクトリのコンボボックス作成.
	 */
	private void createComboMetadir() {
		comboMetadir = new Combo(top, SWT.NULL);
		comboMetadir.add("meta/sql");
		// meta/sql is preselected, the same value the create-metafile warning suggests as the
		// usual setting.
		comboMetadir.select(0);
	}

	/**
	 * スキーマのコンボボックス作成.
	 */
	private void createComboSchema() {
		// Starts with no items; Oracle driver selection fills it, and the other presets clear it.
		comboSchema = new Combo(top, SWT.NULL);
	}

}
