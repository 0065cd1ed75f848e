/*
 * Generates Java sources from SQL definition XML: process fills the shared storage, connects to
 * the database and walks each .xml file in name order, handing every element under the root to
 * processQuery. processQuery builds one query class per element; for query-iterator elements it
 * also asks the database for the result columns and writes a row class. After the loop the
 * exception classes thrown by the generated code are written, and the connection is rolled back
 * and closed in every case. Subclasses supply progress, which can stop the run between files.
 */
package blanco.db.helper;

import blanco.db.collector.BlancoDbDatabaseConnection;
import blanco.db.conf.BlancoDbDatabaseConnectionSettingDef;
import blanco.db.conf.BlancoDbSetting;
import blanco.db.definition.QueryInvoker;
import blanco.db.definition.QueryIterator;
import blanco.db.definition.TableField;
import blanco.db.exception.BlancoDbException;
import blanco.db.exception.IntegrityConstraintException;
import blanco.db.exception.NoRowFoundException;
import blanco.db.exception.NoRowModifiedException;
import blanco.db.exception.NotSingleRowException;
import blanco.db.exception.TooManyRowsFoundException;
import blanco.db.exception.TooManyRowsModifiedException;
import blanco.db.expander.query.GetQueryMethod;
import blanco.db.expander.query.PrepareStatementCursorMethod;
import blanco.db.expander.query.PrepareStatementMethod;
import blanco.db.expander.query.PrepareStatementQueryMethod;
import blanco.db.expander.query.QueryConstructor;
import blanco.db.expander.query.SetInputParameterMethod;
import blanco.db.expander.query.invoker.CloseMethod;
import blanco.db.expander.query.invoker.ExecuteSingleUpdateMethod;
import blanco.db.expander.query.invoker.ExecuteUpdateMethod;
import blanco.db.expander.query.iterator.ExecuteQueryMethod;
import blanco.db.expander.query.iterator.GetRowMethod;
import blanco.db.expander.query.iterator.GetSingleRowMethod;
import blanco.db.expander.query.iterator.NextMethod;
import blanco.db.expander.query.iterator.RowAccessMethod;
import blanco.db.generator.TypeFactory;
import blanco.db.properties.GenerationProperties;
import blanco.db.util.BlancoDbObjectStorage;
import blanco.db.util.BlancoDbQueryParserUtil;
import blanco.ig.expander.ClassExpander;
import blanco.ig.expander.NameAdjuster;
import blanco.ig.expander.Type;
import blanco.ig.expander.Value;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * SQL定義XML (中間XML) から R/Oマッピングの Java ソースコードを生成するクラスです.
 *
 * 基準パッケージの下に query (クエリクラス)、row (行クラス)、exception (実行時例外) を出力します.
 */
public abstract class BlancoDbDefaultGenerator implements IBlancoDbProgress {
    /**
     * 生成されるコードが利用する実行時例外です. 同名のクラスを基準パッケージの exception に出力します.
     */
    private static final Class<?>[] RUNTIME_EXCEPTIONS = {NotSingleRowException.class,
        IntegrityConstraintException.class, NoRowModifiedException.class, TooManyRowsModifiedException.class,
        NoRowFoundException.class, TooManyRowsFoundException.class};

