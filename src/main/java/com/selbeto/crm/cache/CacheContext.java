/*
 * Pairs the shared pool with one database element, so that a cache entry factory, which runs
 * outside any request, can borrow connections. ContextListener builds one at start from the
 * settings' database URL, user and password.
 */
package com.selbeto.crm.cache;

import com.selbeto.commons.db.ConnectionElement;
import com.selbeto.commons.db.ConnectionPool;

/**
 * What a cache entry factory needs to reach the database
 */
public class CacheContext {

  private ConnectionPool connectionPool = null;
  private ConnectionElement connectionElement = null;

  public CacheContext(ConnectionPool connectionPool, ConnectionElement connectionElement) {
    this.connectionPool = connectionPool;
    this.connectionElement = connectionElement;
  }

  public ConnectionPool getConnectionPool() {
    return connectionPool;
  }

  public ConnectionElement getConnectionElement() {
    return connectionElement;
  }
}
