/*
 * Moves test data between database tables and XML table files for unit tests, keeping every cell
 * as a string. The tables map holds each table's column names and JDBC types, filled by
 * loadMetaData. That metadata must exist before readXml, load, writeXml or insertAll can handle
 * the table. tableRows holds the current rows per table: readXml fills it from XML and load fills
 * it from the database, while writeXml and insertAll consume it. In the string form, an empty or
 * absent value means SQL NULL, binary data is Base64, and dates use fixed patterns. Each database
 * operation opens its own connection with auto-commit off, commits writes and rolls back reads.
 */
package org.xx.armory.db.junit.impl;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.sql.DataSource;
import javax.xml.stream.XMLStreamException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.SysUtils;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.DbException;
import org.xx.armory.db.impl.SimpleDataSource;
import org.xx.armory.db.junit.DbUnitHelper;
import org.xx.armory.db.junit.DbUnitTableReader;
import org.xx.armory.db.junit.DbUnitTableWriter;

/**
 * Abstract database unit helper implementation.
 */
public abstract class AbstractDbUnitHelper implements DbUnitHelper {

    /**
     * logger instance.
     */
    private final Logger logger = LoggerFactory.getLogger(AbstractDbUnitHelper.class);

    /**
     * data source to be used.
     */
    private final DataSource dataSource;

    /**
     * tables map.
     */
    private final Map<String, Column[]> tables;

    /**
     * table rows map.
     */
    private final Map<String, Row[]> tableRows;

    /**
     * construct AbstractDbUnitHelper instance by specific data source instance.
     *
     * @param dataSource data source to be used
     */
    protected AbstractDbUnitHelper(final DataSource dataSource) {
        Validators.notNull(dataSource, "dataSource");
        this.dataSource = dataSource;
        // LinkedHashMap keeps the order in which tables were first registered; insertAll and
        // clearAll depend on that order.
        this.tables = new LinkedHashMap<>();
        this.tableRows = new LinkedHashMap<>();
    }

    /**
     * construct AbstractDbUnitHelper instance by specific database settings.
     *
     * @param url      jdbc url
     * @param user     user name
     * @param password password
     */
    protected AbstractDbUnitHelper(final String url, final String user, final String password) {
        // The URL and user are required and trimmed; a null or blank password becomes an empty
        // string.
        final SimpleDataSource ds = new SimpleDataSource();
        ds.setUrl(Validators.notBlank(url, "url").trim());
        ds.setUsername(Validators.notBlank(user, "user").trim());
        ds.setPassword(StringUtils.trimToEmpty(password));
        try {
            // The driver class is found by asking DriverManager which registered driver accepts
            // the URL. If no driver accepts it, or initialize fails, the exception is wrapped in
            // DbException.
            ds.setDriverClassName(DriverManager.getDriver(ds.getUrl()).getClass().getName());
            ds.initialize();
        } catch (Exception ex) {
            throw new DbException(ex);
        }
        this.dataSource = ds;
        this.tables = new LinkedHashMap<>();
        this.tableRows = new LinkedHashMap<>();
    }

