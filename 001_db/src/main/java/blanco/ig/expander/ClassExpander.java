/*
 * Collects the fields, methods and JavaDoc of one generated class, then writes its source. The
 * body is built first, collecting needed imports along the way, and only then are the package,
 * imports, class header and body joined. expandTo places the result in the folder for its package.
 */
package blanco.ig.expander;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import blanco.ig.expander.method.JavaDoc;
import blanco.ig.expander.method.MethodExpander;

/**
 * 生成されるクラス 1つ (.java ファイル 1つ) を展開します.
 *
 * フィールドとメソッドを集め、利用する型から import 文を作り、ソースコードを出力します.
 */
public class ClassExpander {
    /**
     * クラスの型です.
     */
    private final Type _type;

    /**
     * クラスの JavaDoc です.
     */
    private final JavaDoc _javaDoc = new JavaDoc();

    /**
     * フィールドです.
     */
    private final List<Value> _fieldList = new ArrayList<Value>();

    /**
     * メソッドです.
     */
    private final List<MethodExpander> _methodList = new ArrayList<MethodExpander>();

    /**
     * import する型の完全修飾名です.
     */
    private final TreeSet<String> _importSet = new TreeSet<String>();

    /**
     * クラスの型を指定して生成します.
     *
     * @param type クラスの型
     */
    public ClassExpander(final Type type) {
        _type = type;
    }

    public JavaDoc getJavaDoc() {
        return _javaDoc;
    }

    public void addField(final Value field) {
        _fieldList.add(field);
    }

    /**
     * フィールドを名前で探します.
     *
     * @param name フィールド名
     * @return フィールド. 見つからない場合は null
     */
    public Value getField(final String name) {
        // Scans in insertion order, so with duplicate names the first field added wins.
        for (Value field : _fieldList) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    public void addMethod(final MethodExpander method) {
        _methodList.add(method);
    }

    /**
     * 利用する型を登録します. 必要な型のみ import 文となります.
     *
     * @param type 型
     */
    public void addUsingType(final Type type) {
        // Skips types that need no import and types in the class's own package; the TreeSet drops
        // duplicates and keeps imports sorted.
        if (type.isImportNeeded() && !type.getPackageName().equals(_type.getPackageName())) {
            _importSet.add(type.getFullName());
        }
    }

    /**
     * クラスのソースコードを展開します.
     *
     * @return ソースコード
     */
    public String expand() {
        // The body is built before the header because field expansion, and any addUsingType call
        // during method expansion, fills the import set that the header prints.
        final List<String> body = new ArrayList<String>();
        for (Value field : _fieldList) {
            addUsingType(field.getType());
            body.add("    private " + field.getType().getName() + " " + field.getName() + ";");
        }
        for (MethodExpander method : _methodList) {
            body.add("");
            method.expand(this, body);
        }

        final StringBuffer source = new StringBuffer();
        source.append("package " + _type.getPackageName() + ";\n\n");
        for (String name : _importSet) {
            source.append("import " + name + ";\n");
        }
        final List<String> head = new ArrayList<String>();
        // The class JavaDoc is expanded with no indent, right above the class line.
        _javaDoc.expand("", head);
        head.add("public class " + _type.getName() + " {");
        // A blank line separates the imports from the class JavaDoc only when some import exists.
        source.append(_importSet.isEmpty() ? "" : "\n");
        for (String line : head) {
            source.append(line + "\n");
        }
        for (String line : body) {
            source.append(line + "\n");
        }
        return source.append("}\n").toString();
    }

    /**
     * クラスのソースコードをパッケージのフォルダへ書き出します.
     *
     * @param sourceDirectory ソースフォルダ
     * @throws IOException 入出力例外
     */
    public void expandTo(final File sourceDirectory) throws IOException {
        // Dots become folders, so type sample.query.FindUser is written to
        // <sourceDirectory>/sample/query/FindUser.java as UTF-8, replacing any existing file.
        final File directory = new File(sourceDirectory, _type.getPackageName().replace('.', '/'));
        directory.mkdirs();
        Files.write(new File(directory, _type.getName() + ".java").toPath(),
                expand().getBytes(StandardCharsets.UTF_8));
    }
}
