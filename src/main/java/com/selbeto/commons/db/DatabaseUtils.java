package com.selbeto.commons.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Helpers for reading and writing values with JDBC on PostgreSQL
 */
public class DatabaseUtils {

  public static boolean parseBoolean(String tmp) {
    return tmp != null && "true".equalsIgnoreCase(tmp.trim());
  }

  /**
   * @return -1 for no value, 1 for true and 0 for false
   */
  public static int parseBooleanToConstant(String tmp) {
    if (tmp == null || tmp.trim().length() == 0) {
      return -1;
    }
    return parseBoolean(tmp) ? 1 : 0;
  }

  /**
   * Binds the value, or SQL NULL when it is -1
   */
  public static void setLong(PreparedStatement pst, int index, long value) throws SQLException {
    if (value == -1) {
      pst.setNull(index, Types.BIGINT);
    } else {
      pst.setLong(index, value);
    }
  }

  /**
   * @return the column's value, or -1 when it is NULL
   */
  public static long getLong(ResultSet rs, String column) throws SQLException {
    long value = rs.getLong(column);
    return rs.wasNull() ? -1 : value;
  }

  public static void setTimestamp(PreparedStatement pst, int index, Timestamp value) throws SQLException {
    if (value == null) {
      pst.setNull(index, Types.TIMESTAMP);
    } else {
      pst.setTimestamp(index, value);
    }
  }

  /**
   * @return id when it is already set, else the sequence's next value
   */
  public static long getNextSeq(Connection db, String sequence, long id) throws SQLException {
    return id > -1 ? id : querySequence(db, "SELECT nextval(?)", sequence);
  }

  /**
   * @return id when it is already set, else the value the sequence last gave in this session
   */
  public static long getCurrVal(Connection db, String sequence, long id) throws SQLException {
    return id > -1 ? id : querySequence(db, "SELECT currval(?)", sequence);
  }

  private static long querySequence(Connection db, String sql, String sequence) throws SQLException {
    PreparedStatement pst = db.prepareStatement(sql);
    try {
      pst.setString(1, sequence);
      ResultSet rs = pst.executeQuery();
      rs.next();
      long value = rs.getLong(1);
      rs.close();
      return value;
    } finally {
      pst.close();
    }
  }

  /**
   * @return the SQL that gives the database's current time
   */
  public static String getCurrentTimestamp(Connection db) {
    return "CURRENT_TIMESTAMP";
  }
}