    /**
     * parse column type and set parameter to preparedStatement.
     *
     * @param ps            prepared statement instance
     * @param index         parameter index
     * @param type          column type
     * @param columnContent column content to be attached
     * @throws SQLException   sql exception
     * @throws ParseException parse exception
     */
    private static void parameter(final PreparedStatement ps, final int index, final int type, final String columnContent) throws SQLException, ParseException {
        // Null and empty content both bind SQL NULL, so this path can never write an empty string
        // into a text column.
        if (columnContent == null || columnContent.length() == 0) {
            ps.setNull(index, type);
            return;
        }

        final byte[] binary;

        switch (type) {
            case Types.BIT:
                // Only the exact text "true" or "1" gives true; "TRUE" or "yes" bind false.
                ps.setBoolean(index, "true".equals(columnContent) || "1".equals(columnContent));
                break;
            case Types.TINYINT:
                ps.setByte(index, Byte.parseByte(columnContent));
                break;
            case Types.SMALLINT:
                ps.setShort(index, Short.parseShort(columnContent));
                break;
            case Types.INTEGER:
                ps.setInt(index, Integer.parseInt(columnContent));
                break;
            case Types.BIGINT:
                // Text that is not a number throws NumberFormatException, which is not a
                // ParseException and so propagates out of insert.
                ps.setBigDecimal(index, new BigDecimal(columnContent));
                break;
            case Types.FLOAT:
                ps.setDouble(index, Double.parseDouble(columnContent));
                break;
            case Types.REAL:
            case Types.DOUBLE:
                ps.setDouble(index, Double.parseDouble(columnContent));
                break;
            case Types.NUMERIC:
            case Types.DECIMAL:
                ps.setBigDecimal(index, new BigDecimal(columnContent));
                break;
            case Types.CHAR:
                ps.setString(index, columnContent);
                break;
            case Types.VARCHAR:
                ps.setString(index, columnContent);
                break;
            case Types.LONGVARCHAR:
                ps.setString(index, columnContent);
                break;
            case Types.DATE:
                // DateUtils.parseDate throws ParseException when the text does not match the
                // pattern; insert catches that and binds NULL instead.
                ps.setDate(index, new Date(DateUtils.parseDate(columnContent, "yyyy-MM-dd").getTime()));
                break;
            case Types.TIME:
                ps.setTime(index, new Time(DateUtils.parseDate(columnContent, "HH:mm:ss").getTime()));
                break;
            case Types.TIMESTAMP:
                // The patterns are tried in order, so a date without a time is accepted and
                // becomes midnight of that day.
                ps.setTimestamp(index, new Timestamp(DateUtils.parseDate(columnContent, "yyyy-MM-dd", "yyyy-MM-dd HH:mm:ss").getTime()));
                break;
            case Types.BINARY:
                // Text that is not valid Base64 makes the decoder throw IllegalArgumentException.
                binary = Base64.getDecoder().decode(columnContent);
                ps.setBytes(index, binary);
                break;
            case Types.VARBINARY:
                binary = Base64.getDecoder().decode(columnContent);
                ps.setBytes(index, binary);
                break;
            case Types.LONGVARBINARY:
                binary = Base64.getDecoder().decode(columnContent);
                ps.setBytes(index, binary);
                break;
            case Types.ARRAY:
                ps.setArray(index, null);
                break;
            case Types.BLOB:
                binary = Base64.getDecoder().decode(columnContent);
                ps.setBytes(index, binary);
                break;
            case Types.BOOLEAN:
                ps.setBoolean(index, "true".equals(columnContent) || "1".equals(columnContent));
                break;
            case Types.NCHAR:
                ps.setString(index, columnContent);
                break;
            case Types.NVARCHAR:
                ps.setString(index, columnContent);
                break;
            case Types.LONGNVARCHAR:
                ps.setString(index, columnContent);
                break;
            // Any other type is bound as text, and conversion is left to the driver.
            default:
                ps.setString(index, columnContent);
        }
    }

    /**
     * return big integer.
     *
     * @param value value to be used
     * @param defValue default value
     * @return big integer
     */
    protected static BigInteger checkBigInteger(final Long value, final String defValue) {
        // A non-null value wins. Otherwise the trimmed default text is parsed, and a null default
        // gives zero. Example: (null, " 42 ") yields 42; (7, "42") yields 7.
        final String checkDef = defValue == null ? "" : defValue.trim();
        return value != null
                ? BigInteger.valueOf(value)
                : !checkDef.isEmpty()
                ? new BigInteger(checkDef)
                : BigInteger.ZERO;
    }

    /**
     * return big integer.
     *
     * @param value value to be used
     * @param defValue default value
     * @return big integer
     */
    protected static BigInteger checkBigInteger(final Long value, final long defValue) {
        // Same choice as above, but the default is already a number, so nothing is parsed.
        return value != null
                ? BigInteger.valueOf(value)
                : BigInteger.valueOf(defValue);
    }

    /**
     * return sql connection.
     *
     * @return sql connection
     * @throws SQLException sql exception
     */
    protected final Connection connection() throws SQLException {
        // The caller owns the connection and must close it. Because auto-commit is off, the caller
        // must also commit or roll back.
        final Connection conn = dataSource.getConnection();
        conn.setAutoCommit(false);
        return conn;
    }

