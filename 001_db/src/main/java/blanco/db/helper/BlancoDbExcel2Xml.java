/*
 * Converts each .xls workbook in a folder, in name order, into one XML file. Its blanco-db root
 * holds one query-iterator or query-invoker element per sheet, with name and flag attributes, an
 * optional parameters element and the SQL as CDATA. BlancoDbDefaultGenerator reads this same
 * layout. Progress is reported per workbook and can stop the run between files.
 */
package blanco.db.helper;

import blanco.db.exception.BlancoDbException;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * SQL定義ファイル (Excel .xls) から、SQL定義XMLを生成するクラスです.
 *
 * 1シートに1クエリです. A列のラベル (name, kind, single, scroll, updatable, SQL) の行のB列が値で、
 * ラベル "parameter name" の行より下は1行に1パラメータ (A列: 名前、B列: Javaの型の完全名) です.
 */
public abstract class BlancoDbExcel2Xml implements IBlancoDbProgress {
    /**
     * SQL定義ファイルを読み込むディレクトリです.
     */
    private final File _sqlDirectory;

    /**
     * SQL定義XMLを出力するディレクトリです.
     */
    private final File _outputDirectory;

    /**
     * セルの内容を文字列で取得するフォーマッタです.
     */
    private final DataFormatter _formatter = new DataFormatter();

    /**
     * SQL定義ファイルからSQL定義XMLを生成するクラスのインスタンスを作成します.
     *
     * @param sqlDirectory
     *            SQL定義ファイル (.xls) のあるディレクトリ
     * @param outputDirectory
     *            SQL定義XMLの出力先ディレクトリ
     */
    public BlancoDbExcel2Xml(final File sqlDirectory, final File outputDirectory) {
        // Both folders are fixed per instance; processAllFiles reads .xls files from the first and
        // writes .xml files into the second.
        this._sqlDirectory = sqlDirectory;
        this._outputDirectory = outputDirectory;
    }

    /**
     * ディレクトリ内のすべてのSQL定義ファイルを、ファイル名の順にSQL定義XMLへ変換します.
     *
     * @throws IOException
     *             入出力例外
     * @throws BlancoDbException
     *             種別が不明なシートがあった場合
     * @throws ParserConfigurationException
     *             XMLドキュメントが作成できない場合
     */
    public void processAllFiles() throws IOException, BlancoDbException, ParserConfigurationException {
        // The .xls filter is case-sensitive, and the sort makes processing and progress numbers
        // follow file-name order.
        final File[] files = this._sqlDirectory.listFiles((dir, name) -> name.endsWith(".xls"));
        Arrays.sort(files);

        // One builder is reused, and every workbook gets its own new document.
        final DocumentBuilder documentBuilder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        for (int index = 0; index < files.length; index++) {
            final File file = files[index];
            // false が返されたら以降のファイルは処理しません．
            if (!this.progress(index + 1, files.length, file.getName())) {
                break;
            }

            final Document document = documentBuilder.newDocument();
            final Element eleRoot = document.createElement("blanco-db");
            document.appendChild(eleRoot);

            // Both the stream and the workbook are closed even when a sheet throws; HSSFWorkbook
            // reads the binary .xls format only.
            try (InputStream inStream = new FileInputStream(file);
                    HSSFWorkbook workbook = new HSSFWorkbook(inStream)) {
                for (int indexSheet = 0; indexSheet < workbook.getNumberOfSheets(); indexSheet++) {
                    // processSheet skips sheets without a name, so a workbook may mix query sheets
                    // with other sheets.
                    this.processSheet(file, workbook.getSheetAt(indexSheet), document, eleRoot);
                }
            }

            // XMLドキュメントを <ファイル名から .xls を除いたもの>.xml へ保存します．
            final String name = file.getName();
            // Cutting the last four characters removes the .xls suffix the filter guaranteed, e.g.
            // users.xls becomes users.xml. A workbook without query sheets still gets a file
            // holding an empty root.
            try (OutputStream outStream = new BufferedOutputStream(new FileOutputStream(new File(
                    this._outputDirectory, name.substring(0, name.length() - 4) + ".xml")))) {
                final Transformer transformer = TransformerFactory.newInstance().newTransformer();
                transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
                transformer.setOutputProperty(OutputKeys.STANDALONE, "yes");
                transformer.setOutputProperty(OutputKeys.INDENT, "yes");
                // The indent-amount key, in the Apache XSLT namespace, sets two spaces per level
                // for transformers that support it.
                transformer.setOutputProperty(
                        "{http://xml.apache.org/xslt}indent-amount", "2");
                transformer.transform(new DOMSource(document), new StreamResult(outStream));
            } catch (final TransformerException ex) {
                // Transformer failures are rethrown as IOException to stay within the declared
                // exceptions.
                throw new IOException("XMLドキュメント保存時に変換例外が発生しました.", ex);
            }
        }
    }

