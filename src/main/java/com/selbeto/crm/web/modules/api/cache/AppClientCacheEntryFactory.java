package com.selbeto.crm.web.modules.api.cache;

import com.selbeto.crm.cache.CacheContext;
import com.selbeto.crm.cache.utils.CacheUtils;
import com.selbeto.crm.web.modules.api.dao.AppClient;

import java.sql.Connection;

import net.sf.ehcache.constructs.blocking.CacheEntryFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CacheEntryFactory for returning a cached AppClient object that represents the AppClient for the selected instance
 *
 */
public class AppClientCacheEntryFactory implements CacheEntryFactory {

  private static Log LOG = LogFactory.getLog(AppClientCacheEntryFactory.class);
  private CacheContext context = null;

  public AppClientCacheEntryFactory(CacheContext context) {
    this.context = context;
  }

  /**
   * Creates an entry for the cache
   *
   * @param o composite key in the form "applicationCode|instanceId"
   * @return the AppClient for the key
   * @throws Exception
   */
  public Object createEntry(Object o) throws Exception {

    Connection db = null;
    try {
      String compositeKey = (String) o;
      // The key is everything before the first "|" and the instance id is everything after it. For
      // example, "myApp|42" gives key "myApp" and instance 42. A key with no "|" makes indexOf
      // return -1, so substring throws.
      String key = compositeKey.substring(0, compositeKey.indexOf("|"));
      String instanceId = compositeKey.substring(compositeKey.indexOf("|") + 1);
      LOG.debug("Loading appClient key<" + key + "> for instance<" + instanceId + ">");
      db = CacheUtils.getConnection(context);
      // A non-numeric instance part makes parseInt throw. No matching row makes the AppClient
      // constructor throw. Either way no entry is created.
      return new AppClient(db, Integer.parseInt(instanceId), key);
    } catch (Exception e) {
      // Every failure, including a malformed key, is rethrown wrapped in a plain Exception.
      throw new Exception(e);
    } finally {
      // The pooled connection is given back whether the lookup succeeds or fails.
      if (db != null) {
        CacheUtils.freeConnection(context, db);
      }
    }
  }
}
