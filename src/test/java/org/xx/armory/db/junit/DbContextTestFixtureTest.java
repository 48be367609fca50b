/*
 * Extends DbContextTestFixture, configured through DataSourceArguments for in-memory Derby with
 * "derby" passed to the constructor. It checks that the session factory the fixture provides
 * works, and that time(year, month, day) numbers months from 1.
 */
package org.xx.armory.db.junit;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;
import org.xx.armory.db.Mapper;
import org.xx.armory.db.Session;

@DbContextTestFixture.DataSourceArguments(driverClass = "org.apache.derby.jdbc.EmbeddedDriver",
        url = "jdbc:derby:memory:fixture;create=true")
public class DbContextTestFixtureTest extends DbContextTestFixture {
    public DbContextTestFixtureTest() {
        // "derby" is handed to the fixture's constructor.
        super("derby");
    }

    @Test
    public void usesTheSessionFactoryItWasGiven() throws Exception {
        try (Session session = getSessionFactory().newSession()) {
            session.update("CREATE TABLE T (N INTEGER)");
            // #n# is bound to 41 and the SQL adds 1, so the row holds 42.
            session.newParameter("n").setValue(41).then().update("INSERT INTO T VALUES (#n# + 1)");
            assertEquals(Long.valueOf(42), session.querySingle("SELECT N FROM T", Mapper::toLong).orElseThrow());
        }
    }

    @Test
    public void timeTakesMonthsFromOne() {
        final Calendar calendar = Calendar.getInstance();
        // Month 1 becomes Calendar.JANUARY, which is 0 in Calendar.
        calendar.setTime(time(2020, 1, 31));
        assertEquals(Calendar.JANUARY, calendar.get(Calendar.MONTH));
        assertEquals(31, calendar.get(Calendar.DAY_OF_MONTH));
    }
}
