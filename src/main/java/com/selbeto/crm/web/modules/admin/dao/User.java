/*
 * One users row; SystemStatus builds one per row and maps each by its id.
 */
package com.selbeto.crm.web.modules.admin.dao;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Represents a record in the users table
 */
public class User {

  private int id = -1;
  private boolean enabled = false;
  private String currency = null;
  private String language = null;

  /**
   * Reads only user_id and enabled from the current row. Currency and language stay null until
   * their setters are called.
   */
  public User(ResultSet rs) throws SQLException {
    id = rs.getInt("user_id");
    enabled = rs.getBoolean("enabled");
  }

  public int getId() {
    return id;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setCurrency(String tmp) {
    this.currency = tmp;
  }

  public void setLanguage(String tmp) {
    this.language = tmp;
  }
}
