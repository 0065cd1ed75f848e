/*
 * Connects to a database, reads its tables and each table's columns, and writes one XML file per
 * table that describes ready-made single-table SQL statements. process opens the connection, loads
 * the alias pool into _pool and fills the metadata with the table list, then enumTables builds a
 * DOM document rooted at blanco-db for each table and serializes it into the output directory.
 * processEveryTable fetches the column list once and hands it to the generate* methods. Each
 * generator appends a query-iterator element (SELECT) or a query-invoker element (INSERT, UPDATE,
 * DELETE), holding its SQL in a CDATA section and its typed bind parameters in a parameters
 * element. Element names come from getBaseClassName, which reads _pool, so process has to run
 * before any generator; instance flags decide whether strict and SELECT-ALL variants are added.
 */
package blanco.db.helper;

import blanco.db.alias.pool.AliasLoader;
import blanco.db.alias.pool.AliasPool;
import blanco.db.collector.BlancoDbDatabaseConnection;
import blanco.db.collector.DatabaseService;
import blanco.db.collector.GatewayCollector;
import blanco.db.conf.BlancoDbDatabaseConnectionSettingDef;
import blanco.db.conf.BlancoDbMetadata;
import blanco.db.conf.BlancoDbSetting;
import blanco.db.conf.Table;
import blanco.db.definition.TableField;
import blanco.db.exception.BlancoDbException;
import blanco.ig.expander.NameAdjuster;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * 単一表のアクセスクラスを自動生成するための、SQL定義XMLを生成するクラスです.
 *
 */
public abstract class BlancoDbTableGateway2Xml implements IBlancoDbProgress {
    /**
     * ジェネレータにより自動生成されるクラス名のプリフィックスです.
     */
    public static final String CLASS_PREFIX = "Simple";

    /**
     * 旧バージョンのSELECT-ALL形式の生成を有効化するかどうかを表します.
     */
    private boolean _isSupportOldVersionTableGateway = false;

    /**
     * 旧バージョンのSELECT-ALL形式の生成を有効化するかどうかを設定します.
     *
     * @param arg
     *            呼び出し時に設定する内容です
     */
    public void setSupportOldVersionTableGateway(final boolean arg) {
        // When true, processEveryTable also emits the SelectAll query for every table. The flag is
        // read while each table's document is built, so set it before calling process.
        this._isSupportOldVersionTableGateway = arg;
    }

    /**
     * 厳格モードを有効化するかどうかを表します．
     */
    private boolean _isSupportStrictMethod = false;

    /**
     * 物理名からの名前解決プールです．
     */
    private AliasPool _pool = null;

    /**
     * データベースに接続し、すべての表についてSQL定義XMLを生成します.
     *
     * @param connDef
     *            データベース接続設定
     * @param blancoSqlDirectory
     *            出力先ディレクトリ
     * @throws SQLException
     * @throws BlancoDbException
     * @throws SAXException
     * @throws IOException
     * @throws ParserConfigurationException
     */
    public void process(
            final BlancoDbDatabaseConnectionSettingDef connDef,
            final File blancoSqlDirectory) throws SQLException, BlancoDbException, SAXException, IOException, ParserConfigurationException {

        // Progress and error messages go to standard output; only the failed-connection message
        // below goes to standard error.
        System.out
                .println("blancoDb Enterprise Edition (1.2.0) 単一表アクセサSQL自動生成: 開始.");

        // The connection is closed in the finally block on every path: success, an exception, or a
        // failed connect. Every run therefore also prints the end message.
        final BlancoDbDatabaseConnection dbInfoCollector = new BlancoDbDatabaseConnection();
        try {
            if (dbInfoCollector
                    .connect(connDef) == false) {
                // A failed connect ends the run quietly, with no files written and no exception
                // thrown. The finally block still closes the connection.
                System.err.println("データベース接続に失敗しました。処理中断します。");
                return;
            }
            // データベースのバージョン情報を取得します.
            dbInfoCollector.getDatabaseVersionInfo();

            // 名前解決マスタを読み込みます．
            final BlancoDbSetting setting = new BlancoDbSetting();
            // _pool has to be loaded before enumTables runs. Every generate* method names its
            // element through getBaseClassName, which looks table names up in this pool and is
            // null until this assignment.
            final AliasLoader loader = new AliasLoader(setting);
            this._pool = loader.load();

            // The service wraps both the connection settings and the open connection. The
            // collector built on it fills metadata with the table list, and processEveryTable
            // later builds its own collector on the same service to read each table's columns.
            final DatabaseService service = new DatabaseService(connDef,
                    dbInfoCollector);
            final GatewayCollector collector = new GatewayCollector(service);
            final BlancoDbMetadata metadata = new BlancoDbMetadata();
            collector.collect(metadata);

            // 対象表の数だけループを実行します．
            this.enumTables(dbInfoCollector, service, collector, metadata, blancoSqlDirectory.getAbsolutePath());
        } finally {
            // The connection is closed even when enumTables throws, for example an SQLException
            // raised while reading the columns of a table.
            dbInfoCollector.close();
            System.out
                    .println("単一表アクセサSQL自動生成: 終了.");
        }
    }

