package com.selbeto.crm.web.controller.hooks;

import com.selbeto.commons.db.ConnectionElement;
import com.selbeto.commons.db.ConnectionPool;
import com.selbeto.crm.config.ApplicationPrefs;
import com.selbeto.crm.web.controller.beans.Site;
import com.selbeto.crm.web.controller.beans.SystemStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * Finds the site and the system status that a request belongs to
 */
public class SecurityHook {

  /**
   * @return the site whose instance answers to the request's server name; its connection element's
   * instance id stays -1 when no instance does
   */
  public static Site retrieveSite(ServletContext context, HttpServletRequest request) throws SQLException {
    ApplicationPrefs prefs = (ApplicationPrefs) context.getAttribute("applicationPrefs");
    ConnectionPool pool = (ConnectionPool) context.getAttribute("ConnectionPoolUserAPI");
    ConnectionElement ce = new ConnectionElement(
        prefs.get("DATABASE.URL"), prefs.get("DATABASE.USER"), prefs.get("DATABASE.PASSWORD"));
    Connection db = pool.getConnection(ce, false);
    try {
      PreparedStatement pst = db.prepareStatement("SELECT instance_id FROM instance WHERE server_name = ?");
      try {
        pst.setString(1, request.getServerName());
        ResultSet rs = pst.executeQuery();
        if (rs.next()) {
          ce.setInstanceId(rs.getInt("instance_id"));
        }
        rs.close();
      } finally {
        pst.close();
      }
    } finally {
      pool.free(db);
    }
    return new Site(ce, prefs.get("SYSTEM.LANGUAGE"));
  }

  /**
   * @return the status of the element's instance, read now so that new users are seen at once
   */
  public static SystemStatus retrieveSystemStatus(ServletContext context, Connection db, ConnectionElement ce, String language) throws SQLException {
    return new SystemStatus(db, ce.getInstanceId(), language);
  }
}
