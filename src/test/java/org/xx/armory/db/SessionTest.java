/*
 * Runs Session against an in-memory Derby database. setUp builds a SimpleDataSource and a "derby"
 * SessionFactory, then creates the tables USERS and ORDERS and two procedures backed by static
 * methods of this class. tearDown closes the factory, disposes the data source and drops the
 * database. The tests cover #name# parameters that are bound and $name$ parameters that are put
 * into the text, generated keys, paging, many-to-one mapping, procedures returning a result set or
 * an OUT value, rollback, and an unknown parameter name.
 */
package org.xx.armory.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xx.armory.db.impl.SimpleDataSource;

public class SessionTest {
    /**
     * The data source and factory are made anew for each test in setUp and released in tearDown.
     */
    private SimpleDataSource dataSource;
    private SessionFactory factory;

    // Derby procedure FIND_USERS: the users whose name starts with prefix.
    public static void findUsers(String prefix, ResultSet[] result) throws SQLException {
        final Connection connection = DriverManager.getConnection("jdbc:default:connection");
        final PreparedStatement statement = connection.prepareStatement("SELECT NAME FROM USERS WHERE NAME LIKE ? ORDER BY ID");
        statement.setString(1, prefix + "%");
        result[0] = statement.executeQuery();
    }

    // Derby procedure COUNT_USERS: the number of users in the OUT parameter.
    public static void countUsers(long[] count) throws SQLException {
        try (Connection connection = DriverManager.getConnection("jdbc:default:connection");
             ResultSet rs = connection.createStatement().executeQuery("SELECT COUNT(*) FROM USERS")) {
            // COUNT(*) always yields exactly one row, so the result of next() needs no check.
            rs.next();
            count[0] = rs.getLong(1);
        }
    }

    @Before
    public void setUp() throws Exception {
        dataSource = new SimpleDataSource();
        dataSource.setDriverClassName("org.apache.derby.jdbc.EmbeddedDriver");
        dataSource.setUrl("jdbc:derby:memory:session;create=true");
        dataSource.initialize();
        factory = SessionFactories.createFactory("derby");
        factory.setDataSource(dataSource);
        // The transaction properties are set before factory.initialize() below.
        factory.getTransactionManager().setProperties(new TransactionProperties(true, false, false));
        factory.initialize();
        try (Session session = factory.newSession()) {
            session.update("CREATE TABLE USERS (ID BIGINT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, NAME VARCHAR(50),"
                    + " SCORE DECIMAL(10, 2), BORN TIMESTAMP, ACTIVE BIGINT)");
            session.update("CREATE TABLE ORDERS (USER_ID BIGINT, ITEM VARCHAR(20))");
            // EXTERNAL NAME points Derby at findUsers and countUsers above, which it loads from
            // the test class path.
            session.update("CREATE PROCEDURE FIND_USERS(IN PREFIX VARCHAR(50)) PARAMETER STYLE JAVA READS SQL DATA"
                    + " LANGUAGE JAVA DYNAMIC RESULT SETS 1 EXTERNAL NAME 'org.xx.armory.db.SessionTest.findUsers'");
            session.update("CREATE PROCEDURE COUNT_USERS(OUT N BIGINT) PARAMETER STYLE JAVA READS SQL DATA"
                    + " LANGUAGE JAVA EXTERNAL NAME 'org.xx.armory.db.SessionTest.countUsers'");
        }
    }

    @After
    public void tearDown() throws Exception {
        factory.close();
        dataSource.dispose();
        try {
            // drop=true removes the in-memory database. Derby reports even a successful drop as an
            // SQLException, hence the empty catch.
            DriverManager.getConnection("jdbc:derby:memory:session;drop=true");
        } catch (SQLException expected) {
            // Derby reports a dropped database with an exception
        }
    }

    /**
     * Binds four named parameters, with explicit types for score, born and active, and calls
     * setAutoKey("ID") so that the generated identity can be read afterwards through getLastRowId.
     * score is given as text and typed DECIMAL, and true goes into the BIGINT column ACTIVE.
     */
    private void insert(Session session, String name, String score, Date born) {
        session.newParameter("name").setValue(name).then()
                .newParameter("score").setType(ParameterType.DECIMAL).setValue(score).then()
                .newParameter("born").setType(ParameterType.DATETIME).setValue(born).then()
                .newParameter("active").setType(ParameterType.BOOLEAN).setValue(true).then()
                .setAutoKey("ID")
                .update("INSERT INTO USERS (NAME, SCORE, BORN, ACTIVE) VALUES (#name#, #score#, #born#, #active#)");
    }

