package com.selbeto.crm.web.controller.beans;

import com.selbeto.crm.web.modules.admin.dao.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of one instance: its users, as read when it was retrieved, and its language
 */
public class SystemStatus {

  private Map<Integer, User> users = new HashMap<Integer, User>();
  private String language = null;

  public SystemStatus(Connection db, int instanceId, String language) throws SQLException {
    this.language = language;
    PreparedStatement pst = db.prepareStatement("SELECT * FROM users WHERE instance_id = ?");
    try {
      pst.setInt(1, instanceId);
      ResultSet rs = pst.executeQuery();
      while (rs.next()) {
        User user = new User(rs);
        users.put(user.getId(), user);
      }
      rs.close();
    } finally {
      pst.close();
    }
  }

  /**
   * @return the instance's user with that id, or null
   */
  public User getUser(int userId) {
    return users.get(userId);
  }

  public String getLanguage() {
    return language;
  }
}
