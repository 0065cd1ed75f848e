/*
 * End-to-end tests of BlancoDbDefaultGenerator against a PostgreSQL schema that is created once
 * per class. One test builds XML definitions from the live table with BlancoDbTableGateway2Xml,
 * generates classes, and compiles them with javac together with a user program. It then loads the
 * result in a class loader and runs it on a real connection. Another test checks the parser and
 * the text of classes generated from hand-written XML. A third checks that a false progress answer
 * stops generation. Each test writes into its own temporary directory, while the item table is
 * shared.
 */
package blanco.db.helper;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blanco.db.DbTestSupport;
import blanco.db.conf.BlancoDbDatabaseConnectionSettingDef;
import blanco.db.util.BlancoDbQueryParserUtil;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BlancoDbDefaultGeneratorTest {
    private static final String SCHEMA = "generator_test";

    @TempDir
    Path dir;

    @BeforeAll
    static void createTable() throws Exception {
        // Dropping the schema with CASCADE first means each run of the class starts with an empty
        // item table, so the inserts of ids 1 and 2 below do not collide with rows left from an
        // earlier run.
        DbTestSupport.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE", "CREATE SCHEMA " + SCHEMA,
                "CREATE TABLE " + SCHEMA + ".item (item_id int PRIMARY KEY, title varchar(40) NOT NULL,"
                        + " note varchar(200))");
    }

    /** The test schema is put on the search path, as the unqualified table names of the SQL need. */
    private static BlancoDbDatabaseConnectionSettingDef connDef() {
        final BlancoDbDatabaseConnectionSettingDef connDef = DbTestSupport.connDef();
        final String url = connDef.getJdbcUrl();
        connDef.setJdbcUrl(url + (url.contains("?") ? "&" : "?") + "currentSchema=" + SCHEMA);
        connDef.setSchema(SCHEMA);
        return connDef;
    }

    /** Generates from the XML files of xml into dir/src; progress answers false from call stopAt on. */
    private Path generate(final Path xml, final int stopAt) throws Exception {
        final Path src = dir.resolve("src");
        // The anonymous subclass replaces progress so the test can cut the run short.
        // generate(xml, 1) must stop before A.java is written, and 99 is above any count these
        // small inputs reach.
        new BlancoDbDefaultGenerator() {
            public boolean progress(final int current, final int total, final String item) {
                return current < stopAt;
            }
        }.process(connDef(), xml.toFile(), "myapp.db", src.toString());
        return src;
    }

    /**
     * The program the generated classes must serve, and its expected log traced step by step.
     * Selecting id 1 gives "one/first". Updating id 2 and iterating gives " 2=TWO". Deleting id 1
     * a second time finds no row and gives " noRow". A single-row select of the deleted id gives "
     * notFound". Inserting id 2 again violates the primary key, which gives " duplicate 23505",
     * the standard SQLSTATE for a unique violation. The update takes title and note first and the
     * key last.
     */
    private static final String USER_PROGRAM = String.join("\n", "package use;",
            "import myapp.db.exception.*; import myapp.db.query.*; import myapp.db.row.*;",
            "public class UseItem { public static String run(java.sql.Connection c) throws Exception {",
            "  StringBuilder log = new StringBuilder();",
            "  SimpleItemInsert insert = new SimpleItemInsert(c);",
            "  insert.setInputParameter(1, \"one\", \"first\"); insert.executeSingleUpdate();",
            "  insert.setInputParameter(2, \"two\", null); insert.executeSingleUpdate();",
            "  SimpleItemSelect select = new SimpleItemSelect(c);",
            "  select.setInputParameter(1); select.executeQuery();",
            "  SimpleItemSelectRow row = select.getSingleRow(); log.append(row.getTitle() + \"/\" + row.getNote());",
            "  SimpleItemUpdate update = new SimpleItemUpdate(c);",
            "  update.setInputParameter(\"TWO\", \"second\", 2); update.executeSingleUpdate();",
            "  select.setInputParameter(2); select.executeQuery();",
            "  while (select.next()) { log.append(\" \" + select.getRow().getItemId() + \"=\" + select.getRow().getTitle()); }",
            "  SimpleItemDelete delete = new SimpleItemDelete(c);",
            "  delete.setInputParameter(1); delete.executeSingleUpdate();",
            "  try { delete.executeSingleUpdate(); } catch (NoRowModifiedException e) { log.append(\" noRow\"); }",
            "  select.setInputParameter(1); select.executeQuery();",
            "  try { select.getSingleRow(); } catch (NoRowFoundException e) { log.append(\" notFound\"); }",
            "  try { insert.setInputParameter(2, \"x\", null); insert.executeUpdate(); }",
            "  catch (IntegrityConstraintException e) { log.append(\" duplicate \" + e.getSQLState()); }",
            "  insert.close(); select.close(); update.close(); delete.close();",
            "  return log.toString(); } }");

    @Test
    void generatedSourceCompilesAndRunsAgainstTheDatabase() throws Exception {
        final Path xml = Files.createDirectories(dir.resolve("xml"));
        new BlancoDbTableGateway2Xml() {
            // Answering true lets every table of the schema be written as XML.
            public boolean progress(final int current, final int total, final String item) {
                return true;
            }
        }.process(connDef(), xml.toFile());
        // The generated sources go to dir/src, beside the user program written next, so one javac
        // run compiles both.
        final Path src = generate(xml, 99);
        Files.createDirectories(src.resolve("use"));
        Files.writeString(src.resolve("use/UseItem.java"), USER_PROGRAM);

        final Path classes = Files.createDirectories(dir.resolve("classes"));
        final List<String> args;
        try (Stream<Path> files = Files.walk(src)) {
            args = files.map(Path::toString).filter(p -> p.endsWith(".java")).collect(Collectors.toList());
        }
        // javac expects its options before the file names, and "-d" sends the class files to the
        // classes directory.
        args.addAll(0, List.of("-d", classes.toString()));
        // Null streams make javac use the standard streams, and a result of 0 means every file
        // compiled.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(new String[0])));

        final BlancoDbDatabaseConnectionSettingDef connDef = connDef();
        // The generated classes are not on the test classpath, so they are loaded from the
        // compiled directory and reached by reflection.
        try (URLClassLoader loader = new URLClassLoader(new java.net.URL[] {classes.toUri().toURL()});
                Connection conn = DriverManager.getConnection(connDef.getJdbcUrl(), connDef.getJdbcUser(),
                        connDef.getJdbcPassword())) {
            // run is static, so it is invoked with a null receiver.
            final Object log = loader.loadClass("use.UseItem").getMethod("run", Connection.class).invoke(null, conn);
            assertEquals("one/first 2=TWO noRow notFound duplicate 23505", log);
        }
    }

    @Test
    void queryParametersAndMethodsFollowTheDefinition() throws Exception {
        // 同じ名前の2回の出現、エスケープ済みの改行の直前の名前.
        final BlancoDbQueryParserUtil parser = new BlancoDbQueryParserUtil(
                "SELECT \\\"t\\\" FROM item WHERE item_id = #id\\n AND title = #title OR item_id = #id");
        // Each #name becomes "?", and the already escaped \" and \n text stays as it is. The name
        // before \n ends at the backslash, so "#id\n" yields "?\n".
        assertEquals("SELECT \\\"t\\\" FROM item WHERE item_id = ?\\n AND title = ? OR item_id = ?",
                parser.getNaturalSqlString());
        // id is at positions 1 and 3 because #title takes position 2.
        assertArrayEquals(new int[] {1, 3}, parser.getSqlParameters("id"));

        final Path xml = Files.createDirectories(dir.resolve("xml"));
        // Plain is a non-single iterator that uses id twice. Scroll is a single, scrollable
        // iterator with no parameters. Exec is a non-single invoker.
        Files.writeString(xml.resolve("defs.xml"), "<blanco-db>"
                + "<query-iterator name=\"Plain\" single=\"false\"><query><![CDATA[SELECT title AS \"t\"\n"
                + "  FROM item WHERE item_id = #id OR item_id = #id]]></query>"
                + "<parameters><parameter name=\"id\" type=\"int\"/></parameters></query-iterator>"
                + "<query-iterator name=\"Scroll\" single=\"true\" scroll=\"true\">"
                + "<query><![CDATA[SELECT note FROM item]]></query></query-iterator>"
                + "<query-invoker name=\"Exec\" single=\"false\"><query><![CDATA[DELETE FROM item]]></query>"
                + "</query-invoker></blanco-db>");
        final Path query = generate(xml, 99).resolve("myapp/db/query");
        final String plain = Files.readString(query.resolve("Plain.java"));
        final String scroll = Files.readString(query.resolve("Scroll.java"));
        final String exec = Files.readString(query.resolve("Exec.java"));

        // The CDATA newline and the quoted alias come out escaped inside the generated Java string
        // literal, and both #id become "?".
        assertTrue(plain.contains("return \"SELECT title AS \\\"t\\\"\\n  FROM item WHERE item_id = ? OR item_id = ?\";"));
        // A repeated parameter is bound once for each position, on consecutive body lines with the
        // eight-space method indent.
        assertTrue(plain.contains("_statement.setInt(1, id);\n        _statement.setInt(2, id);"));
        // A non-single iterator has no single-row getter, and a non-scrollable one has no result
        // set type argument.
        assertFalse(plain.contains("getSingleRow") || plain.contains("int resultSetType"));
        assertTrue(scroll.contains("getSingleRow()")
                && scroll.contains("_connection.prepareStatement(query, resultSetType, resultSetConcurrency)"));
        // A query with no parameters gets no setter for its input.
        assertFalse(scroll.contains("setInputParameter"));
        assertTrue(exec.contains("executeUpdate()"));
        assertFalse(exec.contains("executeSingleUpdate") || exec.contains("executeQuery"));
        // The column alias "t" becomes the getter getT in the row class.
        assertTrue(Files.readString(query.resolve("../row/PlainRow.java")).contains("public String getT()"));
    }

    @Test
    void progressFalseStopsBeforeTheFirstFile() throws Exception {
        final Path xml = Files.createDirectories(dir.resolve("xml"));
        Files.writeString(xml.resolve("a.xml"), "<blanco-db><query-invoker name=\"A\" single=\"false\">"
                + "<query><![CDATA[DELETE FROM item]]></query></query-invoker></blanco-db>");
        // With stopAt 1, nothing is generated at all.
        assertFalse(Files.exists(generate(xml, 1).resolve("myapp/db/query/A.java")));
    }
}
