/*
 * Runs SQL text and stored procedure calls for a session enrolled in a Transaction, turning named
 * placeholders into JDBC statements and result sets into mapped objects. Callers add Parameter
 * objects and set paging, fetch size or auto-key options, then call a query or update method; each
 * one rewrites the text (prepareSQL or prepareProc), logs it, prepares a statement on the
 * ConnectionRef obtained in initialize, binds values through addParameter and executes it. Rows
 * flow through InnerDbRow, a forward-only cursor, into a Mapper, and map applies the paging
 * window. The parameter list is per-session state that is cleared after every statement, and the
 * query methods also reset paging.
 */
package org.xx.armory.db.impl;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xx.armory.commons.AbstractLifeCycle;
import org.xx.armory.commons.SysUtils;
import org.xx.armory.commons.Validators;
import org.xx.armory.db.ConnectionRef;
import org.xx.armory.db.DbException;
import org.xx.armory.db.DbRow;
import org.xx.armory.db.Mapper;
import org.xx.armory.db.Parameter;
import org.xx.armory.db.ParameterBuilder;
import org.xx.armory.db.ParameterDirection;
import org.xx.armory.db.ParameterType;
import org.xx.armory.db.Session;
import org.xx.armory.db.Transaction;

abstract class AbstractSession extends AbstractLifeCycle implements Session {

