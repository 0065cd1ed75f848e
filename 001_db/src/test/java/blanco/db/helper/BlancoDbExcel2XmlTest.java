/*
 * Tests BlancoDbExcel2Xml by filling copies of the real template workbook, then converting them.
 * fill writes the values beside the labels in column 0 and adds name and type pairs below the
 * "parameter name" row. run converts the sql folder into out, and read parses one XML result. The
 * tests check attributes and defaults, parameter order, skipping of blank sheets, stopping on a
 * false progress answer, and the message for an unknown query kind.
 */
package blanco.db.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blanco.db.exception.BlancoDbException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * BlancoDbExcel2Xml のテストです. 実際のテンプレートの複製に記入して変換します.
 */
class BlancoDbExcel2XmlTest {
    /** 値を記入するラベルの順です. */
    private static final String[] LABELS = { "name", "kind", "single", "scroll", "updatable", "SQL" };

    @TempDir
    File _dir;

    /** テンプレートの複製の各シートに LABELS の順の値とパラメータ (名前, 型...) を記入し sql に保存します. */
    private void fill(final String fileName, final String[]... sheets) throws Exception {
        final File sqlDir = new File(this._dir, "sql");
        sqlDir.mkdirs();
        // The template path is relative to the working directory, so the tests need the 002_dbee
        // module to sit beside this module.
        try (InputStream in = new FileInputStream("../002_dbee/meta/sql/template/blancoDbTemplate.xls");
                HSSFWorkbook workbook = new HSSFWorkbook(in)) {
            // All copies are made from sheet 0 before anything is filled, so each of the n value
            // arrays starts from an unfilled template sheet.
            for (int index = 1; index < sheets.length; index++) {
                workbook.cloneSheet(0);
            }
            for (int index = 0; index < sheets.length; index++) {
                final Sheet sheet = workbook.getSheetAt(index);
                final String[] values = sheets[index];
                int parameterRow = -1;
                for (final Row row : sheet) {
                    // The value at each LABELS index goes to column 1 of the row whose label
                    // matches, so the template labels must match these strings exactly. A missing
                    // label cell formats as an empty string and matches nothing.
                    final String label = new DataFormatter().formatCellValue(row.getCell(0));
                    for (int indexLabel = 0; indexLabel < LABELS.length; indexLabel++) {
                        if (LABELS[indexLabel].equals(label)) {
                            CellUtil.getCell(row, 1).setCellValue(values[indexLabel]);
                        }
                    }
                    // The last "parameter name" header row is remembered, and parameters are
                    // written in the rows that follow it.
                    if (label.equals("parameter name")) {
                        parameterRow = row.getRowNum();
                    }
                }
                // Values after the six labelled ones come in name and type pairs. {"b",
                // "java.lang.String", "a", "java.math.BigDecimal"} fills the two rows right under
                // the header.
                for (int indexValue = LABELS.length; indexValue < values.length; indexValue += 2) {
                    final Row row = CellUtil.getRow(++parameterRow, sheet);
                    CellUtil.getCell(row, 0).setCellValue(values[indexValue]);
                    CellUtil.getCell(row, 1).setCellValue(values[indexValue + 1]);
                }
            }
            try (OutputStream out = new FileOutputStream(new File(sqlDir, fileName))) {
                workbook.write(out);
            }
        }
    }

    /** sql フォルダを out フォルダへ変換します. stopAt 番目のファイルで進捗に false を返します. */
    private void run(final int stopAt) throws Exception {
        new File(this._dir, "out").mkdirs();
        new BlancoDbExcel2Xml(new File(this._dir, "sql"), new File(this._dir, "out")) {
            public boolean progress(final int current, final int total, final String item) {
                // Progress answers false only when the count equals stopAt. run(0) lets every file
                // through, and run(2) stops at the second file.
                return current != stopAt;
            }
        }.processAllFiles();
    }

