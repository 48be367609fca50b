/*
 * Registers an XML configuration, builds a Derby session factory over the data source named
 * "example" in it, and runs a table creation, two parameterised inserts and a mapped query in one
 * session. The data source and transaction properties are set before initialize, and the session
 * is closed by try-with-resources before the factory itself is closed.
 */
package org.xx.armory.example;

import org.xx.armory.config.ConfigurationManager;
import org.xx.armory.config.XmlFileConfigurationProvider;
import org.xx.armory.db.DataSourceStorage;
import org.xx.armory.db.Session;
import org.xx.armory.db.SessionFactories;
import org.xx.armory.db.SessionFactory;
import org.xx.armory.db.TransactionProperties;

/**
 * A first use of armory: configuration from XML, a pooled data source named in it, and a session over Derby.
 */
public final class Example {
    public static void main(String[] args) throws Exception {
        ConfigurationManager.register(new XmlFileConfigurationProvider(Example.class.getResource("example.xml")));

        final SessionFactory factory = SessionFactories.createFactory("derby");
        factory.setDataSource(DataSourceStorage.getDataSource("example"));
        factory.getTransactionManager().setProperties(new TransactionProperties(true, false, false));
        factory.initialize();

        try (Session session = factory.newSession()) {
            session.update("CREATE TABLE BOOK (ID INTEGER, TITLE VARCHAR(50))");
            // Each #name# marker in the statement is bound to the parameter of that name set just
            // before it in the chain, which ends in update.
            session.newParameter("id").setValue(1).then().newParameter("title").setValue("Dream of the Red Chamber").then()
                    .update("INSERT INTO BOOK VALUES (#id#, #title#)");
            session.newParameter("id").setValue(2).then().newParameter("title").setValue("Journey to the West").then()
                    .update("INSERT INTO BOOK VALUES (#id#, #title#)");
            // The lambda maps each row to text such as "1: Dream of the Red Chamber", and ORDER BY
            // ID fixes the printing order.
            for (final String book : session.query("SELECT ID, TITLE FROM BOOK ORDER BY ID",
                    row -> row.getLong(0) + ": " + row.getString(1))) {
                System.out.println(book);
            }
        }
        factory.close();
    }
}