    @Test
    public void runsStatementsQueriesAndProcedures() throws Exception {
        final Date born = new Date(1_000_000_000_000L);
        try (Session session = factory.newSession()) {
            insert(session, "Alice", "12.50", born);
            // The first id must be read now, before the next insert produces another.
            final Object firstId = session.getLastRowId();
            insert(session, "Bob", "7", born);
            insert(session, "Anna", "3.25", born);
            assertNotNull(firstId);
            // The identity column counts up by 1, so after two more inserts the last id is the
            // first plus 2.
            assertEquals(((Number) firstId).longValue() + 2, ((Number) session.getLastRowId()).longValue());

            // setAutoKey("") stops asking for a generated key, since ORDERS has no ID. The same
            // #id# is used twice in one statement.
            session.setAutoKey("").newParameter("id").setValue(firstId).then()
                    .update("INSERT INTO ORDERS VALUES (#id#, 'book'), (#id#, 'pen')");
            // Only Bob gets the order "cup" through this INSERT ... SELECT.
            session.update("INSERT INTO ORDERS SELECT ID, 'cup' FROM USERS WHERE NAME = 'Bob'");

            // querySingle gives an Optional of the first mapped row, and toObjects turns the row
            // into an Object[].
            final Object[] alice = session.newParameter("name").setValue("Alice").then()
                    .querySingle("SELECT NAME, SCORE, BORN, ACTIVE FROM USERS WHERE NAME = #name#", Mapper::toObjects)
                    .orElseThrow();
            assertEquals("Alice", alice[0]);
            // DECIMAL(10, 2) keeps scale 2, so the value equals new BigDecimal("12.50") exactly,
            // and the BOOLEAN true reads back from BIGINT as 1L.
            assertEquals(new BigDecimal("12.50"), alice[1]);
            assertEquals(born.getTime(), ((Date) alice[2]).getTime());
            assertEquals(1L, alice[3]);

            // $name$ is put into the text, a match type other than EXACT adds wild chars
            final List<String> names = session.newParameter("column").setValue("NAME").then()
                    .newParameter("prefix").setMatch(MatchType.STARTS_WITH).setValue("A").then()
                    .query("SELECT $column$ FROM USERS WHERE $column$ LIKE #prefix# ORDER BY ID", Mapper::toStr);
            assertEquals(List.of("Alice", "Anna"), names);

            // Start index 1 skips the first row and maximum 1 takes one: of Alice, Bob, Anna in id
            // order, only Bob remains.
            final List<String> page = session.setStartRowIndex(1).setMaximumRows(1)
                    .query("SELECT NAME FROM USERS ORDER BY ID", Mapper::toStr);
            assertEquals(List.of("Bob"), page);

            // The rows are ordered by user and item, so each user's orders come together as book,
            // pen for Alice. Anna has no orders and the inner join drops her, so the expected
            // result lists only Alice and Bob.
            final List<String> orders = session.query(
                    "SELECT U.NAME, O.ITEM FROM USERS U JOIN ORDERS O ON O.USER_ID = U.ID ORDER BY U.ID, O.ITEM",
                    new ManyToOneMapper<String, String, String>() {
                        @Override
                        protected String createResult(String key, Object[] others, Collection<String> children) {
                            return key + ":" + String.join(",", children);
                        }

                        @Override
                        protected String getKey(DbRow row) {
                            return row.getString(0);
                        }

                        @Override
                        protected Object[] getOthers(DbRow row) {
                            // No extra columns are carried per key.
                            return new Object[0];
                        }

                        @Override
                        protected String getChild(DbRow row) {
                            return row.getString(1);
                        }
                    });
            assertEquals(List.of("Alice:book,pen", "Bob:cup"), orders);

            // FIND_USERS matches prefix + "%", so "B" finds only Bob.
            final List<String> found = session.newParameter("prefix").setValue("B").then()
                    .queryProc("FIND_USERS", Mapper::toStr);
            assertEquals(List.of("Bob"), found);
            // A row limit also applies to a procedure's result set: of Alice and Anna only Alice
            // is returned.
            assertEquals(List.of("Alice"), session.setMaximumRows(1).newParameter("prefix").setValue("A").then()
                    .queryProc("FIND_USERS", Mapper::toStr));
            // The next plain query returns all three rows, so the test expects the earlier limit
            // not to carry over.
            assertEquals(3, session.query("SELECT NAME FROM USERS", Mapper::toStr).size());

            // build() creates the parameter without attaching it, and it is then added separately
            // so the test keeps a reference for reading the OUT value after the call.
            final Parameter count = session.newParameter("count").setType(ParameterType.INTEGER)
                    .setDirections(ParameterDirection.OUT).build();
            session.addParameter(count);
            session.updateProc("COUNT_USERS");
            // The OUT BIGINT comes back as the Long 3.
            assertEquals(3L, count.getValue());
        }
    }

    @Test
    public void rollbackLeavesNoRow() throws Exception {
        try (Session session = factory.newSession()) {
            insert(session, "Carl", "1", new Date());
            // The current transaction is rolled back while the session is still open.
            factory.getTransactionManager().current().rollback();
        }
        try (Session session = factory.newSession()) {
            // A fresh session counts zero rows, so Carl's insert was not kept.
            assertEquals(Long.valueOf(0), session.querySingle("SELECT COUNT(*) FROM USERS", Mapper::toLong).orElseThrow());
        }
    }

    @Test(expected = DbException.class)
    public void unknownParameterThrows() throws Exception {
        try (Session session = factory.newSession()) {
            // #nmae# does not match the bound name "name", so the query is expected to fail with
            // DbException.
            session.newParameter("name").setValue("x").then().query("SELECT * FROM USERS WHERE NAME = #nmae#", Mapper::toStr);
        }
    }
}