    /** 出力XMLの根エレメントです. */
    private Element read(final String fileName) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(this._dir, "out/" + fileName)).getDocumentElement();
    }

    @Test
    void convertsFilledTemplate() throws Exception {
        fill("order.xls",
                new String[] { "OrderSelect", "iterator", "true", "", "false",
                        "SELECT id, name\n  FROM \"order\"\n WHERE id = #id", "id", "int" },
                new String[] { "OrderDelete", "invoker", "", "", "", "DELETE FROM \"order\"" });
        // All files are converted, since no count equals 0.
        run(0);

        final Element root = read("order.xml");
        assertEquals("blanco-db", root.getTagName());
        final Element iterator = (Element) root.getElementsByTagName("query-iterator").item(0);
        assertEquals("OrderSelect", iterator.getAttribute("name"));
        // Empty scroll and updatable cells come out as "false", while the filled single keeps
        // "true".
        assertEquals("true false false", iterator.getAttribute("single") + " "
                + iterator.getAttribute("scroll") + " " + iterator.getAttribute("updatable"));
        final Element parameter = (Element) iterator.getElementsByTagName("parameter").item(0);
        assertEquals("id", parameter.getAttribute("name"));
        assertEquals("int", parameter.getAttribute("type"));
        assertEquals("SELECT id, name\n  FROM \"order\"\n WHERE id = #id",
                iterator.getElementsByTagName("query").item(0).getTextContent());

        final Element invoker = (Element) root.getElementsByTagName("query-invoker").item(0);
        assertEquals("OrderDelete", invoker.getAttribute("name"));
        // An empty single cell on an invoker becomes "false", but the invoker gets no scroll
        // attribute at all.
        assertEquals("false", invoker.getAttribute("single"));
        assertFalse(invoker.hasAttribute("scroll"));
        // A query without parameters gets no parameters element.
        assertEquals(0, invoker.getElementsByTagName("parameters").getLength());
        assertEquals("DELETE FROM \"order\"", invoker.getElementsByTagName("query").item(0).getTextContent());
    }

    @Test
    void rules() throws Exception {
        // 未記入のシートは (種別が空でも) 読み飛ばし、パラメータは記入した順です．
        fill("a.xls", new String[] { "", "", "", "", "", "" },
                new String[] { "Find", "iterator", "", "", "", "SELECT 1 WHERE #b = #a",
                        "b", "java.lang.String", "a", "java.math.BigDecimal" });
        fill("b.xls", new String[] { "Other", "invoker", "", "", "", "DELETE FROM t" });
        // 2番目のファイルで中断します．
        run(2);
        // The blank first sheet of a.xls is skipped, so the parameters come from the Find sheet,
        // in the order they were written.
        final NodeList parameters = read("a.xml").getElementsByTagName("parameter");
        assertEquals("b", ((Element) parameters.item(0)).getAttribute("name"));
        assertEquals("java.math.BigDecimal", ((Element) parameters.item(1)).getAttribute("type"));
        // The test relies on a.xls being the first file handled: its XML is written, while b.xls,
        // the second, is stopped before output.
        assertFalse(new File(this._dir, "out/b.xml").exists());

        // 未記入のテンプレートは問い合わせのない blanco-db になります．
        fill("b.xls", new String[] { "", "", "", "", "", "" });
        // b.xls was just overwritten with a blank sheet, and a.xls is converted again along with
        // it.
        run(0);
        // An unfilled template yields a root element with no children at all.
        assertFalse(read("b.xml").hasChildNodes());

        // 種別が不明なシートはファイル名とシート名とともに報告されます．
        fill("c.xls", new String[] { "Bad", "select", "", "", "", "SELECT 1" });
        // a.xls and b.xls are still in the folder, but the unknown kind "select" in c.xls makes
        // the run throw.
        final BlancoDbException ex = assertThrows(BlancoDbException.class, () -> run(0));
        assertTrue(ex.getMessage().contains("c.xls"), ex.getMessage());
        // The single sheet of c.xls keeps the name of the template's first sheet, and the message
        // includes that name.
        assertTrue(ex.getMessage().contains("SQL定義"), ex.getMessage());
    }
}
