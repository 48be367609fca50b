package org.xx.armory.commons;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 常用的系统功能封装方法。
 * <p>
 * 这里封装一些我们开发中的常用方法。最大的特色是统一代码
 * 的写法, 把一些常用代码模式, 转为固化和简洁的写法。.
 * <p>
 */
public final class SysUtils {

    //~ Static fields/initializers ---------------------------------------------------------------------------------------

    /**
     * 根据逗号分隔文本的{@code Pattern}实例。
     */
    private static final Pattern SPLIT_PATTERN = Pattern.compile(",", Pattern.LITERAL);

    /**
     * Characters replaced by "-" in uniqueHash. This covers the Base64 symbols "+" and "/" and the
     * "=" padding, so the result holds only letters, digits and "-".
     */
    private static final Pattern HASH_NORM_FILTER = Pattern.compile("[/*%=+-]");

    private static final String CLASS_PATH_PREFIX = "classpath://";

    /**
     * Matches "${NAME}" where NAME is letters, digits, "_", "." or "-". Group 1 is the bare name
     * passed to System.getenv, which looks it up exactly as written.
     */
    private static final Pattern ENV_VARIABLE_NAME = Pattern.compile("\\$\\{([a-z0-9_.-]+)}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Matches "{}" only when it is not preceded by "{". So "{{}" is left to format's later "{{" to
     * "{" step and comes out as a literal "{}".
     */
    private static final Pattern STRING_FORMAT_PLACEHOLDER = Pattern.compile("(?<!\\{)\\{}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    //~ Constructors -----------------------------------------------------------------------------------------------------

    /**
     * 构造工具方法类实例。
     */
    private SysUtils() {
        // Throwing here also blocks instantiation through reflection, not only through the private
        // modifier.
        throw new UnsupportedOperationException();
    }

    //~ Static methods ---------------------------------------------------------------------------------------------------

    /**
     * 连接字符串。
     * <p>
     * 把一个字符串的实例, 和一个字符串数组连接成一个新的字符串实例。如果任何参数为
     * {@code null}, 则看作空。
     * <p>
     * @param   first  基字段
     * @param   others 其它字符串
     * @return  所有字符串合并后的新字符串实例
     */
    public static String concat(String first, String... others) {
        // Reached when the varargs array itself is null, e.g. concat("a", (String[]) null). A null
        // first still yields "".
        if (others == null) {
            return (first != null) ? first : "";
        }
        // The total length is summed first so the builder is allocated once. Null entries count as
        // 0 and are skipped again when appending.
        int l = 0;

        l += ((first != null) ? first.length() : 0);
        for (String s : others) {
            l += ((s != null) ? s.length() : 0);
        }
        StringBuilder sb = new StringBuilder(l);

        if (first != null) {
            sb.append(first);
        }
        for (String s : others) {
            if (s != null) {
                sb.append(s);
            }
        }
        return sb.toString();
    }

    /**
     * 把字符串用逗号分隔成多个字符串。
     * <p>
     * 分隔后, 多个字符串内不会有逗号出现。空字符串不会被保留。
     * <p>
     * @param   s 需要分隔的字符串
     * @return  分隔结果列表. 如果{@code s}为{@code
     *           null}, 则返回空
     */
    public static Collection<String> split(String s) {
        if (s == null) {
            return Collections.emptyList();
        }
        // Pattern.split already drops trailing empty pieces. The trim and empty check below also
        // drop blank pieces in the middle, so " a, ,b ," gives ["a", "b"].
        String[] ss = SPLIT_PATTERN.split(s);
        ArrayList<String> ret = new ArrayList<String>(ss.length);

        for (String term : ss) {
            String trimmed = term.trim();

            if (!trimmed.isEmpty()) {
                ret.add(trimmed);
            }
        }
        return ret;
    }

    /**
     * 安静地关闭{@code Closable}实例。
     * <p>
     * 这个方法不抛出关闭中出现的任何异常, 只输出异常的堆栈信息。
     * <p>
     * @param   closable 需要关闭的Closable实例。如果是 {@code
     *           null}, 则什么也不发生
     */
    public static void closeQuietly(AutoCloseable closable) {
        if (closable == null) {
            return;
        }

        try {
            // Close failures are printed to standard error and swallowed, so the caller cannot
            // tell that close failed.
            closable.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 安静地关闭{@code Connection}实例。
     * <p>
     * 这个方法不抛出关闭中出现的任何异常, 只输出异常的堆栈信息。
     * <p>
     * @param   connection 需要关闭的Connection实例。如果是 {@code
     *           null}, 则什么也不发生
     */
    public static void closeQuietly(Connection connection) {
        if (connection == null) {
            return;
        }

        try {
            connection.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 安静地关闭{@code Statement}实例。
     * <p>
     * 这个方法不抛出关闭中出现的任何异常, 只输出异常的堆栈信息。
     * <p>
     * @param   statement 需要关闭的Statement实例。如果是 {@code
     *           null}, 则什么也不发生
     */
    public static void closeQuietly(Statement statement) {
        if (statement == null) {
            return;
        }

        try {
            statement.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 安静地关闭{@code ResultSet}实例。
     * <p>
     * 这个方法不抛出关闭中出现的任何异常, 只输出异常的堆栈信息。
     * <p>
     * @param   rs 需要关闭的ResultSet实例。如果是 {@code
     *           null}, 则什么也不发生
     */
    public static void closeQuietly(ResultSet rs) {
        if (rs == null) {
            return;
        }

        try {
            rs.close();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 从流内读取数据。
     * <p>
     * 本方法一次次从参数{@code stream}读取数据, 直到流结束或流出现错误为止。
     * <p>
     * @param   stream 需要读入字节的流
     * @param   maxSize 最大读入长度, 当前实现不对读入长度进行限制
     * @throws  IOException 当流读取出现IO问题
     * @return  读取的数据, 不会为{@code null}
     */
    public static byte[] read(InputStream stream, long maxSize) throws IOException {
        // A null stream yields an empty array rather than an exception. maxSize is not consulted:
        // the stream is read until read() returns -1, and the stream itself is left open.
        if (stream == null) {
            return new byte[0];
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        final int BUFFER_SIZE = 1024;
        byte[] buffer = new byte[BUFFER_SIZE];

        try {
            for (int rl = stream.read(buffer); rl != -1; rl = stream.read(buffer)) {
                outputStream.write(buffer, 0, rl);
            }
        } finally {
            try {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray below still
                // returns everything written.
                outputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return outputStream.toByteArray();
    }

    /**
     * 从流内进行完整读取。
     * <p>
     * 本方法一次次从参数{@code stream}读取数据, 直到流结束或流出现
     * 错误为止 。我们通常用于读取一个文件。
     * <p>
     * @param   stream 需要读取完整的流
     * @throws  IOException 当流读取出现IO问题
     * @return  读取的数据, 不会为{@code null}
     * @see     #read(InputStream, long)
     */
    public static byte[] read(InputStream stream) throws IOException {
        return read(stream, -1);
    }

    /**
     * 把符合UTF-8的字节流内所有文本读出并构造字符串。
     * <p>
     * 本方法内部不会关闭参数流{@code stream}。
     * <p>
     * @param   stream 需要读出文本的字节流
     * @return  流内所有的字符合并后的新实例, 可能为空字符串, 绝不为{@code null}
     * @throws  IOException 如果与IO有关的错误发生时
     * @see     #readString(java.io.InputStream, java.nio.charset.Charset)
     */
    public static String readString(InputStream stream) throws IOException {
        // Goes through the charset-name overload, so the same name validation applies.
        return readString(stream, "UTF-8");
    }

    /**
     * 把已知编码的字节流内所有文本读出并构造字符串。
     * <p>
     * 本方法内部不会关闭参数流{@code stream}。
     * <p>
     * @param   stream 需要读出文本的字节流
     * @param   charset 流内字符编码
     * @return  流内所有的字符合并后的新实例, 可能为空字符串, 绝不为{@code null}
     * @throws  IOException 如果与IO有关的错误发生时
     * @see     java.nio.charset.StandardCharsets
     */
    public static String readString(InputStream stream, Charset charset) throws IOException {
        if (stream == null) {
            return "";
        }
        final int BUFFER_SIZE = 1024;
        char[] buffer = new char[BUFFER_SIZE];
        StringBuilder sb = new StringBuilder();
        // The reader is never closed, because closing it would close the caller's stream. The
        // caller stays owner of the stream.
        Reader r = new BufferedReader(new InputStreamReader(stream, charset));

        for (int rl = r.read(buffer); rl != -1; rl = r.read(buffer)) {
            sb.append(buffer, 0, rl);
        }
        return sb.toString();
    }

    /**
     * 把已知字符编码的字节流内所有文本读出并构造字符串。
     * <p>
     * 本方法是{@link #readString(InputStream, Charset)}的封装。
     * <p>
     * @param   stream 需要读出文本的字节流
     * @param   charsetName 非空的字符编码名称
     * @return  流内所有的字符合并后的新实例, 可能为空字符串, 绝不为{@code null}
     * @throws  NullPointerException 当{@code charsetName}为{@code null}时
     * @throws  IllegalArgumentException 当{@code charsetName}为空字符串
     * @throws  IOException 如果与IO有关的错误发生时
     * @see     java.nio.charset.StandardCharsets
     */
    public static String readString(InputStream stream, String charsetName) throws IOException {
        // The name is trimmed first, so " UTF-8 " is accepted. An unknown name makes
        // Charset.forName throw.
        charsetName = Validators.notBlank(charsetName, "charsetName").trim();

        return readString(stream, Charset.forName(charsetName));
    }

    /**
     * 把数据从{@code Reader}读取为一个字符串。
     * <p>
     * @param   r 需要读取数据的{@code Reader}实例。读完并不会自动关闭{@code
     *           Reader}
     * @return  所有读取到的内容, 不会为{@code null}
     * @throws  IOException 当流读取出现IO问题
     */
    public static String readString(Reader r) throws IOException {
        if (r == null) {
            return "";
        }
        final int BUFFER_SIZE = 1024;
        char[] buffer = new char[BUFFER_SIZE];
        StringBuilder sb = new StringBuilder();

        // The Reader is read to the end but not closed; the caller owns it.
        for (int rl = r.read(buffer); rl != -1; rl = r.read(buffer)) {
            sb.append(buffer, 0, rl);
        }
        return sb.toString();
    }

    /**
     * 合并两个集合。
     * <p>
     * 本方法专用于合并各种对象属性常常用的集合, 例如类
     * 型限制, 权限列表等的合并。
     * <p>
     * 合并后是{@code LinkedHashSet}实例。
     * <p>
     * @param   c1 第一个集合
     * @param   c2 第二个集合
     * @return  新合并的集合, 不会为{@code null}
     */
    public static <V> Set<? super V> merge(Collection<? extends V> c1, Collection<? extends V> c2) {
        // LinkedHashSet keeps c1's elements first, in their order, then the elements of c2 not
        // already present. Duplicates keep their first position.
        Set<V> ret = new LinkedHashSet<V>();

        if (c1 != null) {
            ret.addAll(c1);
        }

        if (c2 != null) {
            ret.addAll(c2);
        }

        return ret;
    }

    /**
     * 把多个实体属性合到一个{@code Map}内。
     * <p>
     * 合并时, 如果发现{@code entities}中有空, 则会忽略为空的实体。
     * <p>
     * 属性来源主要是当前对象是否具有{@code getXXX()}和
     * {@code isXXX()}的方法，且无参数。无参数的{@code getClass()},
     * {@code get()}和{@code is()}不会被合并。如果有两个方法的属性名称相同，后续的方法值
     * 会覆盖先前的值。例如多个方法同时反映出{@code policies}，则会导致一次覆盖一次。
     * <p>
     * @param   entities 需要进行属性合并的实体对象
     * @return  合并后的Map对象，绝不为{@code null}
     */
    public static Map<String, Object> merge(Object... entities) {
        // Entities are read in argument order, and later ones overwrite earlier values for the
        // same property name. The map is wrapped read-only on return.
        Map<String, Object> ret = new HashMap<String, Object>();

        if (entities != null) {
            for (Object entity : entities) {
                if (entity != null) {
                    Class<?> entityClass = entity.getClass();
                    // getMethods lists public methods only, including inherited ones, so
                    // non-public getters are never read.
                    Method[] methods = entityClass.getMethods();

                    for (Method m : methods) {
                        if ((m.getModifiers() & Modifier.STATIC) != 0) {
                            // 静态方法不保留
                            continue;
                        }

                        if (m.getParameterTypes().length != 0) {
                            // 非0参数
                            continue;
                        }
                        String mName = m.getName(), pName;

                        // Bare "get" and "is" must be skipped here, because substring(3, 4) or
                        // substring(2, 3) below would throw on names that short. getClass is
                        // dropped so that no "class" property appears.
                        if ("get".equals(mName) || "is".equals(mName) || "getClass".equals(mName)) {
                            // 标准取值方式，而不是Bean的数据方式，过滤掉
                            continue;
                        }

                        // Drops the prefix and lower-cases one letter, e.g. getUserName gives
                        // "userName" and getX gives "x".
                        if (mName.startsWith("get")) {
                            if (mName.length() > 4) {
                                pName = mName.substring(3, 4).toLowerCase() + mName.substring(4);
                            } else {
                                pName = mName.substring(3, 4).toLowerCase();
                            }
                        } else if (mName.startsWith("is")) {
                            if (mName.length() > 3) {
                                pName = mName.substring(2, 3).toLowerCase() + mName.substring(3);
                            } else {
                                pName = mName.substring(2, 3).toLowerCase();
                            }
                        } else {
                            // 不合要求
                            continue;
                        }
                        // Needed when the declaring class is not public; a public method of such a
                        // class otherwise fails to invoke with IllegalAccessException.
                        m.setAccessible(true);

                        try {
                            // A getter that throws is printed and skipped. A null return is stored
                            // as a null value under its name.
                            ret.put(pName, m.invoke(entity));
                        } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }

        return Collections.unmodifiableMap(ret);
    }

    /**
     * 打开根据文件名称获输入流。
     * <p>
     * 如果文件名称以{@code classpath://}开头,则会通过classPath的方式打开。否则会采用{@code new FileInputStream}的方式打开。
     * <p>
     * {@code classpath://}前缀不区分大小写。
     * <p>
     * 本方法不会关闭流，因为本方法不一定是采用{@code FileInputStream}方法打开，关闭不统一。
     * <p>
     * @param   fileName 需要打开的文件名称，非空。
     * @throws  NullPointerException 当{@code fileName}为{@code null}时
     * @throws  IllegalArgumentException 当{@code fileName}为空字符串时
     * @throws  FileNotFoundException 当{@code fileName}文件无法找到时
     * @throws  SecurityException 当文件无法访问时
     * @return  文件对应的输入流，绝不为{@code null}
     */
    public static InputStream openInputStream(String fileName) throws FileNotFoundException, SecurityException {
        fileName = Validators.notBlank(fileName, "fileName").trim();

        if (StringUtils.startsWithIgnoreCase(fileName, CLASS_PATH_PREFIX)) {
            // 通过Classpath的URL加载
            final String resourceName = fileName.substring(CLASS_PATH_PREFIX.length());

            InputStream stream = Thread.currentThread().getContextClassLoader().getResourceAsStream(resourceName);
            if (stream == null) {
                throw new FileNotFoundException("cannot find resource " + fileName);
            }

            return stream;
        }

        // Relative names are resolved against the working directory.
        return new FileInputStream(new File(fileName));
    }

    /**
     * 根据{@code File}创建文件夹。
     * <p>
     * 本方法封装了{@link File#mkdirs}, 如果文件夹已经存在, 也视为创建成功。
     * <p>
     * @param   dir 需要创建的文件夹
     * @return  创建成功或文件夹已存在时返回{@code true}
     * @throws  NullPointerException 如果{@code dir}为{@code null}
     */
    public static boolean mkdirs(File dir) {
        Validators.notNull(dir, "dir");

        // mkdirs returns false when the directory already exists, hence the second check. An
        // existing plain file at that path still gives false.
        return dir.mkdirs() || (dir.exists() && dir.isDirectory());
    }

    /**
     * 产生唯一的hash编码。
     * <p>
     * 这不是用于安全领域，而是用于产生独立唯一的命名。
     * <p>
     * @param   srcObjects 需要产生hash的对象
     * @return  对象组合后的hash
     * @throws  NullPointerException 当{@code srcObjects}为{@code null}
     */
    public static byte[] uniqueHashBytes(Object[] srcObjects) {
        Validators.notNull(srcObjects, "srcObjects");

        {
            // Order-sensitive 17/31 combination with null counted as 0, and int overflow wraps.
            // Example {"a"}: 17 * 31 + 97 = 624. Different inputs can give the same int and then
            // the same bytes.
            int r = 17;

            for (Object src : srcObjects) {
                r = r * 31 + (src == null ? 0 : src.hashCode());
            }
            return CryptographicUtils.hash(r);
        }
    }

    /**
     * 产生唯一的hash。
     * <p>
     * 这不是用于安全领域，而是用于产生独立唯一的命名。
     * <p>
     * <p>
     * 本方法对hash结果进行Base64编码，并取一部分字符串作为结果。产生结果类似于
     * {@code "l3ph5a"},{@code "b2AYcQ"}。
     * <p>
     * @param   srcObjects 需要产生hash的对象
     * @return  对象组合后的hash
     * @throws  NullPointerException 当{@code srcObjects}为{@code null}
     */
    public static String uniqueHash(Object[] srcObjects) {
        // Takes the six Base64 characters at index 2 to 7. The hash must therefore encode to at
        // least 8 characters (4 bytes or more), or substring throws.
        return HASH_NORM_FILTER
            .matcher(Base64.getEncoder().encodeToString(uniqueHashBytes(srcObjects)).substring(2, 8))
            .replaceAll("-");
    }

    /**
     * 克隆字符串数组。
     * <p>
     * @param   src 需要克隆的字符串数组。如果为{@code null},
     *           则返回空数组
     * @return  克隆的字符串数组。绝不返回{@code null}
     */
    public static String[] clone(String[] src) {
        if (src == null) {
            return new String[0];
        } else {
            String[] ret = new String[src.length];

            // Shallow copy: the new array holds the same String references.
            System.arraycopy(src, 0, ret, 0, ret.length);
            return ret;
        }
    }

    /**
     * 判断一个集合类是否为空。
     * <p>
     * {@code array}表示的可能是一个数组模式：
     * <ul>
     *     <li>一个对象数组（例如{@code Integer[]}）
     *     <li>基本类型数组（例如{@code int[]}）
     * </ul>
     * <p>
     * 当{@code array}为{@code null}时: 返回{@code true}
     * <br>
     * 当{@code array}是个数组且长度为0: 返回{@code false}
     * <br>
     * 当{@code array}是个基本数据类型长度为0: 返回{@code false}
     * <br>
     * 当{@code array}长度大于0: 返回{@code true}
     * <p>
     * @param   array 需要判断的集合
     * @return  {@code array}为长度为0的数组时返回{@code
     *           false}, 否则返回{@code true}
     */
    public static boolean notEmpty(Object array) {
        // A null argument returns true, as the contract states. A non-array argument makes
        // Array.getLength throw IllegalArgumentException.
        return (array == null) || (Array.getLength(array) != 0);
    }

    /**
     * 比对两个字符串是否相等。
     * <p>
     * 本方法不会忽略大小写。本方法等同于如下一段代码：
     * <p>
     * <pre>if (s1 != null) {
     *    return s1.equals(s2)
     * } else {
     *    return s2 == null;
     * }</pre>
     * <p>
     * @param   s1 第一个比较字符串, 可以为{@code null}
     * @param   s2 第二个比较字符串, 可以为{@code null}
     * @return  两个字符串是否相等, {@code true}为相等
     * @see     #stringEqualsIgnoreCase
     */
    public static boolean stringEquals(String s1, String s2) {
        return (s1 != null) ? s1.equals(s2) : (s2 == null);
    }

    /**
     * 比对两个字符串是否相等。
     * <p>
     * 本方法会忽略大小写。本方法等同于如下一段代码：
     * <p>
     * <pre>if (s1 != null) {
     *    return s1.equalsIgnoreCase(s2)
     * } else {
     *    return s2 == null;
     * }</pre>
     * <p>
     * @param   s1 第一个比较字符串, 可以为{@code null}
     * @param   s2 第二个比较字符串, 可以为{@code null}
     * @return  两个字符串是否相等, {@code true}为相等
     * @see     #stringEquals
     */
    public static boolean stringEqualsIgnoreCase(String s1, String s2) {
        return (s1 != null) ? s1.equalsIgnoreCase(s2) : (s2 == null);
    }

    /**
     * 移除字符串内非数字的字符。
     * <p>
     * 本方法是采用{@code org.apache.commons.lang3.StringUtils.removePattern}的方法。
     * <p>
     * 本方法移除除了{@code [0-9+.-]}字符之外的所有字符（包括空格）。一般用于处理电话号码等数字号码的格式化。
     * <p>
     * @param   s 需要处理的字符串。如果是{@code null}, 则不做
     *           任何处理
     * @return  处理完毕后的字符串。绝不返回{@code null}
     */
    public static String removeNonDigit(String s) {
        // Keeps digits, "+", "." and "-", e.g. "+86 (10) 1234-56" gives "+86101234-56".
        return (s == null) ? "" : StringUtils.removePattern(s, "[^0-9+.-]");
    }

    /**
     * 去除字符串中非16进制字符。
     * <p>
     * 本方法会去除以下字符之外的所有字符，包括空格等符号。
     * <p>
     * 本方法把以下字符视为合法的16进制字符：
     * <pre>0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ</pre>
     * <p>
     * @param   s 当前字符串, 如果为{@code null}, 则不做任何处理
     * @return  已处理完毕的结果。绝不返回{@code null}
     */
    public static String removeNonHex(String s) {
        // The kept set is every ASCII letter and digit, not only a to f, e.g. "12:ab:zz" gives
        // "12abzz".
        return (s == null) ? "" : StringUtils.removePattern(s, "[^0-9a-zA-Z]");
    }

    /**
     * 判断一个高精度浮点数是否等于0。
     * <p>
     * 高精度浮点数精度高，所以等于0时，会有多个0值。本方法不考虑精度，任何精度的0都视为0。
     * <p>
     * @param   d 需要判断的高精度浮点数
     * @return  是否等于0
     * @throws  NullPointerException 当{@code d}为{@code null}
     */
    public static boolean isZero(BigDecimal d) {
        Validators.notNull(d, "d");

        // signum ignores scale, so 0, 0.00 and 0E+3 all count as zero. BigDecimal.equals would
        // treat 0.00 and 0 as different.
        return d.signum() == 0;
    }

    /**
     * 采用正则表达方式，进行字符串替换。
     * <p>
     * 本方法会遍历整个字符串，直到全部扫描完。
     * <p>
     * @param   pattern 需要匹配的正则表达式
     * @param   src 需要正则表达匹配的字符串。本方法如果中间有一个未匹配的
     *          字符串，会直接跳过。针对没被匹配到的字符串将不会回调，
     *          如果需要处理这些不匹配的字符，可自行处理。可以为{@code null}，这样，
     *          本方法会直接返回空字符串
     * @param   producer 替换内容的生成器
     * @return  替换完毕后的新字符串。绝不返回{@code null}
     */
    public static String replaceByRegex(Pattern pattern, String src, ReplacementProducer producer) {
        Validators.notNull(pattern, "pattern");
        Validators.notNull(producer, "producer");

        if (src == null) {
            return "";
        }
        // StringBuffer is the type Matcher.appendReplacement accepts on Java versions before 9 as
        // well.
        StringBuffer buffer = new StringBuffer();
        Matcher matcher = pattern.matcher(src);
        int i = 0;
        String lastMatched = "";

        while (matcher.find()) {
            // The producer's result is a replacement string, so appendReplacement interprets any
            // "$" and "\" in it. The producer must escape them, as format and expandPath do.
            // lastMatched is updated only after the call, so the producer sees the previous match.
            matcher.appendReplacement(buffer, producer.execute(i++, matcher, lastMatched));
            lastMatched = matcher.group();
        }
        // Copies the text after the last match, or the whole input when nothing matched.
        matcher.appendTail(buffer);

        return buffer.toString();
    }

    /**
     * 改变列表大小。
     * <p>
     * 如果原先{@code list}内元素多于{@code newSize}, 会从末尾删除多余的元素；如果原先{@code list}
     * 内元素不足{@code newSize}, 会填充{@code null}引用。
     * <p>
     * 特殊处理:
     * <ul>
     * <li>当{@code newSize}为0时, 会触发{@code list.clear()}
     * <li>当{@code newSize}等于原始{@code list}长度时，不会做任何处理
     * </ul>
     * <p>
     * @param   list 需要改变长度的{@code list}实例
     * @param   newSize 期望的长度
     * @throws  NullPointerException 当{@code list}为{@code null}
     * @throws  IllegalArgumentException 当{@code newSize}小于
     *           0时
     */
    public static void resize(List<?> list, int newSize) {
        Validators.notNull(list, "list");
        Validators.greaterThanOrEqual(newSize, "newSize", 0);
        // After clearing, the size equals 0, so the next check returns.
        if (newSize == 0) {
            list.clear();
        }
        if (newSize == list.size()) {
            return;
        }

        if (newSize > list.size()) {
            for (int i = list.size(); i < newSize; i++) {
                list.add(null);
            }
        } else {
            while (list.size() > newSize) {
                // Removes from the tail one element at a time, so the first newSize elements keep
                // their positions.
                list.remove(list.size() - 1);
            }
        }
    }

    /**
     * 把一个列表内元素复制到另外一个列表。
     * <p>
     * 如果{@code src}的长度和{@code dst}长度有差异，本方法会按照{@code
     * dst}长度处理。
     * <p>
     * <ul>
     * <li>{@code src}的长度大于{@code dst}长度，则{@code src}多余的元素被忽略
     * <li>{@code src}的长度小于{@code dst}长度，则{@code dst}剩余空间被默认值填充的元素
     * </ul>
     * <p>
     * 当{@code src}等于{@code null}时，{@code dst}会全部填充默认值。
     * <p>
     * @param   src 需要复制元素的列表。可以为{@code null}。
     * @param   defaultSupplier 如果{@code src}的长度小于{@code dst}的长度, 默认值生成的方法。如果为
     *           {@code null}, 则采用{@code null}填充。
     * @param   dst 复制元素的目标列表。
     * @throws  NullPointerException 当{@code dst}为{@code null}
     * @throws  UnsupportedOperationException 不支持通过{@code
     *           List#set}设置参数
     */
    public static <E> void copyWithDefault(Collection<E> src, Supplier<E> defaultSupplier, List<E> dst) {
        Validators.notNull(dst, "dst");

        int i = 0;

        if (src != null) {
            for (E element : src) {
                // dst's size never changes. Only existing slots are overwritten with set, so dst
                // must support set, and extra src elements are ignored.
                if (i >= dst.size()) {
                    break;
                }
                dst.set(i, element);
                i++;
            }
        }

        for (; i < dst.size(); i++) {
            // The supplier is called once per remaining slot, so each slot can get its own
            // instance.
            E element = (defaultSupplier != null) ? defaultSupplier.get() : null;

            dst.set(i, element);
        }
    }

    /**
     * 把一个数据复制成另外一个新数组。
     * <p>
     * 如果{@code origin}的长度和{@code newLength}有差异，本方法会按照{@code
     * newLength}处理。
     * <p>
     * <ul>
     * <li>{@code origin}的长度大于{@code newLength}，则{@code origin}多余的元素被忽略
     * <li>{@code origin}的长度小于{@code newLength}，则结果数组剩余空间被默认值填充的元素
     * </ul>
     * <p>
     * @param   origin 需要复制的元素数组
     * @param   newLength 目标数组的长度
     * @param   defaultSupplier 如果{@code origin}的长度小于{@code newLength}的长度, 默认值生成的方法。如果为
     *           {@code null}, 则采用{@code null}填充。
     * @throws  NullPointerException 当{@code origin}为{@code null}
     * @throws  IllegalArgumentException 当{@code newLength}小
     *           于0时
     * @see     java.util.Arrays#copyOf
     */
    public static <T> T[] copyArrayWithDefault(T[] origin, Supplier<T> defaultSupplier, int newLength) {
        Validators.notNull(origin, "origin");
        Validators.greaterThanOrEqual(newLength, "newLength", 0);

        // Arrays.copyOf truncates or pads with null and keeps origin's runtime component type. The
        // loop below runs only when newLength exceeds origin.length.
        T[] result = Arrays.copyOf(origin, newLength);

        for (int i = origin.length; i < result.length; i++) {
            result[i] = (defaultSupplier != null) ? defaultSupplier.get() : null;
        }
        return result;
    }

    /**
     * 获得数组某个位置的元素。
     * <p>
     * 如果位置超标，则返回{@code defaultValue}。
     * <p>
     * @param   array 需要访问元素的数组
     * @param   index 需要访问元素的坐标位置，小于0时产生错误
     * @param   defaultValue 如果{@code index}超标的默认值
     * @throws  NullPointerException 当{@code array}为{@code null}
     * @throws  ArrayIndexOutOfBoundsException 当{@code index}小
     *           于0时
     * @return  指定位置的元素，或是{@code defaultValue}
     */
    public static <T> T getOrDefault(T[] array, int index, T defaultValue) {
        Validators.notNull(array, "array");
        // Negative indexes fail rather than return the default; only indexes past the end fall
        // back.
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        if (index >= array.length) {
            return defaultValue;
        } else {
            return array[index];
        }
    }

    /**
     * 获得数组某个位置的元素。
     * <p>
     * 如果位置超标，则返回{@code defaultValue}。
     * <p>
     * @param   array 需要访问元素的数组
     * @param   index 需要访问元素的坐标位置，小于0时产生错误
     * @param   defaultValue 如果{@code index}超标的默认值
     * @throws  NullPointerException 当{@code array}为{@code null}
     * @throws  ArrayIndexOutOfBoundsException 当{@code index}小
     *           于0时
     * @return  指定位置的元素，或是{@code defaultValue}
     */
    public static <T> T getOrDefault(Collection<T> array, int index, T defaultValue) {
        Validators.notNull(array, "array");
        if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        if (index >= array.size()) {
            return defaultValue;
        } else {
            Iterator<T> iterator = array.iterator();
            T result = defaultValue;

            // Runs index + 1 times: index 2 calls next() three times and returns the third element
            // in iteration order. Cost grows with index.
            for (int i = -1; i < index; i++) {
                result = iterator.next();
            }
            return result;
        }
    }

    /**
     * 格式化一个呈现文本内容的字符串。
     * <p>
     * 本方法用于把很多参数一起格式化为一段固定格式的字符串。例如如下的这段代码：
     * <pre>String first = "Tom", region = "Springfield", country = "Freedonia", age = "35";
     *String str = SysUtils.format("Hello {}. I'm from {}, {} and {} years old.", first, region, country, age);
     *System.out.println(str);</pre>
     * <p>
     * 以上代码的输出为：
     * <pre>Hello Tom. I'm from Springfield, Freedonia and 35 years old.</pre>
     * <p>
     * 本方法不具有条件格式化的功能，仅仅只有一个最简单的格式化功能，该功能把{@code
     * f}中{@code {}}通过如下的规则被替换成{@code
     * values[index]}的字符串到结果内:
     * <ul>
     * <li>替换规则为通过{@code String.valueOf}方法转换内容
     * <li>对于多余的{@code values}参数，会被直接忽略
     * <li>对于{@code values[index]}的值为{@code null}，则被格式化为空
     * <li>如果{@code values.length}小于需要格式化的{@code {}}，则多余的{@code {}}被格式化为空
     * <li>{@code {{}和{@code }}}分别被替换为{@code {}和{@code }}
     * </ul>
     * <p>
     * @param   f 需要格式化内容的模板, 可以为{@code null}
     * @param   values 需要参与格式化的参数列表
     * @return  最终格式化的结果, 绝不返回{@code null}
     */
    public static String format(String f, Object... values) {
        if (f == null) {
            return "";
        }

        // i counts matches from 0 and selects values[i]; missing or null values give "". "\" and
        // "$" in values are escaped because the text goes through appendReplacement. The final
        // replaces turn "{{" into "{" and "}}" into "}". For example, format("{{}", 1) gives "{}"
        // and format("{} {}", 1) gives "1 ".
        return replaceByRegex(STRING_FORMAT_PLACEHOLDER, f, (i, m, last) -> {
            if (values == null) {
                return "";
            }
            if (values.length <= i) {
                return "";
            }
            Object value = values[i];

            return (value != null) ? String.valueOf(value).replace("\\", "\\\\").replace("$", "\\$") : "";
        }).replace("{{", "{").replace("}}", "}");
    }

    /**
     * 扩展文件名。
     * <p>
     * 本方法会把开头的{@code "~"}扩展为用户目录，并且
     * 把字符串中的{@code "${xxx}"}扩展为环境变量内容。
     * <p>
     * 例如：
     * <ul>
     * <li>{@code ${JAVA_HOME}}会被替换为环境变量{@code JAVA_HOME}的值
     * </ul>
     * <p>
     * 本方法会自适应需要对{@code "\$"}进行附加转义
     * <p>
     * @param   path 需要扩展的文件地址，如果为{@code null}、空字符串或没内容，则直接返回空字符串。本方法不检查文件
     *          的正确性
     * @exception   SecurityException 当SecurityManager拒绝访问文件系统
     * @return  扩展后的文件名对应的文件地址，绝不返回{@code null}
     */
    public static String expandPath(String path) {
        // Null or blank input returns "" before any expansion or canonicalization.
        path = StringUtils.trimToEmpty(path);
        if (path.isEmpty()) {
            return "";
        }

        // Only a leading "~" is expanded, replaced by user.home as is. "~/logs" becomes user.home
        // followed by "/logs", and a missing property leaves just the rest.
        if (path.startsWith("~")) {
            path = System.getProperty("user.home", "") + StringUtils.substring(path, 1);
        }

        final String expanded = replaceByRegex(ENV_VARIABLE_NAME, path, (index, matcher, lastMatched) -> {
            // An unset variable expands to "", and values are trimmed. "\" and "$" are escaped for
            // appendReplacement.
            String value = StringUtils.trimToEmpty(System.getenv(matcher.group(1)));

            return value.replace("\\", "\\\\").replace("$", "\\$");
        });

        try {
            // Canonicalization makes the result absolute and resolves "." and "..". If it fails
            // with IOException, the expanded but unresolved text is returned.
            return new File(expanded).getCanonicalPath();
        } catch (IOException ex) {
            return expanded;
        }
    }

    /**
     * 追加或创建{@code EnumSet}实例。
     * <p>
     * @param   clazz 如果{@code enumSet}为空或向空的{@code enumSet}添加元素时的
     *           实例Class。本参数不会为{@code null}。
     * @param   src 需要向这个集合类增加元素的{@code
     *           EnumSet}。本参数可以为{@code null}或空时，会不会对这个参数进行修改，而是针对{@code
     *           newElements}重新创建新的{@code EnumSet}对象。
     * @param   newElements 需要新加入到{@code enumSet}集合的新元素。如果集合类中已经有，则不会重复添加。本参数任何空会被忽略。
     * @throws  NullPointerException 如果{@code clazz}为
     *           {@code null}
     * @return  不为{@code null}的{@code EnumSet}实例。
     */
    @SafeVarargs
    public static <T extends Enum<T>> Set<T> extendEnumSet(Class<T> clazz, Set<T> src, T... newElements) {
        Validators.notNull(clazz, "clazz");

        // EnumSet.copyOf on a Collection throws for an empty non-EnumSet source, so an empty or
        // null src goes through noneOf(clazz). Either way a new set is returned and src is not
        // modified.
        Set<T> ret = ((src != null) && !src.isEmpty()) ? EnumSet.copyOf(src) : EnumSet.noneOf(clazz);

        if (newElements != null) {
            for (T newElement : newElements) {
                if (newElement != null) {
                    ret.add(newElement);
                }
            }
        }
        return ret;
    }

    /**
     * 尝试对进行强制类型转换。
     * <p>
     * 如果当前实例为空或不能转换，返回{@code null}。
     * <p>
     * @param   t 需要强制转换的实例
     * @param   clazz 需要强制转换的类型
     * @throws  NullPointerException 当{@code clazz}为{@code null}
     * @return  转换结果。如果转换不成功或由于原始实例为空导致失败，则返回{@code null}
     */
    public static <T> T tryCast(Object t, Class<T> clazz) {
        Validators.notNull(clazz, "clazz");

        if (t != null) {
            // isAssignableFrom is checked first so cast never throws ClassCastException. A
            // primitive clazz such as int.class never matches and gives null.
            if (!clazz.isAssignableFrom(t.getClass())) {
                return null;
            }

            return clazz.cast(t);
        } else {
            return null;
        }
    }

    /**
     * 把一个Map映射的数组值合成统一的字符串值。
     * <p>
     * 多个值用逗号连接，键或连接后的值为空的条目会被忽略。
     * <p>
     * @param   src 需要进行属性转换的数组Map
     * @throws  NullPointerException 当{@code src}为{@code null}
     * @return  映射后的Map实例，绝不为{@code null}
     */
    public static Map<String, String> flatJoinMap(Map<String, List<String>> src) {
        Validators.notNull(src, "src");

        Map<String, String> ret = new HashMap<String, String>(src.size());

        for (Iterator<Map.Entry<String, List<String>>> i = src.entrySet().iterator(); i.hasNext();) {
            final Map.Entry<String, List<String>> entry = i.next();
            // Keys are trimmed, and null keys become "" and are skipped. Keys that trim to the
            // same text collapse into one entry, the last in src's iteration order winning.
            final String key = StringUtils.trimToEmpty(entry.getKey());
            final Collection<String> values = entry.getValue();
            // A null list makes String.join throw NullPointerException. An empty list gives "",
            // and the entry is skipped.
            final String value = String.join(",", values);

            if (!key.isEmpty() && !value.isEmpty()) {
                ret.put(key, value);
            }
        }

        return ret;
    }

    /**
     * Follows getCause to the innermost throwable. Returns its trimmed localized message, its
     * toString when the message is null, or "" for a null argument.
     */
    public static String getRootCauseMessage(Throwable t) {
        if (t != null) {
            while (t.getCause() != null) {
                t = t.getCause();
            }

            final String ret = t.getLocalizedMessage();

            return (ret != null) ? ret.trim() : t.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the full printed stack trace, causes included, as text; "" for null.
     */
    public static String dumpException(Throwable t) {
        if (t == null) {
            return "";
        }
        final StringWriter out = new StringWriter();

        t.printStackTrace(new PrintWriter(out, true));
        return out.toString();
    }

    /**
     * 确保参数文件夹为当前状态。
     * <p>
     * 本方法进行如下处理：
     * <ul>
     * <li>如果已经存在文件夹，则本方法什么也不做
     * <li>如果已经存在非文件夹，则本方法抛出异常
     * <li>如果不存在，则自动创建
     * </ul>
     * <p>
     * @param   file 需要确保成文件夹的File对象
     * @throws  IllegalArgumentException 当{@code File}对应的文件为非文件夹
     * @throws  IllegalStateException 当{@code File}对应的文件为不存在但不能创建
     * @throws  NullPointerException 当{@code file}为{@code null}
     */
    public static void forceMkDirs(File file) {
        Validators.notNull(file, "file");

        // An existing plain file is rejected before mkdirs, which would otherwise just return
        // false for it.
        if (file.isFile()) {
            throw new IllegalArgumentException("file " + file + " already exists");
        }

        if (file.isDirectory()) {
            // 已经是文件夹，不做任何处理
            return;
        }

        // mkdirs returns false when the directory already exists, e.g. one created since the check
        // above, so isDirectory is tested again.
        if (file.mkdirs() || file.isDirectory()) {
            return;
        }

        throw new IllegalStateException("cannot make directory " + file);
    }

    /**
     * 创建一个临时文件对象。
     * <p>
     * 本方法会采用类似于{@code
     * temp-97741269-90bf-4ede-9b85-a09c15c0e730}的格式命名。
     * <p>
     * 本方法确保产生的文件不会存在。
     * <p>
     * 某些特殊情况，系统无法找到临时文件或临时文件夹，则会产生运行时异常。
     * <p>
     * @throws  IllegalStateException 当系统内的配置临时文件夹存在
     *           问题，或不能在临时文件夹内创建独一文件
     * @return  临时文件对象, 绝不为{@code null}
     */
    public static File createTemporaryFile() {
        String tempDirProperty = StringUtils.trimToEmpty(System.getProperty("java.io.tmpdir"));

        if (tempDirProperty.isEmpty()) {
            throw new IllegalStateException("cannot find temp directory");
        }
        File tempDir = new File(tempDirProperty);

        if (!tempDir.isDirectory()) {
            throw new IllegalStateException("temp directory \"" + tempDir + "\" is not a directory");
        }
        // Only a name is produced; no file is created on disk. An existing file with that name is
        // deleted first.
        String tempFileName = "temp-" + UUID.randomUUID().toString();
        File result = new File(tempDir, tempFileName);

        if (result.exists() && !result.delete()) {
            throw new IllegalStateException("cannot delete exists temp file: " + result);
        }
        return result;
    }

    /**
     * 判断生命周期对象是否处于活动状态。
     */
    public static boolean isActive(LifeCycle obj) {
        // null counts as inactive.
        return (obj != null) && obj.isActive();
    }

    public static <T extends Enum<T> & ValueEnum> boolean isEnumSet(long mask, T e) {
        Validators.notNull(e, "e");

        // True when any bit of e's value is set in mask, e.g. mask 0b0110 and value 0b0010 give
        // true. A multi-bit value needs only one overlapping bit.
        return ((e.longValue() & mask) != 0);
    }

    @SafeVarargs
    public static <T extends Enum<T> & ValueEnum> long setEnum(long mask, T... enums) {
        if (enums == null) {
            return mask;
        }
        for (T e : enums) {
            // Example: mask 0b0001 with values 0b0100 and 0b0010 gives 0b0111. A null element
            // throws NullPointerException, and a null array returns mask unchanged.
            mask |= e.longValue();
        }
        return mask;
    }

    @SafeVarargs
    public static <T extends Enum<T> & ValueEnum> long unsetEnum(long mask, T... enums) {
        if (enums == null) {
            return mask;
        }
        for (T e : enums) {
            // Clears each value's bits, e.g. 0b0111 without 0b0010 gives 0b0101. Values not set in
            // mask leave it unchanged.
            mask &= (~e.longValue());
        }
        return mask;
    }

    //~ Inner Interfaces -------------------------------------------------------------------------------------------------

    /**
     * 类似于{@code Predicate}带抛出异常判断接口。
     * <p>
     * @param <T> 判断对象的类型
     * @see   java.util.function.Predicate
     */
    @FunctionalInterface
    public static interface PredicateThrowsException<T> {

        //~ Methods ----------------------------------------------------------------------------------------------------

        /**
         * 执行判断方法，并有可能产生异常。
         * <p>
         * @param   t 需要判断的对象
         * @return  判断结果
         * @throws  Exception 执行判断过程中产生的异常
         */
        boolean test(T t) throws Exception;
    }

    /**
     * 类似于{@code Function}带异常抛出的方法接口。
     * <p>
     * <p>
     * 其中:
     * <ul>
     * <li>{@code <T>}为参数类型
     * <li>{@code <R>}为返回值类型
     * </ul>
     * <p>
     * @param   <T> 方法接收的参数类型
     * @param   <R> 方法返回值类型
     * @see     java.util.function.Function
     */
    @FunctionalInterface
    public static interface FunctionThrowsException<T, R> {

        //~ Methods ----------------------------------------------------------------------------------------------------

        /**
         * 执行方法，并有可能产生异常。
         * <p>
         * @param   t 需要判断的对象，可以为{@code null}
         * @return  执行结果
         * @throws  Exception 执行方法时产生的异常
         */
        R apply(T t) throws Exception;
    }

    /**
     * 执行自身的类似于{@code UnaryOperator}带抛出异常接口。
     * <p>
     * @param   <T> 需要处理对象的类型
     * @see     java.util.function.UnaryOperator
     */
    @FunctionalInterface
    public static interface UnaryOperatorThrowsException<T> {

        //~ Methods ----------------------------------------------------------------------------------------------------

        /**
         * 获得自身的过程，并有可能抛出异常。
         * <p>
         * @param   t 对应的参数，可以为{@code null}
         * @return  自身处理后的结果
         * @throws  Exception 执行过程中的异常
         */
        T identity(T t) throws Exception;
    }

    /**
     * 类似于{@code Supplier}带抛出异常的接口。
     * <p>
     * @param   <T> 取得元素的类型
     * @see     Supplier
     */
    @FunctionalInterface
    public static interface SupplierThrowsException<T> {

        //~ Methods ----------------------------------------------------------------------------------------------------

        /**
         * 获得一个对象的过程。
         * <p>
         * @return  获得的结果
         * @throws  Exception 执行过程中的异常
         */
        T get() throws Exception;
    }

    /**
     * 类似于{@code Consumer}带抛出异常的接口。
     * <p>
     * @param   <T> 进行消化的类型
     * @see     java.util.function.Consumer
     */
    @FunctionalInterface
    public static interface ConsumerThrowsException<T> {

        //~ Methods ----------------------------------------------------------------------------------------------------

        /**
         * 接受一个对象，并进行一次性消化处理。
         * <p>
         * @param   t 当前参数
         * @throws  Exception 在处理过程中的异常
         */
        void accept(T t) throws Exception;
    }

    /**
     * 类似于{@code Runnable}带抛出异常的接口。
     * <p>
     * @see     Runnable
     */
    @FunctionalInterface
    public static interface RunnableThrowsException {

        //~ Methods ----------------------------------------------------------------------------------------------------

        void run() throws Exception;
    }

    /**
     * 进行字符串替换的替换处理方法。
     * <p>
     * 本接口仅仅用于{@code SysUtils#replaceByRegex}方法的特殊回调方法用途。
     */
    @FunctionalInterface
    public static interface ReplacementProducer {

        //~ Methods ----------------------------------------------------------------------------------------------------

        /**
         * 进行替换的产生方法。
         * <p>
         * 这个方法会重复被调用，如果正则表达式内有多个匹配字符串。
         * <p>
         * @param   index 当前遍历的匹配序号。从0开始计数
         * @param   matcher 当前匹配内容。例如对于正则表达式{@code a{(.+)}b},
         *           对于字符串{@code a{abc}b{def}b}的第一个匹配情况，则{@code matcher.group()}=={@code
         *           a{abc}b},{@code matcher.group(0)}=={@code a{abc}b},
         *           {@code matcher.group(1)}=={@code abc}。
         * @param   lastMatched 上一次的匹配内容。如果当前为第一次，则该参数为空字符串{@code ""}。
         * @return  对应的匹配所替换结果。不能为{@code null}
         */
        String execute(int index, Matcher matcher, String lastMatched);
    }
}
