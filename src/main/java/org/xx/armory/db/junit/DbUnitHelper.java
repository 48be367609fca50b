package org.xx.armory.db.junit;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.xml.stream.XMLStreamException;

import org.xx.armory.commons.SysUtils;
import org.xx.armory.db.DbException;

/**
 * 用于提供类似DBUnit功能的接口。
 * <p>BASIC类型的值的格式约定如下：</p>
 * <dl>
 * <dt>{@link java.sql.Types#CHAR CHAR}, {@link java.sql.Types#VARCHAR VARCHAR}类型</dt>
 * <dd><tt>[string]</tt></dd>
 * <dt>{@link java.sql.Types#DATE DATE}类型</dt>
 * <dd><tt>yyyy-MM-dd</tt></dd>
 * <dt>{@link java.sql.Types#TIME TIME}类型</dt>
 * <dd><tt>HH:mm:ss</tt></dd>
 * <dt>{@link java.sql.Types#TIMESTAMP TIMESTAMP}类型</dt>
 * <dd><tt>yyyy-MM-dd HH:mm:ss[.S]</tt></dd>
 * <dt>{@link java.sql.Types#BOOLEAN BOOLEAN}类型</dt>
 * <dd><tt>0|1</tt></dd>
 * <dt>{@link java.sql.Types#TIME_WITH_TIMEZONE TIME WITH TIMEZONE}类型</dt>
 * <dd><tt>HH:mm:ss[.S] Z/z</tt></dd>
 * <dt>{@link java.sql.Types#TIMESTAMP_WITH_TIMEZONE TIMESTAMP WITH TIMEZONE}类型</dt>
 * <dd><tt>yyyy-MM-dd HH:mm:ss[.S] Z/z</tt></dd>
 * <dt>{@link java.sql.Types#BLOB BLOB}, {@link java.sql.Types#CLOB CLOB}类型</dt>
 * <dd><tt>[路径信息]</tt></dd>
 * <dt>其他类型</dt>
 * <dd><tt>[string]</tt></dd>
 * </dl>
 */
public interface DbUnitHelper {
    /**
     * 将指定XML数据流的数据导入到指定表名的表。
     * <p>xml的格式如下：</p>
     * <pre>
     * &lt;rows&gt;
     * &lt;row _col1=&quot;val1&quot; _col2=&quot;val2&quot; .../&gt;
     * &lt;row _col1=&quot;val3&quot; _col2=&quot;val4&quot; .../&gt;
     * &lt;row _col1=&quot;val5&quot; _col2=&quot;val6&quot; .../&gt;
     * ...
     * &lt;/rows&gt;
     * </pre>
     *
     * @param toTable    目标表名
     * @param dataStream 要导入的数据
     * @throws XMLStreamException 如果数据在读取过程中产生错误
     */
    void readXml(String toTable, InputStream dataStream) throws XMLStreamException;

    /**
     * 加载指定表从现有数据库元数据获得的列信息。
     *
     * @param toTable 目标表名
     */
    void loadMetaData(String toTable);

    /**
     * 加载指定数据表的数据。
     *
     * @param toTable 数据要插入的数据表
     */
    void load(String toTable);

    /**
     * 加载指定数据表的数据。
     *
     * @param toTable 数据要插入的数据表
     * @param csvFile 用于指定要插入的数据的CSV文件
     * @throws DbException 如果加载数据时发生数据库错误
     */
    void load(String toTable, String csvFile) throws DbException;

    /**
     * 将指定表的数据导出为XML文件，生成的XML将具有以下格式：
     * <pre>
     * &lt;rows&gt;
     * &lt;row _col1=&quot;val1&quot; _col2=&quot;val2&quot; .../&gt;
     * &lt;row _col1=&quot;val3&quot; _col2=&quot;val4&quot; .../&gt;
     * &lt;row _col1=&quot;val5&quot; _col2=&quot;val6&quot; .../&gt;
     * ...
     * &lt;/rows&gt;
     * </pre>
     *
     * @param fromTable  数据要导出的数据表
     * @param dataStream 要写入的目标数据流
     * @throws XMLStreamException 如果数据在写入过程中产生错误
     */
    void writeXml(String fromTable, OutputStream dataStream) throws XMLStreamException;

    /**
     * 执行任意的DDL语句。
     *
     * @param sql 要执行的SQL语句
     */
    void ddl(String sql) throws DbException;

    /**
     * 将数据插入到所有表。
     *
     * @param noCache 如果为<code>true</code>，将不使用缓存表元数据，否则使用
     */
    void insertAll(boolean noCache);

    /**
     * 清空所有给定的表中的数据。
     */
    void clearAll();

    /**
     * 执行指定的查询，返回其中首行数据，一般用来在测试中执行一个非常简单的查询语句，比如
     * 数据库字段、函数的调试等等。查询的参数可以是已生成的Date等对象，而不仅仅是数字和
     * 字符串。
     *
     * @param sql    查询语句
     * @param params 参数值
     * @return 查询首行中的每个字段作为数组成员的数组，如果没有数据则返回<code>null</code>，
     * 传入的查询如果不是标准的查询语句（即返回数据）则效果未定义
     */
    Object[] executeQuery(String sql, Object... params);

    /**
     * 执行指定的查询，返回所有行数据，每个单独的行用数组表示。查询的参数可以是已生成的Date等
     * 对象，而不仅仅是数字和字符串。
     *
     * @param sql    查询语句
     * @param params 参数值
     * @return 查询所有行组成的列表，每行中的每个字段作为数组成员，
     * 传入的查询如果不是标准的查询语句（即返回数据）则效果未定义
     */
    List<Object[]> executeQueryList(String sql, Object... params);

    /** 描述表字段和表中字段的类型的实体类。 */
    final class Column {
        private final String name;
        /**
         * This holds a java.sql.Types code, which picks the value format listed on DbUnitHelper.
         */
        private final int type;

        /**
         * DbUnitTableWriter writes the name as an XML attribute name, so it must be a valid XML
         * name.
         */
        public Column(String name, int type) {
            this.name = name;
            this.type = type;
        }

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }
    }

    /** 描述表中每行数据的字符串数组。 */
    final class Row {
        private final String[] values;

        public Row(String[] values) {
            // Cells are strings in the formats listed on DbUnitHelper. Each cell's position
            // matches the position of its column in the column array.
            this.values = SysUtils.clone(values);
        }

        public final String get(int index) {
            // An index outside 0 to size()-1 throws ArrayIndexOutOfBoundsException.
            return values[index];
        }

        public final int size() {
            return values.length;
        }
    }
}
