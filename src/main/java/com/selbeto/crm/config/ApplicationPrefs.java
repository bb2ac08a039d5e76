package com.selbeto.crm.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The application's settings, from application.properties on the classpath; a Java system
 * property of the same name wins over the file
 */
public class ApplicationPrefs {

  private Properties prefs = new Properties();

  public ApplicationPrefs() throws IOException {
    InputStream in = ApplicationPrefs.class.getResourceAsStream("/application.properties");
    try {
      prefs.load(in);
    } finally {
      in.close();
    }
  }

  public String get(String name) {
    return System.getProperty(name, prefs.getProperty(name));
  }
}
