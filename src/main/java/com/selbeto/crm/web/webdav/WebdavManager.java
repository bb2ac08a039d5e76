/*
 * Implements HTTP Basic authentication against the users table. checkAuthentication checks the
 * Authorization header's scheme, askForAuthentication sends a 401 challenge, and validateUser
 * decodes the credentials and looks them up within one instance. validateUser reads the header
 * again and takes it as present and at least six characters long, so callers run
 * checkAuthentication first.
 */
package com.selbeto.crm.web.webdav;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTP Basic authentication of the users of an instance
 */
public class WebdavManager {

  /**
   * @return true when the request carries Basic credentials
   */
  public static boolean checkAuthentication(HttpServletRequest request) {
    String header = request.getHeader("Authorization");
    // The comparison ignores case, so "basic " and "BASIC " also pass, but the six characters must
    // include the trailing space.
    return header != null && header.regionMatches(true, 0, "Basic ", 0, 6);
  }

  public static void askForAuthentication(HttpServletResponse response) {
    response.setHeader("WWW-Authenticate", "Basic realm=\"User API\"");
    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
  }

  /**
   * @return the id of the instance's user whose name and password match the credentials, else -1
   */
  public static int validateUser(Connection db, HttpServletRequest request, int instanceId) throws SQLException {
    String credentials;
    try {
      // substring(6) drops the scheme and its space. Input that is not Base64 makes the decoder
      // throw IllegalArgumentException, which is answered as -1.
      credentials = new String(Base64.getDecoder().decode(request.getHeader("Authorization").substring(6).trim()), StandardCharsets.UTF_8);
    } catch (IllegalArgumentException e) {
      return -1;
    }
    // The credentials split at the first colon, so "ann:se:cret" gives user "ann" and password
    // "se:cret". A user name can therefore never contain a colon.
    int colon = credentials.indexOf(':');
    if (colon == -1) {
      return -1;
    }
    int userId = -1;
    PreparedStatement pst = db.prepareStatement(
        "SELECT user_id FROM users WHERE instance_id = ? AND username = ? AND password = ?");
    try {
      pst.setInt(1, instanceId);
      pst.setString(2, credentials.substring(0, colon));
      pst.setString(3, credentials.substring(colon + 1));
      ResultSet rs = pst.executeQuery();
      // Only the first matching row is read. With no match, userId stays -1.
      if (rs.next()) {
        userId = rs.getInt("user_id");
      }
      rs.close();
    } finally {
      // Closing in finally releases the statement even when the query throws.
      pst.close();
    }
    return userId;
  }
}
