/*
 * Tests the table-to-XML export job against a database schema that is rebuilt once per class. The
 * schema has three tables, each with a different key and nullability shape. `export` runs the job
 * with a progress callback that records every call and can ask the job to stop. It then returns
 * the sorted names of the files written. `queries` parses one written file into its query elements
 * by name, so the tests can check which queries each table shape yields, their SQL text and
 * parameter types, a renaming alias, early stopping and a failed connection.
 */
package blanco.db.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blanco.db.DbTestSupport;
import blanco.db.conf.BlancoDbDatabaseConnectionSettingDef;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class BlancoDbTableGateway2XmlTest {
    /**
     * The schema is dropped with CASCADE and recreated, so tables left by an earlier run cannot
     * change the result.
     */
    private static final String SCHEMA = "gateway2xml_test";

    /**
     * JUnit gives each test a fresh empty directory, so the listing in `export` sees only files
     * the job wrote.
     */
    @TempDir
    Path dir;

    /**
     * JUnit makes a new instance for each test method by default, so every test starts with an
     * empty record.
     */
    private final List<String> progress = new ArrayList<>();

    @BeforeAll
    static void createTables() throws Exception {
        // `item` has a primary key, a NOT NULL column, nullable columns and a bytea column.
        // `item_log` has no key and only nullable columns. In `item_tag` every column is part of
        // the key.
        DbTestSupport.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE", "CREATE SCHEMA " + SCHEMA,
                "CREATE TABLE " + SCHEMA + ".item (item_id int PRIMARY KEY, title varchar(40) NOT NULL,"
                        + " note varchar(200), data bytea)",
                "CREATE TABLE " + SCHEMA + ".item_log (note varchar(200), logged_at timestamp)",
                "CREATE TABLE " + SCHEMA + ".item_tag (item_id int, tag varchar(20), PRIMARY KEY (item_id, tag))");
    }

    /** Runs the job on the test schema; progress answers false from call number stopAt on. */
    private List<String> export(final String password, final int stopAt) throws Exception {
        final BlancoDbDatabaseConnectionSettingDef connDef = DbTestSupport.connDef();
        connDef.setSchema(SCHEMA);
        // The password is replaced per call, so passing a wrong one makes the connection fail.
        connDef.setJdbcPassword(password);
        new BlancoDbTableGateway2Xml() {
            public boolean progress(final int current, final int total, final String item) {
                progress.add(current + "/" + total + " " + item);
                // With stopAt 2, call 1 answers true and call 2 answers false, so the job stops
                // before writing the second table's file.
                return current < stopAt;
            }
        }.process(connDef, dir.toFile());
        // The stream from `Files.list` holds a directory handle and must be closed. Sorting
        // removes any dependence on file-system order.
        try (Stream<Path> files = Files.list(dir)) {
            return files.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
        }
    }

    /** The queries of one written file by name, in document order. */
    private Map<String, Element> queries(final String file) throws Exception {
        // The root's child nodes include whitespace text nodes, which the instanceof check skips.
        final NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(dir.resolve(file).toFile()).getDocumentElement().getChildNodes();
        // LinkedHashMap keeps document order for the order assertions. A repeated name would
        // replace the earlier entry.
        final Map<String, Element> result = new LinkedHashMap<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                final Element query = (Element) nodes.item(i);
                result.put(query.getAttribute("name"), query);
            }
        }
        return result;
    }

    @Test
    void writesOneFileOfQueriesPerTable() throws Exception {
        assertEquals(List.of("SimpleTableItem.xml", "SimpleTableItemLog.xml", "SimpleTableItemTag.xml"),
                export("blanco", 99));
        // Progress is reported once per table, with a 1-based position and the table count.
        assertEquals(List.of("1/3 item", "2/3 item_log", "3/3 item_tag"), progress);

        final Map<String, Element> item = queries("SimpleTableItem.xml");
        assertEquals(List.of("query-iterator SimpleItemSelect", "query-iterator SimpleItemColumnData",
                "query-invoker SimpleItemInsert", "query-invoker SimpleItemInsertNoNulls",
                "query-invoker SimpleItemUpdate", "query-invoker SimpleItemDelete"),
                item.values().stream().map(e -> e.getTagName() + " " + e.getAttribute("name"))
                        .collect(Collectors.toList()));
        // The key column becomes the camel-case parameter `#itemId`, and the bytea column is not
        // in the selected list.
        assertEquals("SELECT item_id, title, note\n  FROM \"item\"\n WHERE item_id = #itemId",
                item.get("SimpleItemSelect").getElementsByTagName("query").item(0).getTextContent());

        final Element update = item.get("SimpleItemUpdate");
        // Non-key columns are set, and the key is matched in WHERE through a parameter named
        // `where` plus the raw column name.
        assertEquals("UPDATE \"item\"\n   SET title = #title, note = #note, data = #data\n"
                + " WHERE item_id = #whereitem_id", update.getElementsByTagName("query").item(0).getTextContent());
        final List<String> parameters = new ArrayList<>();
        final NodeList nodes = update.getElementsByTagName("parameter");
        for (int i = 0; i < nodes.getLength(); i++) {
            final Element parameter = (Element) nodes.item(i);
            parameters.add(parameter.getAttribute("name") + " " + parameter.getAttribute("type"));
        }
        // Expected types: int to `int`, varchar to `String`, bytea to `InputStream`.
        assertEquals(List.of("title java.lang.String", "note java.lang.String", "data java.io.InputStream",
                "whereitem_id int"), parameters);

        // No nullable column: no InsertNoNulls; every column a key: no Update.
        assertEquals(List.of("SimpleItemTagSelect", "SimpleItemTagInsert", "SimpleItemTagDelete"),
                new ArrayList<>(queries("SimpleTableItemTag.xml").keySet()));
        // No primary key: no Select, Update or Delete without a WHERE condition; every column nullable: no
        // InsertNoNulls without columns.
        assertEquals(List.of("SimpleItemLogInsert"), new ArrayList<>(queries("SimpleTableItemLog.xml").keySet()));
    }

    @Test
    void progressAnsweringFalseStopsTheJob() throws Exception {
        assertEquals(List.of("SimpleTableItem.xml"), export("blanco", 2));
        assertEquals(List.of("1/3 item", "2/3 item_log"), progress);
    }

    @Test
    void aliasFromTheNameMasterRenamesQueriesButNotFiles() throws Exception {
        // The file goes beside the temp directory, not in it, so the export listing does not
        // include it.
        final Path nameMaster = Files.writeString(dir.resolveSibling(dir.getFileName() + ".properties"),
                "item=Goods\n");
        // The property is cleared and the file deleted in the finally block, so no other test sees
        // the alias even if the export fails.
        System.setProperty("blancodb.namemaster", nameMaster.toString());
        try {
            assertEquals(List.of("SimpleTableItem.xml", "SimpleTableItemLog.xml", "SimpleTableItemTag.xml"),
                    export("blanco", 99));
        } finally {
            System.clearProperty("blancodb.namemaster");
            Files.delete(nameMaster);
        }
        // Only the query names take the alias; the file name still comes from the table name.
        assertEquals(List.of("SimpleGoodsSelect", "SimpleGoodsColumnData", "SimpleGoodsInsert",
                "SimpleGoodsInsertNoNulls", "SimpleGoodsUpdate", "SimpleGoodsDelete"),
                new ArrayList<>(queries("SimpleTableItem.xml").keySet()));
        // `item_tag` keeps `Item`, so the entry `item` matches the whole table name and not a
        // prefix.
        assertEquals("SimpleItemTagSelect", queries("SimpleTableItemTag.xml").keySet().iterator().next());
    }

    @Test
    void failedConnectionWritesNothing() throws Exception {
        // A failed connection yields no files and not a single progress call.
        assertEquals(List.of(), export("wrong password", 99));
        assertEquals(List.of(), progress);
    }
}
