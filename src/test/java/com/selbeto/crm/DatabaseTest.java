/*
 * Base class for database tests. Before each test class it opens one JDBC connection from the
 * DATABASE.* settings, drops the four tables and runs the schema script again. After the class it
 * closes the connection. Subclasses share the static db and start from freshly created tables.
 */
package com.selbeto.crm;

import com.selbeto.crm.config.ApplicationPrefs;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/**
 * Connects to the database that the settings name and loads the shipped schema afresh
 */
public abstract class DatabaseTest {

  protected static Connection db;

  @BeforeClass
  public static void loadSchema() throws Exception {
    ApplicationPrefs prefs = new ApplicationPrefs();
    db = DriverManager.getConnection(prefs.get("DATABASE.URL"), prefs.get("DATABASE.USER"), prefs.get("DATABASE.PASSWORD"));
    Statement st = db.createStatement();
    st.execute("DROP TABLE IF EXISTS device, app_client, users, instance");
    // The whole schema file goes to the driver as one statement string.
    st.execute(new String(Files.readAllBytes(Paths.get("src/main/resources/schema.sql")), "UTF-8"));
    st.close();
  }

  @AfterClass
  public static void close() throws Exception {
    db.close();
  }
}
