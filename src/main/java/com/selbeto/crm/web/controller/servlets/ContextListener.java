/*
 * Builds, at application start, the shared objects that request code later fetches from the
 * servlet context by attribute name, and stops them when the application ends. The attribute names
 * set here must match the lookups elsewhere, such as applicationPrefs in CRMModule and
 * ConnectionPoolUserAPI in SecurityHook. The app client cache is self-populating, so a lookup
 * through CacheUtils.getObjectValue that misses runs AppClientCacheEntryFactory, which borrows
 * from the same pool.
 */
package com.selbeto.crm.web.controller.servlets;

import com.selbeto.commons.db.ConnectionElement;
import com.selbeto.commons.db.ConnectionPool;
import com.selbeto.commons.workflow.ObjectHookManager;
import com.selbeto.crm.cache.CacheContext;
import com.selbeto.crm.config.ApplicationPrefs;
import com.selbeto.crm.web.modules.api.cache.AppClientCacheEntryFactory;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.constructs.blocking.SelfPopulatingCache;

import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Starts what the User API finds in the servlet context: settings, connection pool, scheduler,
 * object hook manager, and the app client cache
 */
public class ContextListener implements ServletContextListener {

  /**
   * The name the cache is registered under at start and removed by at stop.
   */
  public static final String APP_CLIENT_CACHE = "201407101719";

  public void contextInitialized(ServletContextEvent event) {
    ServletContext context = event.getServletContext();
    try {
      ApplicationPrefs prefs = new ApplicationPrefs();
      ConnectionPool pool = new ConnectionPool();
      Scheduler scheduler = StdSchedulerFactory.getDefaultScheduler();
      scheduler.start();
      context.setAttribute("applicationPrefs", prefs);
      context.setAttribute("ConnectionPoolUserAPI", pool);
      context.setAttribute("Scheduler", scheduler);
      context.setAttribute("ObjectHookManager", new ObjectHookManager());

      CacheContext cacheContext = new CacheContext(pool, new ConnectionElement(
          prefs.get("DATABASE.URL"), prefs.get("DATABASE.USER"), prefs.get("DATABASE.PASSWORD")));
      // create() gives the singleton manager, the same one that CacheUtils reaches through
      // getInstance.
      CacheManager manager = CacheManager.create();
      // App client changes are seen within five minutes
      Cache cache = new Cache(new CacheConfiguration(APP_CLIENT_CACHE, 1000).timeToLiveSeconds(300));
      manager.addCache(cache);
      // The plain cache must be added before it can be replaced. Afterwards the name maps to the
      // decorator, so a get that misses calls the factory instead of returning null. The cache
      // holds at most 1000 entries in memory.
      manager.replaceCacheWithDecoratedCache(cache, new SelfPopulatingCache(cache, new AppClientCacheEntryFactory(cacheContext)));
    } catch (Exception e) {
      // Rethrown unchecked so the container treats the application as failed instead of running
      // without its attributes.
      throw new IllegalStateException("The User API could not start", e);
    }
  }

  public void contextDestroyed(ServletContextEvent event) {
    // A failed scheduler shutdown is only logged, so the cache below is still removed.
    try {
      ((Scheduler) event.getServletContext().getAttribute("Scheduler")).shutdown();
    } catch (Exception e) {
      event.getServletContext().log("Scheduler shutdown", e);
    }
    // Removed by name so that the singleton manager does not keep this cache after the application
    // stops.
    CacheManager.getInstance().removeCache(APP_CLIENT_CACHE);
  }
}
