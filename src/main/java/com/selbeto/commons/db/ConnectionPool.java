package com.selbeto.commons.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps idle JDBC connections per database and user, for reuse
 */
public class ConnectionPool {

  private final Map<String, Deque<Connection>> idle = new HashMap<String, Deque<Connection>>();
  private final Map<Connection, String> owners = new IdentityHashMap<Connection, String>();

  /**
   * Gives an idle connection to the element's database, or a new one when none is idle or
   * forceNew is true
   */
  public synchronized Connection getConnection(ConnectionElement ce, boolean forceNew) throws SQLException {
    String key = ce.getUrl() + "|" + ce.getUsername();
    Deque<Connection> free = idle.get(key);
    while (!forceNew && free != null && !free.isEmpty()) {
      Connection db = free.pop();
      if (db.isValid(2)) {
        owners.put(db, key);
        return db;
      }
      db.close();
    }
    Connection db = DriverManager.getConnection(ce.getUrl(), ce.getUsername(), ce.getPassword());
    owners.put(db, key);
    return db;
  }

  /**
   * Gives a connection back to the pool
   */
  public synchronized void free(Connection db) {
    String key = owners.remove(db);
    if (key == null) {
      return;
    }
    Deque<Connection> free = idle.get(key);
    if (free == null) {
      free = new ArrayDeque<Connection>();
      idle.put(key, free);
    }
    free.push(db);
  }
}
