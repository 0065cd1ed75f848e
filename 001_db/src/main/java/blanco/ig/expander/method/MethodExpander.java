/*
 * Renders one method of a generated class as source lines. expand first records the owning class,
 * then calls setupSignature and implement, where subclasses fill in the return type, arguments,
 * exceptions, JavaDoc and the ImplementData body. Only after that are the JavaDoc, signature, body
 * and closing brace written. Every type in the signature and body is passed to the owner through
 * addUsingType, so the owner can build its imports. getField reads the recorded owner, so it works
 * only from within expand or after it.
 */
package blanco.ig.expander.method;

import java.util.ArrayList;
import java.util.List;

import blanco.ig.expander.ClassExpander;
import blanco.ig.expander.NameAdjuster;
import blanco.ig.expander.Type;
import blanco.ig.expander.Value;
import blanco.ig.expander.implementor.ImplementData;

/**
 * 生成されるクラスのメソッド 1つを展開する基底クラスです.
 *
 * 展開時に setupSignature() で署名を、implement() で本体を定義します.
 */
public abstract class MethodExpander {
    /**
     * メソッド名です.
     */
    private final String _name;

    /**
     * 戻り値の型です. null の場合は void です.
     */
    private Type _returnType = null;

    /**
     * 引数です.
     */
    private final List<Value> _argumentList = new ArrayList<Value>();

    /**
     * 送出する例外です.
     */
    private final List<Type> _exceptionList = new ArrayList<Type>();

    /**
     * JavaDoc です.
     */
    private final JavaDoc _javaDoc = new JavaDoc();

    /**
     * 本体の実装内容です.
     */
    private final ImplementData _data = new ImplementData();

    /**
     * 名前の調整クラスです.
     */
    private final NameAdjuster _nameAdjuster = new NameAdjuster();

    /**
     * このメソッドを所有するクラスです. 展開時に設定されます.
     */
    private ClassExpander _owner = null;

    /**
     * メソッド名を指定して生成します.
     *
     * @param name メソッド名
     */
    public MethodExpander(final String name) {
        _name = name;
    }

    /**
     * メソッドの署名 (戻り値、引数、例外、JavaDoc) を定義します.
     */
    public abstract void setupSignature();

    /**
     * メソッドの本体を実装します.
     */
    public abstract void implement();

    public String getName() {
        return _name;
    }

    public void setReturnType(final Type type) {
        _returnType = type;
    }

    public void addArgument(final Value argument) {
        _argumentList.add(argument);
    }

    public void addException(final Class clazz) {
        addException(new Type(clazz));
    }

    public void addException(final Type type) {
        _exceptionList.add(type);
    }

    /**
     * 本体で利用する型を追加します (import 文の対象となります).
     *
     * @param type 型
     */
    public void addUsingType(final Type type) {
        _data.addType(type);
    }

    public JavaDoc getJavaDoc() {
        return _javaDoc;
    }

    public ImplementData getData() {
        return _data;
    }

    public NameAdjuster getNameAdjuster() {
        return _nameAdjuster;
    }

    /**
     * 所有するクラスのフィールドを取得します.
     *
     * @param name フィールドの元の名前 (例: Statement → _statement)
     * @return フィールド
     */
    public Value getField(final String name) {
        // _owner is still null until expand runs, so calling this earlier throws
        // NullPointerException. The name goes through toFieldName before the owner looks it up.
        return _owner.getField(_nameAdjuster.toFieldName(name));
    }

    /**
     * メソッドをソースコードの行として展開し、利用する型を所有クラスへ登録します.
     *
     * @param owner 所有するクラス
     * @param output 出力先
     */
    public void expand(final ClassExpander owner, final List<String> output) {
        // The owner is set before setupSignature and implement run, because subclass code in them
        // may call getField.
        _owner = owner;
        setupSignature();
        implement();

        _javaDoc.expand("    ", output);
        final StringBuffer signature = new StringBuffer("    public ");
        // Constructors get no return type. Any other method with no return type set is written as
        // void, for example "    public void close() {" when it has no arguments and no
        // exceptions.
        if (this instanceof Constructor == false) {
            final Type returnType = _returnType == null ? new Type(void.class) : _returnType;
            owner.addUsingType(returnType);
            signature.append(returnType.getName() + " ");
        }
        signature.append(_name + "(");
        for (int index = 0; index < _argumentList.size(); index++) {
            final Value argument = _argumentList.get(index);
            owner.addUsingType(argument.getType());
            // The first argument gets no separator and later ones get ", ". An int id and a String
            // name give "(int id, String name)".
            signature.append((index > 0 ? ", " : "") + argument.getType().getName() + " " + argument.getName());
        }
        signature.append(")");
        for (int index = 0; index < _exceptionList.size(); index++) {
            final Type exception = _exceptionList.get(index);
            owner.addUsingType(exception);
            // The first exception gets the prefix " throws " and the rest get ", ", giving ")
            // throws A, B". With an empty list, nothing follows ")".
            signature.append((index > 0 ? ", " : " throws ") + exception.getName());
        }
        output.add(signature.append(" {").toString());
        for (String line : _data.getLineList()) {
            // Body lines are indented relative to the body itself. Eight more spaces place them
            // inside the four-space method, and blank lines are kept empty so no trailing spaces
            // appear.
            output.add(line.length() == 0 ? line : "        " + line);
        }
        output.add("    }");
        // Body types are handed over only after implement has filled _data, so every type the body
        // declared is included.
        for (Type type : _data.getTypeList()) {
            owner.addUsingType(type);
        }
    }
}