    /**
     * テーブルの数だけループを実行します．.
     *
     * @param dbInfoCollector データベース接続のコレクター
     * @param service サービス
     * @param collector 収集クラス
     * @param metadata メタデータ
     * @param outputDirectoryName 出力先ディレクトリ名
     * @throws SQLException SQL例外
     */
    public final void enumTables(
        final BlancoDbDatabaseConnection dbInfoCollector,
        final DatabaseService service,
        final GatewayCollector collector,
        final BlancoDbMetadata metadata,
        final String outputDirectoryName
    ) throws SQLException {

        // One DocumentBuilder is created for the whole run and reused. Each table gets a fresh
        // Document from it, so no elements carry over from one table's file to the next.
        final DocumentBuilderFactory documentFactory = DocumentBuilderFactory
                .newInstance();
        DocumentBuilder documentBuilder = null;
        try {
            documentBuilder = documentFactory.newDocumentBuilder();
        } catch (final ParserConfigurationException ex) {
            System.out
                    .println("ドキュメント作成時に例外が発生しました.:" + ex.toString());
            ex.printStackTrace();
            // If no builder can be made, no table is processed and no file is written. The error
            // is printed, not thrown, so process still ends normally.
            return;
        }

        final NameAdjuster adjuster = new NameAdjuster();

        final int tableCount = metadata.getTableCount();
        // Tables are handled in the order metadata returns them, and each one produces at most one
        // file.
        for (int indexTable = 0; indexTable < tableCount; indexTable++) {
            final Table table = metadata.getTable(indexTable);

            // progress receives a 1-based position and the total, for example 3 and 10 for the
            // third of ten tables. A false return stops the loop, and files already written for
            // earlier tables stay on disk.
            if (!this.progress(indexTable + 1, tableCount, table.getName())) {
                break;
            }

            // The root element blanco-db is attached before any generator runs. Every generator
            // appends its query element directly under it.
            final Document document = documentBuilder.newDocument();
            final Element eleRoot = document.createElement("blanco-db");
            document.appendChild(eleRoot);

            OutputStream outStream = null;

            try {
                // 処理する表の名前を表示します.
                System.out.println("表[" + table.getName() + "]を処理します");
                // All statements for the table are appended to the in-memory document here.
                // Nothing reaches disk until this call returns.
                this.processEveryTable(service, collector, metadata, document,
                        eleRoot, table);
            } catch (final StringIndexOutOfBoundsException ex) {
                // 例外が発生しても次の表の処理を継続します．
                System.out.println("表[" + table.getName()
                        + "]の処理の過程で例外が発生しました: "
                        + ex.toString());
                ex.printStackTrace();

                // Only a StringIndexOutOfBoundsException is handled per table: the connection is
                // rolled back and the loop moves on without writing a file for this table. An
                // SQLException from processEveryTable propagates and ends the whole run.
                dbInfoCollector.getConnection().rollback();
                continue;
            }

            try {
                // The file name is built from the raw table name through toClassName, not from the
                // alias in _pool, so the file name and the query names inside can differ when an
                // alias exists. For a table ORDERS the path is the directory, then "/SimpleTable",
                // then toClassName("ORDERS"), then ".xml".
                outStream = new BufferedOutputStream(new FileOutputStream(outputDirectoryName
                        + "/" + CLASS_PREFIX + "Table" + adjuster.toClassName(table.getName())
                        + ".xml"));

                // XMLドキュメントを保存します．
                final TransformerFactory tf = TransformerFactory.newInstance();
                // A new Transformer is built for each table. Its output is UTF-8, marked
                // standalone and indented by two spaces through the Apache indent-amount property.
                final Transformer transformer = tf.newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                transformer.setOutputProperty(
                        "{http://xml.apache.org/xslt}indent-amount", "2");

                transformer.transform(new DOMSource(document), new StreamResult(
                        outStream));
                // Flushing before close pushes the buffered bytes to the file while the try block
                // can still report an IOException.
                outStream.flush();
                outStream.close();
            } catch (final TransformerException ex) {
                System.out
                        .println("XMLドキュメント保存時に変換例外が発生しました.:" + ex.toString());
                ex.printStackTrace();
                // A transform or I/O error stops the whole run, unlike the per-table exception
                // above, so later tables get no file.
                return;
            } catch (final IOException ex) {
                System.out
                        .println("XMLドキュメント保存時に入出力例外が発生しました.:" + ex.toString());
                ex.printStackTrace();
                return;
            } finally {
                // The try block may already have closed the stream; this close covers the error
                // paths. A failure here is only printed.
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (final IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 表ごとの処理を行います.
     *
     * @param service サービス
     * @param collector 収集クラス
     * @param metadata メタデータ
     * @param document XMLドキュメント
     * @param eleRoot 根エレメント
     * @param table 表の情報
     * @throws SQLException SQL例外
     */
    public void processEveryTable(
            final DatabaseService service,
            final GatewayCollector collector,
            final BlancoDbMetadata metadata,
            final Document document,
            final Element eleRoot,
            final Table table
    ) throws SQLException {
        // 処理対象となる表の定義をデータベースから取得します。
        final GatewayCollector gatewayCollector = new GatewayCollector(service);
        // The column list is read once and shared by every generator below; its order sets the
        // column order in every select list, VALUES list and WHERE clause. The call order is also
        // the element order in the file: Select, SelectStrict, SelectUpdatable, the Column
        // queries, SelectAll, Insert, InsertNoNulls, Update, Delete, DeleteStrict.
        final ArrayList listCol = gatewayCollector.getTableFields(table);

        // SELECTを生成します．
        // 生成結果は eleRoot へのエレメントの追加として書き込まれます．
        this.generateSelect(collector, metadata,
                table, listCol, document, eleRoot, false);

        // 厳格モードのSELECTを作成します．
        if (this._isSupportStrictMethod) {
            // The strict variant is emitted only when _isSupportStrictMethod is true; that field
            // starts out false.
            this.generateSelect(collector, metadata,
                    table, listCol, document, eleRoot, true);
        }

        // 更新可能ResultSetでのSELECTを生成します．
        this.generateSelectUpdatable(service, collector, metadata,
                table, listCol, document, eleRoot);

        // Large Object項目の列単位のSELECTを生成します．
        this.generateSelectColumn(collector, metadata,
            table, listCol, document, eleRoot);

        // 旧バージョンのSELECT-ALL形式に対応する処理を行います.
        if (this._isSupportOldVersionTableGateway) {
            // SelectAll is added only when enabled through setSupportOldVersionTableGateway.
            this.generateSelectAll(collector, metadata,
                    table, listCol, document, eleRoot);
        }

        // INSERTを生成します．
        this.generateInsert(collector, metadata,
                table, listCol, document, eleRoot, false);
        // The NoNulls INSERT is always attempted. generateInsert drops it itself when the table
        // has no nullable column.
        this.generateInsert(collector, metadata,
                table, listCol, document, eleRoot, true);

        // UPDATEを生成します．
        this.generateUpdate(collector, metadata,
                table, listCol, document, eleRoot);

        // DELETEを生成します．
        // 非厳格モードを生成します．
        this.generateDelete(collector, metadata,
                table, listCol, document, eleRoot, false);

        // The strict DELETE follows the same switch as the strict SELECT.
        if (this._isSupportStrictMethod) {
            // 厳格モードを生成します．
            this.generateDelete(collector, metadata,
                    table, listCol, document, eleRoot, true);
        }
    }

    /**
     * 表からベースクラス名を生成して返却します.
     *
     * @param table
     *            表情報
     * @return ベースクラス名
     */
    private final String getBaseClassName(final Table table) {
        // The alias lookup falls back to the physical name: when findAlias is false, the table
        // name itself goes to toClassName. A null _pool, meaning process has not run, fails here.
        final NameAdjuster adjuster = new NameAdjuster();

        // エイリアスプールの内容で名前を変換します．
        String alias = table.getName();
        if (this._pool.findAlias(table.getName())) {
            alias = this._pool.getAlias(table.getName());
        }

        return adjuster.toClassName(alias);
    }

    /**
     * SELECTのSQL情報を生成して指定のエレメントに追加します.
     *
     * @param metadata
     *            メタデータ
     * @param table
     *            対象表
     * @param document
     *            XMLドキュメント
     * @param eleRoot
     *            根エレメント
     * @param isStrictSelect
     *            厳格モードを有効にするかどうか
     * @throws SQLException
     *             SQL例外
     */
    public final void generateSelect(final GatewayCollector collector,
            final BlancoDbMetadata metadata, final Table table,
            final ArrayList listCol, final Document document,
            final Element eleRoot,
            final boolean isStrictSelect) throws SQLException {
        // Builds a single-row SELECT. LOB columns (type names InputStream and Reader) are left out
        // of both the select list and the WHERE clause. Non-strict mode filters on primary keys
        // only, while strict mode puts every non-LOB column into the WHERE clause; the element
        // name is Simple, the base class name and Select, with Strict added in strict mode.
        final NameAdjuster adjuster = new NameAdjuster();

        final Element eleQuery = document.createElement("query-iterator");
        eleQuery.setAttribute("name", CLASS_PREFIX
                + this.getBaseClassName(table) + "Select"
                + (isStrictSelect ? "Strict" : ""));
        eleQuery.setAttribute("single", "true");
        final Element query = document.createElement("query");
        // The SQL is assembled in this buffer and becomes a CDATA section only once every part is
        // complete.
        final StringBuffer sql = new StringBuffer();

        // select を生成します．
        {
            // InputStream、Readerの項目は処理対象から外します．
            sql.append("SELECT ");
            boolean isFirstColumn = true;
            for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
                final TableField field = (TableField) listCol.get(indexCol);

                // LOB系の項目はスキップします．
                if (field.getTypeName().equals("InputStream"))
                    continue;
                // LOB系の項目はスキップします．
                if (field.getTypeName().equals("Reader"))
                    continue;

                // isFirstColumn controls the comma placement, so a comma goes only between
                // columns. It also shows afterwards whether any column was written.
                if (isFirstColumn) {
                    isFirstColumn = false;
                } else {
                    sql.append(", ");
                }
                sql.append(field.getName());
            }

            // A table whose columns are all LOBs gets no Select element at all; eleQuery is simply
            // dropped.
            if (isFirstColumn) {
                // カラムが含まれていなければ何も処理しない．
                return;
            }
        }
        sql.append("\n");
        // The table name is wrapped in double quotes, while column names are written unquoted.
        sql.append("  FROM " + "\"" + table.getName() + "\"");

        // パラメータ項目(WHERE句など)をここで出力します．
        final Element parameters = document.createElement("parameters");
        {
            boolean isFirstPrimaryKey = true;
            for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
                final TableField field = (TableField) listCol.get(indexCol);

                // Non-key columns are skipped unless strict mode is on. With columns ID (key),
                // NAME and PHOTO of type InputStream, non-strict mode gives WHERE ID = #...,
                // strict mode gives WHERE ID = ... AND NAME = ..., and PHOTO appears in neither.
                if (isStrictSelect == false && field.isPrimaryKey() == false) {
                    // 厳格モードでない場合はプライマリキーのみを処理します．
                    continue;
                }

                // LOB系の項目はスキップします．
                if (field.getTypeName().equals("InputStream"))
                    continue;
                // LOB系の項目はスキップします．
                if (field.getTypeName().equals("Reader"))
                    continue;

                if (isFirstPrimaryKey) {
                    isFirstPrimaryKey = false;
                    sql.append("\n");
                    sql.append(" WHERE ");
                    // The parameters element is attached only when the first condition is written,
                    // so it never appears empty.
                    eleQuery.appendChild(parameters);
                } else {
                    sql.append("\n");
                    sql.append("   AND ");
                }

                // The placeholder is # followed by toValueName of the column name. The parameter
                // element's name uses the same value, which ties each #name in the SQL to its
                // typed parameter.
                sql.append(field.getName() + " = #"
                        + adjuster.toValueName(field.getName()));

                final Element parameter = document.createElement("parameter");
                parameter
                        .setAttribute("name", adjuster.toValueName(field
                                .getName()));
                parameter.setAttribute("type", field.getTypeFullName());
                parameters.appendChild(parameter);
            }
            // In non-strict mode a table without a primary key produces no Select element, because
            // the early return discards eleQuery.
            if (isFirstPrimaryKey) {
                // キーが含まれていなければ何もしない．
                return;
            }
        }

        // CDATASectionを生成します．
        final CDATASection cdata = document.createCDATASection(sql.toString());
        query.appendChild(cdata);
        eleQuery.appendChild(query);
        // The element joins the root only after the SQL is complete, so every early return leaves
        // the document untouched.
        eleRoot.appendChild(eleQuery);
    }

    /**
     * 更新可能ResultSetを利用するSELECTのSQL情報を生成して指定のエレメントに追加します.
     *
     * @param metadata
     *            メタデータ
     * @param table
     *            対象表
     * @param document
     *            XMLドキュメント
     * @param eleRoot
     *            根エレメント
     * @throws SQLException
     *             SQL例外
     */
    public final void generateSelectUpdatable(
        final DatabaseService service,
        final GatewayCollector collector,
            final BlancoDbMetadata metadata, final Table table,
            final ArrayList listCol, final Document document,
            final Element eleRoot) throws SQLException {

        // SQL Server、Oracle、PostgreSQLのドライバ以外では生成しません．
        if (
                !"SQLServer".equals(service.getConnection().getDriverName()) &&
                !"Oracle JDBC driver".equals(service.getConnection().getDriverName()) &&
                !"PostgreSQL Native Driver".equals(service.getConnection().getDriverName())) {
            // 不要な項目です．
            return;
        }

        // Only driver names exactly equal to SQLServer, Oracle JDBC driver or PostgreSQL Native
        // Driver get past the check above. Any other driver produces no SelectUpdatable element.
        final NameAdjuster adjuster = new NameAdjuster();

        final Element eleQuery = document.createElement("query-iterator");
        eleQuery.setAttribute("name", CLASS_PREFIX
                + this.getBaseClassName(table) + "SelectUpdatable");
        // Unlike generateSelect, this is a multi-row iterator flagged updatable. Its select list
        // keeps LOB columns, because the column loop below does not filter InputStream or Reader.
        eleQuery.setAttribute("single", "false");
        eleQuery.setAttribute("scroll", "false");
        eleQuery.setAttribute("updatable", "true");
        final Element query = document.createElement("query");
        final StringBuffer sql = new StringBuffer();

        // select を生成します．
        {
            sql.append("SELECT ");
            boolean isFirstColumn = true;
            for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
                final TableField field = (TableField) listCol.get(indexCol);

                if (isFirstColumn) {
                    isFirstColumn = false;
                } else {
                    sql.append(", ");
                }
                sql.append(field.getName());
            }

            if (isFirstColumn) {
                // カラムが含まれていなければ何も処理しない．
                return;
            }
        }
        sql.append("\n");
        sql.append("  FROM " + "\"" + table.getName() + "\"");

        // For SQL Server the row-lock hint is placed right after the table name, so it has to be
        // appended before any WHERE clause.
        if ("SQLServer".equals(service.getConnection().getDriverName())) {
            sql.append(" WITH (UPDLOCK)");
        }

        // パラメータ項目(WHERE句など)をここで出力します．
        final Element parameters = document.createElement("parameters");
        {
            boolean isFirstPrimaryKey = true;
            for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
                final TableField field = (TableField) listCol.get(indexCol);

                // The WHERE clause uses non-LOB primary key columns only, in strict or non-strict
                // mode alike.
                if (field.isPrimaryKey() == false) {
                    // プライマリキー項目のみを処理します．
                    continue;
                }

                // LOB系の項目はスキップします．
                if (field.getTypeName().equals("InputStream"))
                    continue;
                // LOB系の項目はスキップします．
                if (field.getTypeName().equals("Reader"))
                    continue;

                if (isFirstPrimaryKey) {
                    isFirstPrimaryKey = false;
                    sql.append("\n");
                    sql.append(" WHERE ");
                    eleQuery.appendChild(parameters);
                } else {
                    sql.append("\n");
                    sql.append("   AND ");
                }

                sql.append(field.getName() + " = #"
                        + adjuster.toValueName(field.getName()));

                final Element parameter = document.createElement("parameter");
                parameter
                        .setAttribute("name", adjuster.toValueName(field
                                .getName()));
                parameter.setAttribute("type", field.getTypeFullName());
                parameters.appendChild(parameter);
            }

            // A table without a usable key column gets no updatable SELECT.
            if (isFirstPrimaryKey) {
                // キーが含まれていなければ何もしない．
                return;
            }
        }

        // For Oracle and PostgreSQL, FOR UPDATE goes at the very end, after the WHERE clause. For
        // PostgreSQL with key ID the SQL ends in WHERE ID = #... FOR UPDATE.
        if ("Oracle JDBC driver".equals(service.getConnection().getDriverName()) ||
                "PostgreSQL Native Driver".equals(service.getConnection().getDriverName())) {
            // Oracle JDBC / PostgreSQL Native ドライバの場合FOR UPDATEを付加します．
            sql.append(" FOR UPDATE");
        }

        // CDATASectionを生成します．
        final CDATASection cdata = document.createCDATASection(sql.toString());
        query.appendChild(cdata);
        eleQuery.appendChild(query);
        eleRoot.appendChild(eleQuery);
    }