    /**
     * wrap object name with vendor-specified quotation marks.
     * <p>DB developers can override this method if quotation marks are different among DB vendors.</p>
     *
     * @param identity object name
     * @return wrapped object name
     */
    protected String wrap(final String identity) {
        // By default names are used unquoted; a subclass can override this to add vendor quoting.
        return identity;
    }

    /**
     * composite insertion statement.
     *
     * @param tableName   table to be inserted
     * @param columnNames column to be inserted
     * @return insert statement
     */
    private String insertSql(final String tableName, final String[] columnNames) {
        // The table name is upper-cased before wrap; column names are used exactly as the metadata
        // reported them.
        final String t = Validators.notBlank(tableName, "tableName").trim().toUpperCase();
        Validators.notEmpty(columnNames, "columnNames");

        // Example: table "users" with columns ID and NAME yields "INSERT INTO USERS (ID,NAME)
        // VALUES (?,?)".
        final StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO ").append(wrap(t)).append(" (");
        for (int i = 0; i < columnNames.length; i++) {
            sb.append(wrap(columnNames[i]));
            if (i < columnNames.length - 1) {
                sb.append(",");
            }
        }
        sb.append(") VALUES (");
        for (int i = 0; i < columnNames.length; i++) {
            sb.append("?");
            if (i < columnNames.length - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * composite delete statement.
     *
     * @param tableName table to be deleted
     * @return delete statement
     */
    private String cleanSql(final String tableName) {
        // The table is upper-cased here as in insertSql. Example: "orders" yields "DELETE FROM
        // ORDERS".
        final String t = Validators.notBlank(tableName, "tableName").trim().toUpperCase();
        return "DELETE FROM " + wrap(t);
    }

    /**
     * composite select statement.
     *
     * @param tableName table to be selected
     * @param where     where clause to be used
     * @return select statement
     */
    private String selectSql(final String tableName, final String where) {
        // Unlike insertSql and cleanSql, the name is not upper-cased here. The where text is
        // appended as given and must be non-null, since isEmpty is called on it.
        final String t = Validators.notBlank(tableName, "tableName").trim();
        final String sql = "SELECT * FROM " + wrap(t);
        // Example: ("T", "ID = 1") yields "SELECT * FROM T WHERE ID = 1"; an empty where yields
        // "SELECT * FROM T".
        return where.isEmpty() ? sql : sql + " WHERE " + where;
    }

    /**
     * restores column types directly from DB.
     *
     * @param tableName table of which metadata is demanded
     * @return metadata of specified table
     */
    private Column[] metaData(final String tableName) {
        final String t = Validators.notBlank(tableName, "tableName").trim().toUpperCase();

        try (final Connection connection = connection()) {
            try (final Statement statement = connection.createStatement()) {
                statement.setFetchDirection(ResultSet.FETCH_FORWARD);
                statement.setFetchSize(1);

                // The predicate 0 = 1 matches no rows but still returns the full column metadata.
                // The name is not passed through wrap here.
                final String sql = "SELECT * FROM " + t + " WHERE 0 = 1";
                try (final ResultSet resultSet = statement.executeQuery(sql)) {
                    final ResultSetMetaData metaData = resultSet.getMetaData();
                    final int columnCount = metaData.getColumnCount();
                    final Column[] columns = new Column[columnCount];
                    for (int i = 0; i < columnCount; i++) {
                        // JDBC column positions are 1-based, so array slot i reads column i + 1.
                        columns[i] = new Column(metaData.getColumnName(i + 1), metaData.getColumnType(i + 1));
                    }
                    // With auto-commit off, the read transaction is ended by rollback before the
                    // connection closes.
                    connection.rollback();
                    return columns;
                }
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }

    /**
     * execute select statement.
     *
     * @param tableName table where data want to be selected from
     * @param where     where clause
     * @return result set
     */
    private Row[] resultSet(final String tableName, final String where) {
        final String t = Validators.notBlank(tableName, "tableName").trim();
        // loadMetaData must have run for this table, otherwise Validators.notNull rejects the
        // missing column array.
        final Column[] columns = Validators.notNull(tables.get(t), t + ".columns");

        try (final Connection connection = connection()) {
            try (final Statement statement = connection.createStatement()) {
                statement.setFetchDirection(ResultSet.FETCH_FORWARD);
                // A fetch size of 0 leaves the batch size to the driver.
                statement.setFetchSize(0);

                final String sql = selectSql(t, where.trim());
                try (final ResultSet resultSet = statement.executeQuery(sql)) {
                    final List<Row> content = new ArrayList<>();

                    while (resultSet.next()) {
                        // The row width comes from the query, but each type is taken by position
                        // from the stored metadata. This relies on SELECT * returning the same
                        // columns in the same order as when metadata was loaded.
                        final String[] row = new String[resultSet.getMetaData().getColumnCount()];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = content(resultSet, i + 1, columns[i].getType());
                        }
                        content.add(new Row(row));
                    }

                    connection.rollback();
                    return content.toArray(new Row[0]);
                }
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }

    /**
     * join column content to string if any.
     *
     * @param resultSet current query result set
     * @param index     column index
     * @param type      column type
     * @return column string
     * @throws SQLException sql exception
     */
    private String content(final ResultSet resultSet, final int index, final int type) throws SQLException {
        Validators.notNull(resultSet, "resultSet");

        // This is the inverse of parameter: each type is formatted so that parameter can read it
        // back, and SQL NULL becomes "". Example: a BIT true becomes "true", which parameter binds
        // as true again.
        switch (type) {
            case Types.BIT:
                final boolean blValue = resultSet.getBoolean(index);
                // wasNull must be checked after the getter, because primitive getters return false
                // or 0 for NULL.
                return resultSet.wasNull() ? "" : blValue ? "true" : "false";
            case Types.TINYINT:
                final byte btValue = resultSet.getByte(index);
                return resultSet.wasNull() ? "" : String.valueOf(btValue);
            case Types.SMALLINT:
                final short shValue = resultSet.getShort(index);
                return resultSet.wasNull() ? "" : String.valueOf(shValue);
            case Types.INTEGER:
                final int intValue = resultSet.getInt(index);
                return resultSet.wasNull() ? "" : String.valueOf(intValue);
            case Types.BIGINT:
                final BigDecimal decimalValue = resultSet.getBigDecimal(index);
                return resultSet.wasNull() ? "" : decimalValue.toString();
            case Types.FLOAT:
                final double flValue = resultSet.getDouble(index);
                return resultSet.wasNull() ? "" : String.valueOf(flValue);
            case Types.REAL:
            case Types.DOUBLE:
                final double dbValue = resultSet.getDouble(index);
                return resultSet.wasNull() ? "" : String.valueOf(dbValue);
            case Types.NUMERIC:
            case Types.DECIMAL:
                final BigDecimal numericValue = resultSet.getBigDecimal(index);
                return resultSet.wasNull() ? "" : numericValue.toString();
            case Types.CHAR:
                final String chValue = resultSet.getString(index);
                return resultSet.wasNull() ? "" : chValue;
            case Types.VARCHAR:
                final String vcValue = resultSet.getString(index);
                return resultSet.wasNull() ? "" : vcValue;
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                final String vvcValue = resultSet.getString(index);
                return resultSet.wasNull() ? "" : vvcValue;
            case Types.DATE:
                final Date dateValue = resultSet.getDate(index);
                // Uses the same pattern that parameter parses for DATE.
                return resultSet.wasNull() ? "" : DateFormatUtils.format(dateValue, "yyyy-MM-dd");
            case Types.TIME:
                final Time timeValue = resultSet.getTime(index);
                return resultSet.wasNull() ? "" : DateFormatUtils.format(timeValue, "HH:mm:ss");
            case Types.TIMESTAMP:
                final Timestamp tsValue = resultSet.getTimestamp(index);
                // Formatted to whole seconds, so fractional seconds are dropped; parameter reads
                // the text back with its second TIMESTAMP pattern.
                return resultSet.wasNull() ? "" : DateFormatUtils.format(tsValue, "yyyy-MM-dd HH:mm:ss");
            case Types.BINARY:
                final byte[] byValue = resultSet.getBytes(index);
                // Encoded as Base64 to match the decoding in parameter.
                return resultSet.wasNull() ? "" : Base64.getEncoder().encodeToString(byValue);
            case Types.VARBINARY:
                final byte[] bypValue = resultSet.getBytes(index);
                return resultSet.wasNull() ? "" : Base64.getEncoder().encodeToString(bypValue);
            case Types.LONGVARBINARY:
            case Types.BLOB:
                final byte[] blobValue = resultSet.getBytes(index);
                return resultSet.wasNull() ? "" : Base64.getEncoder().encodeToString(blobValue);
            case Types.ARRAY:
                final java.sql.Array sqlArray = resultSet.getArray(index);
                // A null array returns before the cast, since getArray is not called on it.
                if (sqlArray == null) {
                    return "";
                }
                final Object[] aryValue = (Object[]) sqlArray.getArray();
                // StringUtils.join writes null elements as empty text. Example: {1, null, 3}
                // becomes "1,,3".
                return resultSet.wasNull() ? "" : StringUtils.join(aryValue, ',');
            case Types.BOOLEAN:
                final boolean booleanValue = resultSet.getBoolean(index);
                return resultSet.wasNull() ? "" : booleanValue ? "true" : "false";
            default:
                // Other types fall back to the string form of the driver's object.
                final Object defObjValue = resultSet.getObject(index);
                return resultSet.wasNull() ? "" : String.valueOf(defObjValue);
        }
    }

    @Override
    public void readXml(final String tableName, final InputStream stream) throws XMLStreamException {
        final String t = Validators.notBlank(tableName, "tableName").trim();
        Validators.notNull(stream, "stream");

        // The table must be registered by loadMetaData first; otherwise this is an
        // IllegalArgumentException.
        final Column[] tableColumns = tables.get(t);
        if (tableColumns == null) {
            throw new IllegalArgumentException("illegal table name: " + t);
        }

        final Row[] rows = DbUnitTableReader.read(stream).stream()
                .map(map -> {
                    final String[] array = new String[tableColumns.length];
                    for (final Map.Entry<String, String> entry : map.entrySet()) {
                        for (int i = 0; i < tableColumns.length; i++) {
                            if (tableColumns[i].getName().equalsIgnoreCase(entry.getKey())) {
                                array[i] = entry.getValue();
                            }
                        }
                    }
                    return new Row(array);
                })
                .toArray(Row[]::new);

        logger.debug("read {} row(s) for {}", rows.length, t);
        // Replaces any rows previously read or loaded for this table.
        tableRows.put(t, rows);
    }

    @Override
    public void loadMetaData(final String tableName) {
        final String t = Validators.notBlank(tableName, "tableName").trim();
        // Re-loading a table refreshes its columns but keeps its original position, because
        // LinkedHashMap does not reorder an existing key.
        tables.put(t, metaData(t));
    }

    @Override
    public void load(final String tableName) {
        // An empty where clause selects the whole table.
        load(tableName, "");
    }

    @Override
    public void load(final String tableName, final String where) {
        final String t = Validators.notBlank(tableName, "tableName").trim();
        // Overwrites any rows from readXml with the current database contents.
        tableRows.put(t, resultSet(t, where));
    }

    @Override
    public void writeXml(final String tableName, final OutputStream stream) throws XMLStreamException {
        final String t = Validators.notBlank(tableName, "tableName").trim();
        // Metadata is required; the rows are whatever readXml or load last stored.
        final Column[] columns = Validators.notNull(tables.get(t), t + ".columns");
        DbUnitTableWriter.write(t, columns, tableRows.get(t), stream);
    }

    @Override
    public void ddl(final String sql) {
        logger.trace("DDL SQL: " + sql);
        // The statement runs on its own connection and is committed at once; SQL errors are
        // wrapped in DbException.
        try (final Connection connection = connection()) {
            try (final Statement statement = connection.createStatement()) {
                statement.execute(sql);
                connection.commit();
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }

    @Override
    public void insertAll(final boolean clean) {
        // The key set is copied to an array so tables can be walked backwards.
        final String[] tableNames = tables.keySet().toArray(new String[0]);
        if (clean) {
            // Tables are deleted in reverse registration order and then inserted in forward order.
            // When referenced tables are registered before the tables that point to them, children
            // are emptied first and parents are filled first.
            for (int i = tableNames.length - 1; i >= 0; i--) {
                clear(tableNames[i]);
            }
        }
        for (final String n : tableNames) {
            final Column[] columns = tables.get(n);
            // Every registered table needs rows from readXml or load; a null entry makes insert's
            // notNull check throw.
            final Row[] rows = tableRows.get(n);
            insert(n, columns, rows);
        }
    }

    @Override
    public void clearAll() {
        try (final Connection connection = connection()) {
            try (final Statement statement = connection.createStatement()) {
                // Unlike insertAll's cleanup, all deletes share one connection and one commit, so
                // a failure part-way commits none of them.
                final String[] tableNames = tables.keySet().toArray(new String[0]);
                for (int i = tableNames.length - 1; i >= 0; i--) {
                    statement.executeUpdate(cleanSql(tableNames[i]));
                }
                connection.commit();
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }

    @Override
    public Object[] executeQuery(final String sql, final Object... parameters) {
        final List<Object[]> rows = executeQueryList(sql, parameters);
        // Returns only the first row, or null when the query finds nothing.
        if (rows == null) {
            return null;
        }
        if (rows.size() == 0) {
            return null;
        }
        return rows.get(0);
    }

    @Override
    public List<Object[]> executeQueryList(final String sql, final Object... parameters) {
        // The connection comes from connection(), so auto-commit is off here too.
        try (Connection connection = connection()) {
            try (final PreparedStatement ps = connection.prepareStatement(sql)) {

                // set parameters
                for (int i = 0; i < parameters.length; i++) {
                    final Object v = parameters[i];
                    // Null parameters are rejected, because the SQL type for setNull cannot be
                    // inferred from a null.
                    if (v == null) {
                        throw new NullPointerException("Parameters[" + i + "] is null");
                    }
                    if (v instanceof Integer) {
                        ps.setInt(i + 1, (Integer) v);
                    } else if (v instanceof Long) {
                        // Long and BigInteger are bound as BigDecimal, matching how parameter
                        // handles BIGINT.
                        ps.setBigDecimal(i + 1, BigDecimal.valueOf((Long) v));
                    } else if (v instanceof BigDecimal) {
                        ps.setBigDecimal(i + 1, (BigDecimal) v);
                    } else if (v instanceof BigInteger) {
                        ps.setBigDecimal(i + 1, new BigDecimal((BigInteger) v));
                    } else if (v instanceof Byte) {
                        ps.setByte(i + 1, (Byte) v);
                    } else if (v instanceof Short) {
                        ps.setShort(i + 1, (Short) v);
                    } else if (v instanceof Double) {
                        ps.setDouble(i + 1, (Double) v);
                    } else if (v instanceof Float) {
                        ps.setFloat(i + 1, (Float) v);
                    }
                    // anything else is bound as string
                    else {
                        // Example: a Boolean is bound as the text "true" or "false", and a
                        // java.util.Date as its toString text.
                        ps.setString(i + 1, String.valueOf(v));
                    }
                }

                try (final ResultSet resultSet = ps.executeQuery()) {
                    final ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
                    final int columnCount = resultSetMetaData.getColumnCount();
                    // get rows
                    final List<Object[]> cells = new ArrayList<>();
                    while (resultSet.next()) {
                        final Object[] cellValues = new Object[columnCount];
                        for (int i = 0; i < columnCount; i++) {
                            final int index = i + 1;
                            // Types come from this query's own metadata, not from the tables map,
                            // so any SQL works here without loadMetaData.
                            final int type = resultSetMetaData.getColumnType(index);
                            cellValues[i] = getRowValue(resultSet, index, type);
                        }
                        cells.add(cellValues);
                    }
                    // Reads end with rollback, as in resultSet.
                    connection.rollback();
                    return cells;
                }
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }

    /**
     * get row value by column type.
     *
     * @param resultSet current query result set
     * @param index column index
     * @param type column type
     * @return java-type value
     * @throws SQLException sql exception
     */
    private Object getRowValue(final ResultSet resultSet, final int index, final int type) throws SQLException {
        switch (type) {
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                final String vcValue = resultSet.getString(index);
                // Text is trimmed and NULL becomes "", never null. Example: "  a " returns "a".
                return StringUtils.trimToEmpty(vcValue);
            case Types.DATE:
                final Date dateValue = resultSet.getDate(index);
                // JDBC date and time values are converted to plain java.util.Date holding the same
                // milliseconds.
                return dateValue != null ? new java.util.Date(dateValue.getTime()) : null;
            case Types.TIME:
                final Time timeValue = resultSet.getTime(index);
                return timeValue != null ? new java.util.Date(timeValue.getTime()) : null;
            case Types.TIMESTAMP:
                final Timestamp tsValue = resultSet.getTimestamp(index);
                return tsValue != null ? new java.util.Date(tsValue.getTime()) : null;
            case Types.BINARY:
                return resultSet.getBytes(index);
            case Types.BLOB:
                final Blob blob = resultSet.getBlob(index);
                if (blob == null) {
                    return null;
                }
                try {
                    long length = blob.length();
                    // The length is cast to int and Blob positions start at 1. free runs in
                    // finally so the blob is released even if reading fails.
                    return blob.getBytes(1, (int) length);
                } finally {
                    blob.free();
                }
            default:
                // Every other type, including VARBINARY and CHAR, is returned as the driver's
                // object, untrimmed.
                return resultSet.getObject(index);
        }
    }

    /**
     * insert all rows matching metadata into table.
     *
     * @param tableName table into which data is inserted
     * @param columns   table metadata
     * @param rows      rows data
     */
    private void insert(final String tableName, final Column[] columns, final Row[] rows) {
        final String t = Validators.notBlank(tableName, "tableName").trim();
        Validators.notEmpty(columns, "columns");
        Validators.notNull(rows, "rows");

        // The SQL is built and logged before the empty check, so tables without rows are still
        // validated.
        final String insert = insertSql(t, Stream.of(columns).map(Column::getName).toArray(String[]::new));
        logger.trace("INSERT SQL: " + insert);

        if (rows.length == 0) {
            logger.debug("no rows found of {}", t);
            return;
        }

        for (final Row row : rows) {
            // All rows are checked before any connection is opened. Shorter rows are rejected,
            // while extra trailing values are ignored because only columns.length positions are
            // bound.
            if (row.size() < columns.length) {
                throw new IllegalStateException("expected " + columns.length + " values, but " + row.size() + " got");
            }
        }

        try (final Connection connection = connection()) {
            try (final PreparedStatement ps = connection.prepareStatement(insert)) {
                for (final Row row : rows) {
                    for (int i = 0; i < columns.length; i++) {
                        final Object obj = row.get(i);
                        try {
                            parameter(ps, i + 1, columns[i].getType(), row.get(i));
                        } catch (ParseException ex) {
                            logger.warn("cannot create parameter[{}] of {}, {}", i + 1, obj, SysUtils.dumpException(ex));
                            ps.setNull(i + 1, columns[i].getType());
                        }
                    }
                    // Each row is a separate executeUpdate in one transaction. The commit happens
                    // once after all rows, so an SQLException part-way commits none of them.
                    ps.executeUpdate();
                }
                connection.commit();
                logger.debug("inserted {} row(s) into {}", rows.length, t);
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }

    /**
     * delete all rows in specified table.
     *
     * @param tableName table from which data will be deleted
     */
    private void clear(final String tableName) {
        final String t = Validators.notBlank(tableName, "tableName").trim();

        try (final Connection connection = connection()) {
            try (final Statement statement = connection.createStatement()) {
                // Each table is deleted on its own connection and commit, unlike clearAll; the
                // deleted row count is only logged.
                final int num = statement.executeUpdate(cleanSql(t));
                logger.debug("deleted {} row(s) from {}", num, t);
                connection.commit();
            }
        } catch (SQLException ex) {
            throw new DbException(ex);
        }
    }
}
