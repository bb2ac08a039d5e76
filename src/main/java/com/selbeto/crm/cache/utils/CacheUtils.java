package com.selbeto.crm.cache.utils;

import com.selbeto.crm.cache.CacheContext;

import java.sql.Connection;
import java.sql.SQLException;

import net.sf.ehcache.CacheManager;

/**
 * Access to the application's ehcache caches, and database connections for their entry factories
 */
public class CacheUtils {

  /**
   * @return the value cached under key, created by the cache's entry factory when missing
   */
  public static Object getObjectValue(String cacheName, Object key) {
    return CacheManager.getInstance().getEhcache(cacheName).get(key).getObjectValue();
  }

  public static Connection getConnection(CacheContext context) throws SQLException {
    return context.getConnectionPool().getConnection(context.getConnectionElement(), false);
  }

  public static void freeConnection(CacheContext context, Connection db) {
    context.getConnectionPool().free(db);
  }
}