    /**
     * 1シート分のクエリを読み込み、根エレメントに追加します. クエリ名のないシートは読み飛ばします.
     *
     * @throws BlancoDbException 種別が不明な場合
     */
    private void processSheet(final File file, final Sheet sheet,
            final Document document, final Element eleRoot) throws BlancoDbException {
        // A列のラベルからB列の値を引けるようにします．パラメータ見出しより下はパラメータです．
        final Map<String, String> values = new HashMap<String, String>();
        final Element parameters = document.createElement("parameters");
        // Iterating the sheet visits only the rows that exist in the file, from top to bottom.
        for (final Row row : sheet) {
            final String label = this.getText(row, 0);
            // The parameter name header row itself is stored as a label, which switches every
            // later row into parameter mode; rows with an empty A column are ignored there.
            if (values.containsKey("parameter name")) {
                if (label.length() > 0) {
                    final Element parameter = document.createElement("parameter");
                    parameter.setAttribute("name", label);
                    parameter.setAttribute("type", this.getText(row, 1));
                    parameters.appendChild(parameter);
                }
            } else {
                // Before the header, a repeated label overwrites the earlier value.
                values.put(label, this.getText(row, 1));
            }
        }

        // A missing or blank name skips the sheet without error.
        final String name = values.getOrDefault("name", "");
        if (name.length() == 0) {
            return;
        }

        final String kind = values.get("kind");
        // The match is case-sensitive, and a missing kind reaches the message as null.
        if (!"iterator".equals(kind) && !"invoker".equals(kind)) {
            throw new BlancoDbException("ファイル[" + file.getName() + "]のシート["
                    + sheet.getSheetName() + "]の種別[" + kind + "]は不明です。iterator または invoker を指定してください。");
        }
        // The tag becomes query-iterator or query-invoker, which are the names the generator
        // tests.
        final Element eleQuery = document.createElement("query-" + kind);
        eleQuery.setAttribute("name", name);
        // 真偽値は "true" (大文字小文字は問いません) のみが true で、空は false です．
        eleQuery.setAttribute("single", String.valueOf(Boolean.parseBoolean(values.get("single"))));
        if (kind.equals("iterator")) {
            // scroll and updatable are written only for iterators, since the generator reads them
            // only there.
            eleQuery.setAttribute("scroll", String.valueOf(Boolean.parseBoolean(values.get("scroll"))));
            eleQuery.setAttribute("updatable", String.valueOf(Boolean.parseBoolean(values.get("updatable"))));
        }
        // パラメータがある場合のみ parameters エレメントを追加します．
        if (parameters.hasChildNodes()) {
            eleQuery.appendChild(parameters);
        }

        final Element query = document.createElement("query");
        // CDATA keeps characters such as < and & in the SQL unescaped; CRLF line ends become LF,
        // and a missing SQL row gives an empty query element.
        query.appendChild(document.createCDATASection(values.getOrDefault("SQL", "").replace("\r\n", "\n")));
        eleQuery.appendChild(query);
        eleRoot.appendChild(eleQuery);
    }

    /**
     * セルの内容を前後の空白を除いた文字列で取得します. セルがなければ空文字列です.
     */
    private String getText(final Row row, final int column) {
        // The formatter returns the text as Excel would display it, so a numeric cell shows as 1
        // rather than 1.0, before trimming.
        return this._formatter.formatCellValue(row.getCell(column)).trim();
    }
}