    /**
     * Group 2 captures a name written as #name# and group 4 a name written as $name$; names must
     * start with a letter or underscore, so text such as #1# is left untouched.
     */
    private static final Pattern PARAMETER_PLACEHOLDER = Pattern.compile("(#([a-zA-Z_][a-zA-Z0-9_]*)#)|(\\$([a-zA-Z_][a-zA-Z0-9_]*)\\$)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private final Logger logger = LoggerFactory.getLogger(AbstractSession.class);
    /**
     * Supplies the connection through enroll and is marked dirty after each update or procedure
     * call.
     */
    private final Transaction transaction;
    /**
     * Parameters added by the caller and consumed by the next statement; lookups against this list
     * are by name, and binding order comes from the rewritten SQL.
     */
    private final List<Parameter> parameters;
    /**
     * Null until initialize enrolls the session, so no statement can be prepared before that call.
     */
    private ConnectionRef connection;
    /**
     * Generated key captured by the most recent update, or null when no auto key was configured.
     */
    private Object lastRowId;
    /**
     * Number of mapper results to skip before collecting; reset to 0 after every query.
     */
    private int startRowIndex;
    /**
     * Upper bound on collected results, where 0 means no limit; reset to 0 after every query.
     */
    private int maximumRows;
    /**
     * Fetch size hint for query; 0 leaves the driver default, and it is not cleared between
     * statements.
     */
    private int fetchSize;
    /**
     * Empty means no generated keys are requested, "*" lets the driver return its own keys, and
     * any other value names the key column.
     */
    private String autoKey;

    AbstractSession(final Transaction transaction) {
        this.transaction = Validators.notNull(transaction, "transaction");
        this.connection = null;
        // Starting empty rather than null matters because update calls autoKey.isEmpty directly.
        this.autoKey = "";
        this.lastRowId = null;
        this.parameters = new ArrayList<>();
        this.startRowIndex = 0;
        this.maximumRows = 0;
        this.fetchSize = 0;
    }

    /**
     * Returns the first non-null parameter whose name matches ignoring case, or null when there is
     * none, so "ID" finds a parameter named "id".
     */
    private static Parameter getParameterByName(final String parameterName, final Collection<? extends Parameter> parameters) {
        Validators.notBlank(parameterName, "parameterName");
        if ((parameters == null) || (parameters.size() == 0)) {
            return null;
        }
        for (final Parameter parameter : parameters) {
            if ((parameter != null) && parameterName.equalsIgnoreCase(parameter.getName())) {
                return parameter;
            }
        }
        return null;
    }

    /**
     * Copies OUT values back into the parameter objects after a call; index i + 1 matches the
     * position used by addParameters because both walk the same list in the same order.
     */
    private static void retrieveOutParameters(final CallableStatement statement, final List<? extends Parameter> parameters) throws SQLException {
        Validators.notNull(statement, "statement");
        Validators.notNull(parameters, "parameters");

        for (int i = 0; i < parameters.size(); i++) {
            final Parameter parameter = parameters.get(i);
            if (parameter.getDirections().contains(ParameterDirection.OUT)) {
                switch (parameter.getParameterType()) {
                    case STRING:
                        parameter.setValue(statement.getString(i + 1));
                        break;
                    case INTEGER:
                        // Numbers are read as BigDecimal and narrowed, so an OUT value of 42.9
                        // becomes the long 42 because longValue drops the fraction.
                        final BigDecimal intValue = statement.getBigDecimal(i + 1);
                        parameter.setValue(intValue == null ? null : intValue.longValue());
                        break;
                    case DECIMAL:
                        parameter.setValue(statement.getBigDecimal(i + 1));
                        break;
                    case DATETIME:
                    case START_DATE:
                    case START_MONTH:
                    case START_YEAR:
                    case END_DATE:
                    case END_MONTH:
                    case END_YEAR:
                        parameter.setValue(statement.getTimestamp(i + 1));
                        break;
                    case DOUBLE:
                        final BigDecimal doubleValue = statement.getBigDecimal(i + 1);
                        parameter.setValue(doubleValue == null ? null : doubleValue.doubleValue());
                        break;
                    case BOOLEAN:
                        final BigDecimal booleanValue = statement.getBigDecimal(i + 1);
                        // Mirrors the 1/0 encoding used when binding: any non-zero number, such as
                        // 2, becomes TRUE.
                        parameter.setValue(booleanValue == null ? null : (booleanValue.intValue() == 0) ? Boolean.FALSE : Boolean.TRUE);
                        break;
                    case BINARY:
                        final Blob blobValue = statement.getBlob(i + 1);
                        // When the driver returns no blob, setValue is not called, so the
                        // parameter keeps whatever value it held before the call.
                        if (blobValue != null) {
                            try {
                                // Blob positions start at 1, so this copies the whole content;
                                // free runs even if the copy fails.
                                parameter.setValue(blobValue.getBytes(1, (int) blobValue.length()));
                            } finally {
                                blobValue.free();
                            }
                        }
                        break;
                    case RESULT_SET:
                        parameter.setValue(null);
                        break;
                    default:
                        throw new IllegalArgumentException("illegal parameter type: " + parameter.getParameterType());
                }
            }
        }
    }

    /**
     * Converts one row to an array of plain Java values chosen by the JDBC column type:
     * integer-like types become Long, binary types byte arrays, dates a Calendar, and anything
     * else a String.
     */
    private static Object[] mapRow(final ResultSet resultSet, final ResultSetMetaData resultSetMetaData) throws SQLException {
        Validators.notNull(resultSet, "rs");
        Validators.notNull(resultSetMetaData, "resultSetMetaData");

        final int colCount = resultSetMetaData.getColumnCount();
        final Object[] row = new Object[colCount];
        for (int i = 1; i <= colCount; i++) {
            final int colType = resultSetMetaData.getColumnType(i);
            final Object value;
            switch (colType) {
                case Types.BIT:
                case Types.TINYINT:
                case Types.BIGINT:
                case Types.INTEGER:
                case Types.BOOLEAN:
                    value = resultSet.getLong(i);
                    break;
                case Types.LONGVARBINARY:
                case Types.VARBINARY:
                case Types.BLOB:
                case Types.CLOB:
                    value = resultSet.getBytes(i);
                    break;
                case Types.DECIMAL:
                    value = resultSet.getBigDecimal(i);
                    break;
                case Types.FLOAT:
                case Types.REAL:
                case Types.DOUBLE:
                    value = resultSet.getDouble(i);
                    break;
                case Types.DATE:
                case Types.TIMESTAMP:
                    final Calendar calendar = Calendar.getInstance();
                    calendar.setTime(new java.util.Date(resultSet.getTimestamp(i).getTime()));
                    value = calendar;
                    break;
                default:
                    value = resultSet.getString(i);
                    break;
            }
            // wasNull must be checked after the read, since primitive getters return 0 or 0.0 for
            // SQL NULL; such columns are stored as null instead.
            row[i - 1] = resultSet.wasNull() ? null : value;
        }
        return row;
    }

    /**
     * Reads the whole character stream of a CLOB into a String and frees the CLOB afterwards
     * whether or not reading succeeded; SQL and I/O failures are rethrown as DbException.
     */
    private static String clobToString(final Clob clob) {
        if (clob == null) {
            return null;
        }

        try {
            return SysUtils.readString(clob.getCharacterStream());
        } catch (final SQLException ex) {
            throw new DbException(ex);
        } catch (final IOException ex) {
            throw new DbException(ex);
        } finally {
            try {
                clob.free();
            } catch (final SQLException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the driver's generated keys after an update and returns column 1 of the last key row,
     * so a multi-row insert yields only the final key; nothing is read when autoKey is blank.
     */
    private Object getGeneratedKey(final Statement statement, final String autoKey) throws SQLException {
        Object ret = null;

        if ((autoKey != null) && (!autoKey.isEmpty())) {
            try (final ResultSet resultSet = statement.getGeneratedKeys()) {
                if (resultSet != null) {
                    while (resultSet.next()) {
                        ret = resultSet.getObject(1);
                    }
                }
            }

            if (ret != null) {
                logger.trace("auto generated key \"{}\": \"{}\" found", autoKey, ret);
            } else {
                logger.warn("auto generated key \"{}\" not found", autoKey);
            }
        }

        return ret;
    }

    @Override
    public void initialize() throws Exception {
        super.initialize();
        // enroll supplies the connection this session uses for all later statements, so it must
        // run after the base class has initialized.
        connection = transaction.enroll(this);
    }

    @Override
    public void dispose() throws Exception {
        super.dispose();
        // Removes the session from its transaction once the base disposal has run.
        transaction.revoke(this);
    }

    /**
     * Binds parameters by 1-based position; a null entry leaves its position unbound while later
     * entries keep their original indexes.
     */
    private void addParameters(final PreparedStatement statement, final List<? extends Parameter> parameters) throws SQLException {
        Validators.notNull(statement, "statement");
        if ((parameters != null) && (parameters.size() > 0)) {
            for (int i = 0; i < parameters.size(); i++) {
                final Parameter parameter = parameters.get(i);
                if (parameter != null) {
                    addParameter(statement, i + 1, parameter);
                }
            }
        }
    }

    /**
     * The generated-key mode comes from autoKey: blank asks for none, "*" asks for
     * RETURN_GENERATED_KEYS, and any other value is passed as the single key column name.
     */
    private PreparedStatement prepareStatement(final String sql, final List<? extends Parameter> parameters) throws SQLException {
        final PreparedStatement statement;
        if (StringUtils.isBlank(autoKey)) {
            statement = connection.execute(conn -> conn.prepareStatement(sql, Statement.NO_GENERATED_KEYS));
        } else if ("*".equals(autoKey)) {
            statement = connection.execute(conn -> conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS));
        } else {
            statement = connection.execute(conn -> conn.prepareStatement(sql, new String[]{autoKey}));
        }

        addParameters(statement, parameters);
        return statement;
    }

    /**
     * Procedure calls never request generated keys; parameters are bound right after preparing so
     * OUT slots are registered before execution.
     */
    private CallableStatement prepareCall(final String sql, final List<? extends Parameter> parameters) throws SQLException {
        final CallableStatement statement = connection.execute(connection -> connection.prepareCall(sql));
        addParameters(statement, parameters);
        return statement;
    }

    @Override
    public ParameterBuilder newParameter(final String name) {
        return new SimpleParameterBuilder(this, name);
    }

    @Override
    public void addParameter(final Parameter parameter) {
        this.parameters.add(Validators.notNull(parameter, "parameter"));
    }

    @Override
    public Session clearParameters() {
        this.parameters.clear();
        return this;
    }

    @Override
    public Session setStartRowIndex(final int startRowIndex) {
        this.startRowIndex = startRowIndex;
        return this;
    }

    @Override
    public Session setMaximumRows(final int maximumRows) {
        this.maximumRows = maximumRows;
        return this;
    }

    @Override
    public Session setFetchSize(final int fetchSize) {
        Validators.greaterThanOrEqual(fetchSize, "fetchSize", 0);
        this.fetchSize = fetchSize;
        return this;
    }

    @Override
    public Session setAutoKey(final String autoKey) {
        // Trimming to empty keeps autoKey non-null, so "  id " is stored as "id" and null as "".
        this.autoKey = StringUtils.trimToEmpty(autoKey);
        return this;
    }

    @Override
    public <T> List<T> query(final String sql, final Mapper<T> mapper) {
        Validators.notBlank(sql, "sql");
        Validators.notNull(mapper, "mapper");
        final ImmutablePair<String, List<Parameter>> pair = prepareSQL(sql);
        logSql(pair.left, pair.right);

        try {
            try (PreparedStatement statement = prepareStatement(pair.left, pair.right)) {
                statement.setFetchDirection(ResultSet.FETCH_FORWARD);
                if (fetchSize > 0) {
                    statement.setFetchSize(fetchSize);
                }
                // Closing the statement also closes the result set, so map must read every row it
                // needs before the try block exits.
                return map(statement.executeQuery(), mapper);
            }
        } catch (final SQLException ex) {
            throw new DbException(ex);
        } finally {
            // Runs on both success and failure, so parameters and the paging window never leak
            // into the next statement.
            reset();
        }
    }

    @Override
    public <T> Optional<T> querySingle(final String sql, final Mapper<T> mapper) {
        Validators.notBlank(sql, "sql");
        Validators.notNull(mapper, "mapper");
        final ImmutablePair<String, List<Parameter>> pair = prepareSQL(sql);
        logSql(pair.left, pair.right);

        try {
            try (final PreparedStatement statement = prepareStatement(pair.left, pair.right)) {
                statement.setFetchDirection(ResultSet.FETCH_FORWARD);
                // Only one mapped result is needed, so a fetch size of 1 is requested, which
                // replaces any configured fetchSize for this call.
                statement.setFetchSize(1);
                return mapSingle(statement.executeQuery(), mapper);
            }
        } catch (final SQLException ex) {
            throw new DbException(ex);
        } finally {
            reset();
        }
    }

    @Override
    public int update(final String sql) {
        Validators.notBlank(sql, "sql");
        final ImmutablePair<String, List<Parameter>> pair = prepareSQL(sql);
        logSql(pair.left, pair.right);

        try {
            try (PreparedStatement statement = prepareStatement(pair.left, pair.right)) {
                final int ret = statement.executeUpdate();
                // Marks the transaction dirty before the key is read, so the transaction treats it
                // as having pending changes even if key retrieval throws.
                transaction.setDirty();
                lastRowId = autoKey.isEmpty() ? null : getGeneratedKey(statement, autoKey);
                return ret;
            }
        } catch (final SQLException ex) {
            throw new DbException(ex);
        } finally {
            // Only parameters are cleared here; startRowIndex and maximumRows keep their values
            // for the next statement.
            parameters.clear();
        }
    }

    @Override
    public <T> List<T> queryProc(final String procedure, final Mapper<T> mapper) {
        Validators.notBlank(procedure, "procedure");
        Validators.notNull(mapper, "mapper");
        // The call text is built from every session parameter in insertion order, not from
        // placeholders in the procedure name.
        final ImmutablePair<String, List<Parameter>> pair = prepareProc(procedure, true);
        logSql(pair.left, pair.right);

        try {
            try (final CallableStatement statement = prepareCall(pair.left, pair.right)) {
                statement.execute();
                // Procedure calls are treated as writes even when they only return rows.
                transaction.setDirty();
                // OUT values are copied into the parameter objects before the result set is
                // mapped, so a caller holding those parameters can read them once this method
                // returns.
                retrieveOutParameters(statement, pair.getRight());
                return map(getProcResultSet(statement), mapper);
            }
        } catch (final SQLException ex) {
            throw new DbException(ex);
        } finally {
            reset();
        }
    }

    @Override
    public <T> Optional<T> querySingleProc(final String procedure, final Mapper<T> mapper) {
        Validators.notBlank(procedure, "procedure");
        Validators.notNull(mapper, "mapper");
        final ImmutablePair<String, List<Parameter>> pair = prepareProc(procedure, true);
        logSql(pair.left, pair.right);

        try {
            try (final CallableStatement statement = prepareCall(pair.left, pair.right)) {
                statement.execute();
                transaction.setDirty();
                retrieveOutParameters(statement, pair.getRight());
                return mapSingle(getProcResultSet(statement), mapper);
            }
        } catch (final SQLException ex) {
            throw new DbException(ex);
        } finally {
            reset();
        }
    }

    @Override
    public int updateProc(final String procedure) {
        Validators.notBlank(procedure, "procedure");
        final ImmutablePair<String, List<Parameter>> pair = prepareProc(procedure, false);
        logSql(pair.left, pair.right);

        try {
            try (final CallableStatement statement = prepareCall(pair.left, pair.right)) {
                statement.execute();
                transaction.setDirty();
                retrieveOutParameters(statement, pair.getRight());
                // JDBC reports -1 here when the call produced a result set or no update count.
                return statement.getUpdateCount();
            }
        } catch (final SQLException ex) {
            throw new DbException(ex);
        } finally {
            parameters.clear();
        }
    }

    @Override
    public final Object getLastRowId() {
        return lastRowId;
    }

    /**
     * Returns the statement's current result set; subclasses can override it to obtain rows
     * another way, for example from an OUT cursor parameter.
     */
    protected ResultSet getProcResultSet(final CallableStatement statement) throws SQLException {
        return statement.getResultSet();
    }

    /**
     * With maximumRows = 3 this is true for 0, 1 and 2 collected results and false at 3; with 0 it
     * is always true.
     */
    private boolean needMoreData(final int rows) {
        return (rows < maximumRows) || (maximumRows == 0);
    }

    /**
     * Skips startRowIndex results, then collects up to maximumRows results, counting only rows for
     * which the mapper reports a new result is ready; other rows are still passed to execute
     * during collection, so the mapper can build one result from several rows.
     */
    private <T> List<T> map(final ResultSet resultSet, final Mapper<T> mapper) throws SQLException {
        Validators.notNull(mapper, "mapper");

        if (resultSet != null) {
            final ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            final List<T> resultList = new ArrayList<>();
            int i = 0;

            DbRow row = new InnerDbRow(resultSet, resultSetMetaData);
            // While skipping, the mapper is asked whether a result is ready but execute is not
            // called, so no result is assembled from skipped rows; with startRowIndex = 2 and one
            // result per row, rows 0 and 1 are passed over.
            while (row.hasData() && (i < startRowIndex)) {
                if (mapper.canGetNewResult(row)) {
                    ++i;
                }
                row.next();
            }

            i = 0;
            while (row.hasData() && needMoreData(i)) {
                if (mapper.canGetNewResult(row)) {
                    resultList.add(mapper.execute(row));
                    ++i;
                } else {
                    mapper.execute(row);
                }
                row.next();
            }

            // After the cursor runs out, the mapper is asked once more with the exhausted row; if
            // it reports a pending result and the limit allows, that result is added as the last
            // element.
            if (mapper.canGetNewResult(row) && needMoreData(i)) {
                resultList.add(mapper.execute(row));
            }

            return resultList;
        }
        // A statement that produced no result set yields an empty immutable list.
        return Collections.emptyList();
    }

    /**
     * Returns the first result the mapper reports ready; earlier rows are fed to execute so they
     * can contribute, and paging settings are not applied here.
     */
    private <T> Optional<T> mapSingle(final ResultSet resultSet, final Mapper<T> mapper) throws SQLException {
        Validators.notNull(mapper, "mapper");
        if (resultSet != null) {
            final ResultSetMetaData resultSetMetaData = resultSet.getMetaData();
            DbRow row = new InnerDbRow(resultSet, resultSetMetaData);
            while (row.hasData()) {
                if (mapper.canGetNewResult(row)) {
                    return Optional.of(mapper.execute(row));
                }
                mapper.execute(row);
                row.next();
            }

            // Covers a mapper that only completes its result once the cursor is exhausted,
            // including a query that returned no rows.
            if (mapper.canGetNewResult(row)) {
                return Optional.of(mapper.execute(row));
            }
        }
        return Optional.empty();
    }

    /**
     * fetchSize and autoKey are not reset, so they persist across statements until changed.
     */
    private void reset() {
        this.startRowIndex = 0;
        this.maximumRows = 0;
        this.parameters.clear();
    }

    /**
     * Produces the executable SQL and the parameters in placeholder order; this list, not the
     * session list, drives binding and OUT retrieval.
     */
    private ImmutablePair<String, List<Parameter>> prepareSQL(final String sql) {
        Validators.notBlank(sql, "sql");
        final StringBuilder sqlBuilder = new StringBuilder();
        final List<Parameter> pl = new ArrayList<>();
        prepareSQL(sql, sqlBuilder, pl);
        return ImmutablePair.of(sqlBuilder.toString(), pl);
    }

    private ImmutablePair<String, List<Parameter>> prepareProc(final String procedure, final boolean hasResult) {
        Validators.notBlank(procedure, "procedure");
        final StringBuilder sqlBuilder = new StringBuilder();
        final List<Parameter> plist = new ArrayList<>();
        prepareProc(procedure, sqlBuilder, hasResult, plist);
        return ImmutablePair.of(sqlBuilder.toString(), plist);
    }

    /**
     * Copies text between matches unchanged, replaces #name# with ? and records the parameter for
     * binding, and writes the value of $name$ directly into the text; for "select * from t where
     * id = #id# order by $col$" with col = "name" the result is "select * from t where id = ?
     * order by name" with one parameter, id.
     */
    protected void prepareSQL(final String sql, final StringBuilder sqlBuilder, final List<? super Parameter> pl) {
        final Matcher matcher = PARAMETER_PLACEHOLDER.matcher(sql);
        int pos = 0;
        while (matcher.find()) {
            if (pos < matcher.start()) {
                sqlBuilder.append(sql, pos, matcher.start());
            }

            pos = matcher.end();
            final String hashName = matcher.group(2);
            final String dollarName = matcher.group(4);
            if ((hashName != null) && (!hashName.isEmpty())) {
                sqlBuilder.append("?");
                final Parameter parameter = getParameterByName(hashName, parameters);
                if (parameter != null) {
                    // A name used twice is added twice, once for each ? it produced.
                    pl.add(parameter);
                } else {
                    throw new DbException("unknown parameter \"" + hashName + "\"");
                }
            } else if ((dollarName != null) && (!dollarName.isEmpty())) {
                final Parameter parameter = getParameterByName(dollarName, parameters);
                if (parameter != null) {
                    // The value's string form becomes part of the SQL text itself, so it is not a
                    // bind parameter and a null value is written as "null".
                    sqlBuilder.append(parameter.getValue());
                } else {
                    throw new DbException("unknown parameter \"" + dollarName + "\"");
                }
            } else {
                // Unreachable when the pattern matched, since exactly one of its two alternatives
                // must have captured a name.
                assert false : String.format("matcher: \"%s\" <--> \"%s\".", sql, matcher.group());
            }
        }

        if (pos < sql.length()) {
            sqlBuilder.append(sql.substring(pos));
        }
    }

    /**
     * Builds JDBC escape syntax with one ? per session parameter, so procedure "p" with three
     * parameters becomes "{call P(?, ?, ?)}"; the name is upper-cased and parameter order is the
     * order they were added.
     */
    protected void prepareProc(final String procedure, final StringBuilder sqlBuilder, final boolean hasResult, final List<? super Parameter> pl) {
        sqlBuilder.append("{call ");
        sqlBuilder.append(procedure.toUpperCase());
        sqlBuilder.append("(");
        pl.addAll(parameters);
        sqlBuilder.append(StringUtils.repeat("?", ", ", pl.size()));
        sqlBuilder.append(")}");
    }

    private void logSql(final String sql, final List<? extends Parameter> parameters) {
        Validators.notNull(parameters, "parameters");
        // The message is built in toString, which SLF4J calls only when debug logging is enabled,
        // so the loop costs nothing otherwise.
        logger.debug("execute sql: {}", new Object() {

            @Override
            public String toString() {
                final StringBuilder s = new StringBuilder();
                s.append("\n").append("text: ").append(sql);
                for (int i = 0; i < parameters.size(); ++i) {
                    // Numbers parameters from 1, matching their JDBC positions.
                    s.append("\n").append("parameter: ").append(i + 1).append(parameters.get(i));
                }
                return s.toString();
            }

        });
    }

    /**
     * Binds one parameter at a 1-based index: OUT parameters are registered on callable
     * statements, OUT-only ones stop there, and IN values are converted by parameter type; a null
     * value is bound with setNull using the mapped SQL type.
     */
    protected void addParameter(final PreparedStatement statement, final int index, final Parameter parameter) throws SQLException {
        Validators.notNull(statement, "statement");
        Validators.greaterThanOrEqual(index, "index", 1);
        Validators.notNull(parameter, "parameter");

        final Object value = parameter.getValue();
        final ParameterType pType = parameter.getParameterType();
        final int sqlType = toSqlType(pType);
        final Set<ParameterDirection> pDir = parameter.getDirections();
        if (pDir.contains(ParameterDirection.OUT)) {
            if (!(statement instanceof CallableStatement)) {
                // A plain prepared statement cannot register OUT parameters, so an OUT parameter
                // is skipped entirely here, including any IN value it also carries.
                logger.warn("statement does not support out parameter[{}]", index);
                return;
            }

            ((CallableStatement) statement).registerOutParameter(index, sqlType);
            if (!pDir.contains(ParameterDirection.IN)) {
                return;
            }
        }
        if (value == null) {
            statement.setNull(index, sqlType);
        } else {
            switch (pType) {
                case STRING:
                    statement.setString(index, value.toString());
                    break;
                case INTEGER:
                    statement.setLong(index, ((Number) value).longValue());
                    break;
                case DECIMAL:
                    statement.setBigDecimal(index, (BigDecimal) value);
                    break;
                case DATETIME:
                case START_DATE:
                case START_MONTH:
                case START_YEAR:
                case END_DATE:
                case END_MONTH:
                case END_YEAR:
                    // Any java.util.Date is accepted and sent as a Timestamp with millisecond
                    // precision; the start and end variants are bound exactly like DATETIME.
                    statement.setTimestamp(index, new Timestamp(((java.util.Date) value).getTime()));
                    break;
                case DOUBLE:
                    statement.setDouble(index, ((Number) value).doubleValue());
                    break;
                case BOOLEAN:
                    // Booleans are sent as the number 1 or 0, matching the BIGINT type from
                    // toSqlType and the decoding in retrieveOutParameters.
                    statement.setBigDecimal(index, ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO);
                    break;
                case BINARY:
                    // The byte array is wrapped in a stream so the driver reads the whole array as
                    // blob content.
                    statement.setBlob(index, new ByteArrayInputStream((byte[]) value));
                    break;
                case RESULT_SET:
                    // Nothing is bound for a cursor parameter; it only needs the OUT registration
                    // done above.
                    break;
                default:
                    throw new IllegalArgumentException("illegal parameter type: " + pType);
            }
        }
    }

    /**
     * Maps each ParameterType to the JDBC type used for setNull and OUT registration; it must
     * agree with the setters in addParameter, which is why BOOLEAN maps to BIGINT.
     */
    int toSqlType(final ParameterType pType) {
        switch (pType) {
            case STRING:
                return Types.VARCHAR;
            case INTEGER:
                return Types.BIGINT;
            case DECIMAL:
                return Types.DECIMAL;
            case DATETIME:
            case START_DATE:
            case START_MONTH:
            case START_YEAR:
            case END_DATE:
            case END_MONTH:
            case END_YEAR:
                return Types.TIMESTAMP;
            case DOUBLE:
                return Types.DOUBLE;
            case BOOLEAN:
                return Types.BIGINT;
            case BINARY:
                return Types.BLOB;
            case RESULT_SET:
                return Types.REF_CURSOR;
            default:
                throw new IllegalArgumentException("invalid argument \"pType\": " + pType);
        }
    }

    /**
     * Adapts a ResultSet to DbRow with 0-based column indexes, shifting by one for JDBC; the
     * constructor already advances to the first row, so hasData is valid immediately and next
     * moves forward one row.
     */
    private static final class InnerDbRow implements DbRow {

        private final ResultSet rs;
        private final ResultSetMetaData resultSetMetaData;
        private final int columnCount;
        /**
         * Result of the most recent ResultSet.next call; false means the cursor is past the last
         * row.
         */
        private boolean lastNextResult;

        InnerDbRow(final ResultSet resultSet, final ResultSetMetaData resultSetMetaData) {
            Validators.notNull(resultSet, "resultSet");
            Validators.notNull(resultSetMetaData, "resultSetMetaData");

            this.rs = resultSet;
            this.resultSetMetaData = resultSetMetaData;

            try {
                this.lastNextResult = resultSet.next();
                this.columnCount = this.resultSetMetaData.getColumnCount();
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public String getString(final int index) {
            Validators.validIndex(index, "index");
            // An index past the last column returns null instead of throwing, so a row with 3
            // columns answers null for index 3.
            if (index >= columnCount) {
                return null;
            }

            try {
                // CLOB columns are read through their character stream, because getString may not
                // return the full content for them.
                if (resultSetMetaData.getColumnType(index + 1) == Types.CLOB) {
                    final Clob clob = rs.getClob(index + 1);
                    return rs.wasNull() ? null : clobToString(clob);
                } else {
                    final String value = rs.getString(index + 1);
                    return rs.wasNull() ? null : value;
                }
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public Integer getInteger(final int index) {
            Validators.validIndex(index, "index");
            if (index >= columnCount) {
                return null;
            }

            try {
                // Primitive getters return 0 for SQL NULL, so wasNull decides between 0 and null.
                final int value = rs.getInt(index + 1);
                return rs.wasNull() ? null : value;
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public Long getLong(final int index) {
            Validators.validIndex(index, "index");
            if (index >= columnCount) {
                return null;
            }

            try {
                final long value = rs.getLong(index + 1);
                return rs.wasNull() ? null : value;
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public BigDecimal getDecimal(final int index) {
            Validators.validIndex(index, "index");
            if (index >= columnCount) {
                return null;
            }

            try {
                // getBigDecimal already returns null for SQL NULL, so no wasNull check is needed;
                // the same holds for getBinary and getObject.
                return rs.getBigDecimal(index + 1);
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public Double getDouble(final int index) {
            Validators.validIndex(index, "index");
            if (index >= columnCount) {
                return null;
            }

            try {
                final double value = rs.getDouble(index + 1);
                return rs.wasNull() ? null : value;
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public Date getDate(final int index) {
            Validators.validIndex(index, "index");
            if (index >= columnCount) {
                return null;
            }

            try {
                final Timestamp timestamp = rs.getTimestamp(index + 1);
                // The timestamp is dereferenced only after wasNull confirms it is not null, and it
                // is converted to a plain Date with millisecond precision.
                return rs.wasNull() ? null : new Date(timestamp.getTime());
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public Boolean getBoolean(final int index) {
            Validators.validIndex(index, "index");
            if (index >= columnCount) {
                return null;
            }

            try {
                final boolean value = rs.getBoolean(index + 1);
                return rs.wasNull() ? null : value;
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public byte[] getBinary(final int index) {
            Validators.validIndex(index, "index");
            if (index >= columnCount) {
                return null;
            }

            try {
                return rs.getBytes(index + 1);
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public Object getObject(final int index) {
            Validators.validIndex(index, "index");
            if (index >= columnCount) {
                return null;
            }

            try {
                return rs.getObject(index + 1);
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

        @Override
        public int length() {
            // Column count read once in the constructor, so it stays fixed for the life of the
            // row.
            return columnCount;
        }

        @Override
        public boolean hasData() {
            return lastNextResult;
        }

        @Override
        public void next() {
            try {
                // Each call moves to the following row; after the last one hasData turns false and
                // the getters must not be used.
                lastNextResult = rs.next();
            } catch (final SQLException ex) {
                throw new DbException(ex);
            }
        }

    }

}