    /**
     * フォルダ内のすべてのSQL定義XMLからソースコードを生成します.
     *
     * @param connDef データベース接続設定 (検索結果の列を調べるために接続します)
     * @param blancoSqlDirectory SQL定義XMLのフォルダ
     * @param basePackage 基準パッケージ
     * @param outputDirectory ソースコードの出力先フォルダ
     * @throws SQLException SQL例外
     * @throws BlancoDbException データベースに接続できない場合
     * @throws SAXException XMLの解析例外
     * @throws IOException 入出力例外
     * @throws ParserConfigurationException XMLパーサの設定例外
     */
    public void process(final BlancoDbDatabaseConnectionSettingDef connDef,
            final File blancoSqlDirectory, final String basePackage,
            final String outputDirectory) throws SQLException, BlancoDbException,
            SAXException, IOException, ParserConfigurationException {
        // エキスパンダの生成前に共有オブジェクトを設定します.
        final BlancoDbSetting setting = new BlancoDbSetting();
        // The expander constructors read this storage, so it has to be filled before processQuery
        // creates any of them; the type factory shares the same setting object.
        setting.setRootNameSpace(basePackage);
        final BlancoDbObjectStorage storage = BlancoDbObjectStorage.getInstance();
        storage.setSetting(setting);
        storage.setGenerationProperties(new GenerationProperties());
        storage.setTypeFactory(new TypeFactory(setting));

        // Only names ending in .xml are taken, case-sensitively, and sorting fixes the order of
        // processing and of the progress numbers.
        final File[] fileXml = blancoSqlDirectory.listFiles((dir, name) -> name.endsWith(".xml"));
        Arrays.sort(fileXml);

        final BlancoDbDatabaseConnection dbConnection = new BlancoDbDatabaseConnection();
        // The connection is needed before any query, since iterator result columns are read from
        // database metadata.
        if (dbConnection.connect(connDef) == false) {
            throw new BlancoDbException("データベース接続に失敗しました。処理中断します。");
        }
        try {
            for (int index = 0; index < fileXml.length; index++) {
                // Progress counts from 1; returning false skips the remaining files, but the
                // exception classes below are still written.
                if (!this.progress(index + 1, fileXml.length, fileXml[index].getName())) {
                    break;
                }
                final Document document = DocumentBuilderFactory.newInstance()
                        .newDocumentBuilder().parse(fileXml[index]);
                final NodeList nodeList = document.getDocumentElement().getChildNodes();
                // Child nodes also include whitespace text and comments, so only Element children
                // are treated as queries.
                for (int indexNode = 0; indexNode < nodeList.getLength(); indexNode++) {
                    final Node node = nodeList.item(indexNode);
                    if (node instanceof Element) {
                        this.processQuery(dbConnection.getConnection(), (Element) node,
                                basePackage, new File(outputDirectory));
                    }
                }
            }
            // Written once per run, after all query classes, into the exception package under the
            // base package.
            this.writeRuntimeExceptions(basePackage, new File(outputDirectory));
        } finally {
            // Runs even when parsing or generation throws, rolling back and then closing the
            // connection.
            dbConnection.getConnection().rollback();
            dbConnection.close();
        }
    }

    /**
     * クエリ 1つ (query-iterator または query-invoker) のクラスを生成します.
     */
    private void processQuery(final Connection connection, final Element eleQuery,
            final String basePackage, final File outputDirectory) throws SQLException, IOException {
        final String name = eleQuery.getAttribute("name");
        final String query = eleQuery.getElementsByTagName("query").item(0).getTextContent();
        // Only the exact value true counts; a missing attribute gives false, and the same holds
        // for scroll and updatable.
        final boolean isSingle = "true".equals(eleQuery.getAttribute("single"));

        final List<Value> parameterList = new ArrayList<Value>();
        // getElementsByTagName searches all descendants, so parameter elements nested in a
        // parameters element are found in document order.
        final NodeList parameters = eleQuery.getElementsByTagName("parameter");
        for (int index = 0; index < parameters.getLength(); index++) {
            final Element parameter = (Element) parameters.item(index);
            parameterList.add(new Value(new Type(parameter.getAttribute("type")),
                    parameter.getAttribute("name")));
        }

        final NameAdjuster adjuster = new NameAdjuster();
        // For example, base package sample and name FindUser give the class sample.query.FindUser.
        final Type type = new Type(basePackage + ".query." + name);
        final ClassExpander cls = new ClassExpander(type);
        // toFieldName gives _connection and _statement here; ResultSet below becomes _resultSet,
        // the name the generated next() uses.
        cls.addField(new Value(Connection.class, adjuster.toFieldName("Connection")));
        cls.addField(new Value(PreparedStatement.class, adjuster.toFieldName("Statement")));

        QueryIterator iterator = null;
        // Any tag other than query-iterator is handled as an invoker.
        if (eleQuery.getTagName().equals("query-iterator")) {
            // getResultFields prepares the query against the live database now, so an iterator
            // whose SQL the database cannot prepare stops the whole run with an SQLException.
            iterator = new QueryIterator(name, query, isSingle, parameterList,
                    "true".equals(eleQuery.getAttribute("scroll")),
                    "true".equals(eleQuery.getAttribute("updatable")),
                    this.getResultFields(connection, query));
            cls.addField(new Value(ResultSet.class, adjuster.toFieldName("ResultSet")));
            cls.getJavaDoc().addLine("検索型クエリ [" + name + "] のクラスです.");
        } else {
            cls.getJavaDoc().addLine("実行型クエリ [" + name + "] のクラスです.");
        }
        // An iterator also serves as the invoker, so SetInputParameterMethod gets the same
        // definition either way.
        final QueryInvoker invoker = iterator != null ? iterator
                : new QueryInvoker(name, query, isSingle, parameterList);

        cls.addMethod(new QueryConstructor(type));
        cls.addMethod(new GetQueryMethod(query));
        cls.addMethod(new PrepareStatementMethod());
        cls.addMethod(new PrepareStatementQueryMethod());
        // The cursor variant of prepareStatement is added only for scrollable or updatable
        // iterators.
        if (iterator != null && (iterator.isScroll() || iterator.isUpdatable())) {
            cls.addMethod(new PrepareStatementCursorMethod());
        }
        // Without parameters, no input-parameter setter is generated.
        if (parameterList.size() > 0) {
            cls.addMethod(new SetInputParameterMethod(invoker));
        }
        if (iterator != null) {
            cls.addMethod(new ExecuteQueryMethod());
            cls.addMethod(new NextMethod());
            cls.addMethod(new GetRowMethod(iterator));
            // getSingleRow exists only for single iterators, and it relies on the next() and
            // getRow() methods added just above.
            if (isSingle) {
                cls.addMethod(new GetSingleRowMethod(iterator));
            }
            // The row class is written before the query class that returns it.
            this.writeRowClass(iterator, basePackage, outputDirectory);
        } else {
            cls.addMethod(new ExecuteUpdateMethod(invoker));
            // A single invoker gets an additional single-row update method.
            if (isSingle) {
                cls.addMethod(new ExecuteSingleUpdateMethod(invoker));
            }
        }
        cls.addMethod(new CloseMethod());
        // Writes the query class to outputDirectory under its package folders.
        cls.expandTo(outputDirectory);
    }