    /**
     * Large Object項目のみを列単位で取得するSQL情報を生成して指定のエレメントに追加します.
     *
     * @param metadata
     *            メタデータ
     * @param table
     *            対象表
     * @param document
     *            XMLドキュメント
     * @param eleRoot
     *            根エレメント
     * @throws SQLException
     *             SQL例外
     */
    public final void generateSelectColumn(
            final GatewayCollector collector,
            final BlancoDbMetadata metadata, final Table table,
            final ArrayList listCol, final Document document,
            final Element eleRoot) throws SQLException {
        // Emits one multi-row query per LOB column, named Simple, the base class name, Column and
        // toTitleCase of the column name. Each query selects only that column and filters on the
        // non-LOB primary keys; a table with two LOB columns gets two elements, and one without
        // LOB columns gets none.
        final NameAdjuster adjuster = new NameAdjuster();

        // Large Object項目ごとにSELECTを生成します．
        for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
            final TableField field = (TableField) listCol.get(indexCol);

            // LOB系の項目を取得します．
            boolean isLargeObject = false;
            if (field.getTypeName().equals("InputStream"))
                isLargeObject = true;
            // LOB系の項目を取得します．
            if (field.getTypeName().equals("Reader"))
                isLargeObject = true;

            if (isLargeObject == false) {
                // 不要な項目です．
                continue;
            }

            final Element eleQuery = document.createElement("query-iterator");
            // The element is attached to the root before its SQL is built, so it is kept even when
            // no key column is found. In that case it has no parameters element and its SQL has no
            // WHERE clause.
            eleRoot.appendChild(eleQuery);

            eleQuery.setAttribute("name", CLASS_PREFIX
                    + this.getBaseClassName(table) + "Column"
                    + adjuster.toTitleCase(field.getName()));
            eleQuery.setAttribute("single", "false");

            final Element query = document.createElement("query");

            final StringBuffer sql = new StringBuffer();
            // select を生成します．
            {
                sql.append("SELECT ");
                sql.append(field.getName());
            }

            sql.append("\n");
            sql.append(" FROM " + "\"" + table.getName() + "\"");

            // parameters を生成します．
            final Element parameters = document.createElement("parameters");
            {
                boolean isFirstPrimaryKey = true;
                for (int indexPrimaryKey = 0; indexPrimaryKey < listCol
                        .size(); indexPrimaryKey++) {
                    // WHERE句にはLarge Object系以外のプライマリキーを使用します．
                    final TableField fieldPrimaryKey = (TableField) listCol
                            .get(indexPrimaryKey);

                    // LOB系の項目を無視します．
                    if (fieldPrimaryKey.getTypeName().equals("InputStream"))
                        continue;
                    // LOB系の項目を無視します．
                    if (fieldPrimaryKey.getTypeName().equals("Reader"))
                        continue;

                    // The key test comes after the LOB tests, so a LOB-typed primary key is never
                    // used as a condition.
                    if (fieldPrimaryKey.isPrimaryKey() == false) {
                        continue;
                    }

                    if (isFirstPrimaryKey) {
                        isFirstPrimaryKey = false;
                        sql.append("\n");
                        sql.append(" WHERE ");
                        eleQuery.appendChild(parameters);
                    } else {
                        sql.append("\n");
                        sql.append("   AND ");
                    }

                    sql.append(fieldPrimaryKey.getName()
                            + " = #"
                            + adjuster.toValueName(fieldPrimaryKey.getName()));

                    final Element parameter = document
                            .createElement("parameter");
                    parameter.setAttribute("name", adjuster
                            .toValueName(fieldPrimaryKey.getName()));
                    parameter.setAttribute("type", fieldPrimaryKey
                            .getTypeFullName());
                    parameters.appendChild(parameter);
                }
            }

            // CDATASectionを生成します．
            final CDATASection cdata = document
                    .createCDATASection(sql.toString());
            query.appendChild(cdata);
            // Each iteration builds a separate eleQuery, query and parameters element, so the
            // queries for different LOB columns share no nodes.
            eleQuery.appendChild(query);
        }
    }

    /**
     * すべてのSELECT情報を生成して指定のエレメントに追加します.
     *
     * @param metadata
     *            メタデータ
     * @param table
     *            対象表
     * @param document
     *            XMLドキュメント
     * @param eleRoot
     *            根エレメント
     * @throws SQLException
     *             SQL例外
     */
    public final void generateSelectAll(
            final GatewayCollector collector,
            final BlancoDbMetadata metadata, final Table table,
            final ArrayList listCol, final Document document,
            final Element eleRoot) throws SQLException {
        // Old-style listing: selects every column, LOBs included, with no WHERE clause and no
        // parameters, ordered by the primary key columns in list order. A table without a primary
        // key gets no ORDER BY.
        final NameAdjuster adjuster = new NameAdjuster();

        final Element eleQuery = document.createElement("query-iterator");
        // The element is attached before the column check. The early return below happens only for
        // an empty column list.
        eleRoot.appendChild(eleQuery);

        eleQuery.setAttribute("name", CLASS_PREFIX
                + this.getBaseClassName(table) + "SelectAll");
        eleQuery.setAttribute("single", "false");

        final Element query = document.createElement("query");

        final StringBuffer sql = new StringBuffer();

        // select を生成します．すべての列を対象とします．
        {
            sql.append("SELECT ");
            boolean isFirstColumn = true;
            for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
                final TableField field = (TableField) listCol.get(indexCol);

                if (isFirstColumn) {
                    isFirstColumn = false;
                } else {
                    sql.append(", ");
                }
                sql.append(field.getName());
            }

            if (isFirstColumn) {
                // カラムが含まれていなければ何も処理しない．
                return;
            }
        }

        sql.append("\n");
        sql.append("  FROM " + "\"" + table.getName() + "\"");

        {
            // プライマリキーによる ORDER BY句を追加します．
            boolean isFirstPrimaryKey = true;
            for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
                final TableField field = (TableField) listCol.get(indexCol);

                if (field.isPrimaryKey()) {
                    if (isFirstPrimaryKey) {
                        isFirstPrimaryKey = false;
                        sql.append("\n");
                        sql.append(" ORDER BY ");
                    } else {
                        // Key columns are joined with commas on one line, so keys A and B give
                        // ORDER BY A, B.
                        sql.append(", ");
                    }
                    sql.append(field.getName());
                }
            }
        }

        // CDATASectionを生成します．
        final CDATASection cdata = document.createCDATASection(sql.toString());
        query.appendChild(cdata);
        eleQuery.appendChild(query);
    }

    /**
     * INSERTのSQL情報を生成して指定のエレメントに追加します.
     *
     * @param metadata
     *            メタデータ
     * @param table
     *            対象表
     * @param document
     *            XMLドキュメント
     * @param eleRoot
     *            根エレメント
     * @param isIgnoreNullable
     *            null許容列を無視するかどうか
     * @throws SQLException
     *             SQL例外
     */
    public final void generateInsert(
            final GatewayCollector collector,
            final BlancoDbMetadata metadata, final Table table,
            final ArrayList listCol, final Document document,
            final Element eleRoot,
            final boolean isIgnoreNullable) throws SQLException {

        // Builds an INSERT over every column, or in NoNulls mode over the columns whose
        // getNullable() is not 1. The column list and the VALUES list walk listCol with the same
        // skip rule, so the n-th column always lines up with the n-th placeholder and parameter.
        final NameAdjuster adjuster = new NameAdjuster();

        final Element eleQuery = document.createElement("query-invoker");
        eleQuery.setAttribute("name", CLASS_PREFIX
                + this.getBaseClassName(table) + "Insert"
                + (isIgnoreNullable ? "NoNulls" : ""));
        eleQuery.setAttribute("single", "true");
        final Element parameters = document.createElement("parameters");
        // parameters and query are attached to eleQuery up front. eleQuery itself reaches the root
        // only at the very end, and only on the condition checked there.
        eleQuery.appendChild(parameters);
        final Element query = document.createElement("query");
        eleQuery.appendChild(query);
        final StringBuffer sql = new StringBuffer();

        // LOB columns are not filtered here, so they take part in the INSERT like any other
        // column.
        sql.append("INSERT");
        sql.append("\n");
        sql.append("  INTO " + "\"" + table.getName() + "\"");
        sql.append("\n");
        sql.append("       (");

        boolean isNullableColumnExist = false;

        boolean isFirstColumn = true;
        for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
            final TableField field = (TableField) listCol.get(indexCol);

            // isNullableColumnExist records whether NoNulls mode left out at least one column.
            if (isIgnoreNullable == true && field.getNullable() == 1) {
                isNullableColumnExist = true;
                continue;
            }

            if (isFirstColumn) {
                isFirstColumn = false;
            } else {
                sql.append(", ");
            }
            sql.append(field.getName());
        }
        // If no columns are left, which happens when every column is nullable in NoNulls mode, no
        // element is produced.
        if (isFirstColumn) {
            // カラムが含まれていなければ何も処理しない．
            return;
        }
        sql.append(")");
        sql.append("\n");
        sql.append("VALUES");
        sql.append("\n");
        sql.append("       (");

        isFirstColumn = true;
        for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
            final TableField field = (TableField) listCol.get(indexCol);

            if (isIgnoreNullable == true && field.getNullable() == 1) {
                // NULLABLE項目は無視します．
                continue;
            }

            if (isFirstColumn) {
                isFirstColumn = false;
            } else {
                sql.append(", ");
            }
            sql.append("#" + adjuster.toValueName(field.getName()));
            final Element parameter = document.createElement("parameter");
            parameter
                    .setAttribute("name", adjuster.toValueName(field.getName()));
            parameter.setAttribute("type", field.getTypeFullName());
            parameters.appendChild(parameter);
        }
        sql.append(")");
        // CDATASectionを生成します．
        final CDATASection cdata = document.createCDATASection(sql.toString());
        query.appendChild(cdata);

        // The plain INSERT is always attached. The NoNulls one is attached only when it left out a
        // column, because otherwise its SQL would match the plain INSERT; columns ID (not
        // nullable) and MEMO (nullable 1) give InsertNoNulls with INTO "T" (ID) VALUES (#...).
        if (isIgnoreNullable == false || isNullableColumnExist) {
            eleRoot.appendChild(eleQuery);
        }
    }

    /**
     * UPDATEのSQL情報を生成して指定のエレメントに追加します.
     *
     * @param metadata
     *            メタデータ
     * @param table
     *            対象表
     * @param document
     *            XMLドキュメント
     * @param eleRoot
     *            根エレメント
     * @throws SQLException
     *             SQL例外
     */
    public final void generateUpdate(
            final GatewayCollector collector,
            final BlancoDbMetadata metadata, final Table table,
            final ArrayList listCol, final Document document,
            final Element eleRoot) throws SQLException {

        // Builds an UPDATE whose SET clause lists every non-key column, LOBs included, and whose
        // WHERE clause lists every key column. Both loops add to the same parameters element, SET
        // parameters first, which matches the order of the placeholders in the SQL.
        final NameAdjuster adjuster = new NameAdjuster();

        final Element eleQuery = document.createElement("query-invoker");
        eleQuery.setAttribute("name", CLASS_PREFIX
                + this.getBaseClassName(table) + "Update");
        eleQuery.setAttribute("single", "true");
        final Element parameters = document.createElement("parameters");
        eleQuery.appendChild(parameters);
        final Element query = document.createElement("query");
        eleQuery.appendChild(query);
        final StringBuffer sql = new StringBuffer();

        // The table name is quoted, while the column names below are not, as in the other
        // generators.
        sql.append("UPDATE " + "\"" + table.getName() + "\"");
        sql.append("\n");
        sql.append("   SET ");

        // UPDATE対象項目が存在しない場合に対応します．
        boolean isColumnProcessed = false;
        {

            boolean isFirstColumn = true;
            for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
                final TableField field = (TableField) listCol.get(indexCol);

                // Key columns are kept out of SET and used only in the WHERE clause.
                if (field.isPrimaryKey()) {
                    // プライマリキーはSET句から除外します．
                    continue;
                }

                if (isFirstColumn) {
                    isFirstColumn = false;
                } else {
                    sql.append(", ");
                }
                sql.append(field.getName() + " = #"
                        + adjuster.toValueName(field.getName()));

                final Element parameter = document.createElement("parameter");
                parameter
                        .setAttribute("name", adjuster.toValueName(field
                                .getName()));
                parameter.setAttribute("type", field.getTypeFullName());
                parameters.appendChild(parameter);
                isColumnProcessed = true;
            }
        }
        // A table made only of key columns has nothing to SET, so it gets no Update element.
        if (isColumnProcessed == false) {
            // SQLが生成できなかった場合は何もしない．
            return;
        }

        {
            // UPDATEコマンドの条件に利用。
            sql.append("\n");
            sql.append(" WHERE ");

            boolean isFirstColumn = true;
            for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
                final TableField field = (TableField) listCol.get(indexCol);

                if (field.isPrimaryKey() == false) {
                    // WHERE句にはプライマリキーのみを使用します．
                    continue;
                }

                if (isFirstColumn) {
                    isFirstColumn = false;
                } else {
                    sql.append("\n");
                    sql.append("   AND ");
                }
                // Key placeholders and parameter names are the literal prefix where followed by
                // the raw column name, without toValueName. Key ID gives ID = #whereID and a
                // parameter named whereID; every other generator uses toValueName.
                sql.append(field.getName() + " = #" + "where"
                        + field.getName());
                final Element parameter = document.createElement("parameter");
                parameter.setAttribute("name", "where" + field.getName());
                parameter.setAttribute("type", field.getTypeFullName());
                parameters.appendChild(parameter);
            }
            // A table without a primary key gets no Update element. The SET parameters already
            // added are dropped together with eleQuery.
            if (isFirstColumn) {
                // キーが含まれていなければ何もしない．
                return;
            }
        }

        // CDATASectionを生成します．
        final CDATASection cdata = document.createCDATASection(sql.toString());
        query.appendChild(cdata);

        eleRoot.appendChild(eleQuery);
    }

    /**
     * DELETEのSQL情報を生成して指定のエレメントに追加します.
     *
     * @param metadata
     *            メタデータ
     * @param table
     *            対象表
     * @param document
     *            XMLドキュメント
     * @param eleRoot
     *            根エレメント
     * @param isStrictDelete
     *            厳格モードの有効化を設定するかどうか
     * @throws SQLException
     *             SQL例外
     */
    public final void generateDelete(
            final GatewayCollector collector,
            final BlancoDbMetadata metadata, final Table table,
            final ArrayList listCol, final Document document,
            final Element eleRoot,
            final boolean isStrictDelete) throws SQLException {

        // Builds a DELETE filtered on the primary keys, or in strict mode on every column. Unlike
        // the SELECT generators, it skips no LOB column.
        final NameAdjuster adjuster = new NameAdjuster();

        final Element eleQuery = document.createElement("query-invoker");
        eleQuery.setAttribute("name", CLASS_PREFIX
                + this.getBaseClassName(table) + "Delete"
                + (isStrictDelete ? "Strict" : ""));
        eleQuery.setAttribute("single", "true");
        final Element parameters = document.createElement("parameters");
        eleQuery.appendChild(parameters);
        final Element query = document.createElement("query");
        eleQuery.appendChild(query);
        final StringBuffer sql = new StringBuffer();

        // WHERE is written before any condition is known; the early return below discards the SQL
        // when no condition follows.
        sql.append("DELETE FROM " + "\"" + table.getName() + "\"");
        sql.append("\n");
        sql.append(" WHERE ");

        boolean isFirstColumn = true;
        for (int indexCol = 0; indexCol < listCol.size(); indexCol++) {
            final TableField field = (TableField) listCol.get(indexCol);

            // Columns ID (key) and NAME give WHERE ID = #... normally, and WHERE ID = ... AND NAME
            // = ... in strict mode.
            if (field.isPrimaryKey() == false && isStrictDelete == false) {
                // プライマリキーまたは厳格モードを処理します．
                continue;
            }

            if (isFirstColumn) {
                isFirstColumn = false;
            } else {
                sql.append("\n");
                sql.append("   AND ");
            }

            sql.append(field.getName() + " = #"
                    + adjuster.toValueName(field.getName()));

            final Element parameter = document.createElement("parameter");
            parameter.setAttribute("name", adjuster.toValueName(field
                    .getName()));
            parameter.setAttribute("type", field.getTypeFullName());
            parameters.appendChild(parameter);
        }
        // No DELETE without a WHERE condition is ever emitted. A keyless table in non-strict mode,
        // or an empty column list, produces no Delete element.
        if (isFirstColumn) {
            // 条件が含まれていなければ何もしない．
            return;
        }

        // CDATASectionを生成します．
        final CDATASection cdata = document.createCDATASection(sql.toString());
        query.appendChild(cdata);

        // As with the other invokers, the element joins the root only once its SQL and parameters
        // are complete.
        eleRoot.appendChild(eleQuery);
    }
}