    /**
     * 検索型クエリの結果の列をデータベースに問い合わせます.
     */
    private List<TableField> getResultFields(final Connection connection, final String query)
            throws SQLException {
        final List<TableField> fieldList = new ArrayList<TableField>();
        // #name parameters become ?, so SELECT id AS user_id FROM t WHERE id = #id becomes ...
        // WHERE id = ?, which the driver can prepare.
        final PreparedStatement statement = connection.prepareStatement(
                new BlancoDbQueryParserUtil(query).getNaturalSqlString());
        try {
            // Columns are numbered from 1, and the label (user_id in the example) is used rather
            // than the column name.
            final ResultSetMetaData metaData = statement.getMetaData();
            for (int index = 1; index <= metaData.getColumnCount(); index++) {
                fieldList.add(new TableField(metaData.getColumnLabel(index),
                        metaData.getColumnType(index), metaData.isNullable(index), false));
            }
        } finally {
            // Closed in finally so that a metadata failure does not leave the statement open.
            statement.close();
        }
        return fieldList;
    }

    /**
     * 検索結果の 1行を保持する行クラス (R/Oマッピング) を生成します.
     */
    private void writeRowClass(final QueryIterator iterator, final String basePackage,
            final File outputDirectory) throws IOException {
        final NameAdjuster adjuster = new NameAdjuster();
        // This is the same name GetSingleRowMethod returns, e.g. sample.row.FindUserRow.
        final ClassExpander cls = new ClassExpander(
                new Type(basePackage + ".row." + iterator.getName() + "Row"));
        cls.getJavaDoc().addLine("検索型クエリ [" + iterator.getName() + "] の行クラスです.");
        for (TableField field : iterator.getResultFieldList()) {
            // The field name and accessor names follow the same NameAdjuster rules as
            // RowAccessMethod, so column user_id gives field _userId, with setUserId and getUserId
            // referring to it.
            cls.addField(new Value(new Type(field.getTypeFullName()),
                    adjuster.toFieldName(field.getName())));
            cls.addMethod(new RowAccessMethod(field, true));
            cls.addMethod(new RowAccessMethod(field, false));
        }
        cls.expandTo(outputDirectory);
    }

    /**
     * 生成されるコードが利用する実行時例外のクラスを出力します.
     */
    private void writeRuntimeExceptions(final String basePackage, final File outputDirectory)
            throws IOException {
        // For base package sample the files go to <outputDirectory>/sample/exception, which is the
        // package TypeFactory.createRuntime points the generated code at.
        final File directory = new File(outputDirectory, basePackage.replace('.', '/') + "/exception");
        directory.mkdirs();
        for (int index = 0; index < RUNTIME_EXCEPTIONS.length; index++) {
            final String name = RUNTIME_EXCEPTIONS[index].getSimpleName();
            // Each source keeps the simple class name and its superclass's simple name, with a
            // (reason, sqlState, vendorCode) constructor that matches the throw statements
            // generated by GetSingleRowMethod.
            final String source = "package " + basePackage + ".exception;\n\n"
                    + "import java.sql.SQLException;\n\n"
                    + "public class " + name + " extends "
                    + RUNTIME_EXCEPTIONS[index].getSuperclass().getSimpleName() + " {\n"
                    + "    public " + name + "(String reason, String sqlState, int vendorCode) {\n"
                    + "        super(reason, sqlState, vendorCode);\n"
                    + "    }\n"
                    + "}\n";
            // Written as UTF-8, replacing any existing file with that name.
            Files.write(new File(directory, name + ".java").toPath(),
                    source.getBytes(StandardCharsets.UTF_8));
        }
    }
}
