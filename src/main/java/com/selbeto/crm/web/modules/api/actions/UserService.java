/*
 * Serves User API web service requests. Each request resolves the portal's site and borrows a
 * database connection to load system status, checks an optional application key against the cache,
 * and authenticates the user through the WebDAV credential helpers. The connection is freed before
 * a handler runs. The requested URL is split into an action id, an action path and query
 * parameters, and the action id picks a handler from an action map built once from the XML files
 * under /WEB-INF/api/. The handler is called by HTTP method with a filled UserServiceContext, and
 * its TransactionStatus is rendered as XML or JSON. The action map lives in the servlet context
 * and is shared by every instance, while handler objects are cached per instance in classes.
 */
package com.selbeto.crm.web.modules.api.actions;

import com.selbeto.commons.api.TransactionStatus;
import com.selbeto.commons.api.TransactionStatusList;
import com.selbeto.commons.db.ConnectionElement;
import com.selbeto.commons.db.ConnectionPool;
import com.selbeto.commons.http.RequestUtils;
import com.selbeto.commons.text.StringUtils;
import com.selbeto.commons.web.mvc.actions.ActionContext;
import com.selbeto.commons.workflow.ObjectHookManager;
import com.selbeto.commons.xml.XMLUtils;
import com.selbeto.crm.cache.utils.CacheUtils;
import com.selbeto.crm.config.ApplicationPrefs;
import com.selbeto.crm.web.controller.actions.CRMModule;
import com.selbeto.crm.web.controller.beans.Site;
import com.selbeto.crm.web.controller.beans.SystemStatus;
import com.selbeto.crm.web.controller.hooks.SecurityHook;
import com.selbeto.crm.web.modules.admin.dao.User;
import com.selbeto.crm.web.modules.api.beans.UserServiceContext;
import com.selbeto.crm.web.modules.api.dao.AppClient;
import com.selbeto.crm.web.modules.api.services.UserActionHandler;
import com.selbeto.crm.web.modules.api.utils.TransactionUtils;
import com.selbeto.crm.web.modules.documents.utils.FileInfo;
import com.selbeto.crm.web.modules.documents.utils.HttpMultiPartParser;
import com.selbeto.crm.web.webdav.WebdavManager;

import java.net.URLDecoder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.quartz.Scheduler;
import org.w3c.dom.Element;

/**
 * Handles all User API Web Services
 * <br/><br/>
 * action delegate mapping in WEB-INF/api/core_services.xml
 * <br/><br/>
 * Receives requests for the available User API services, processes them and
 * returns the response to the client as XML or JSON depending on the format parameter
 */
public final class UserService extends CRMModule {

  private static Log LOG = LogFactory.getLog(UserService.class);
  /**
   * Holds one handler object per action id, created on first use and reused for every later
   * request; being a ConcurrentHashMap, the unlocked reads in getService can safely see entries
   * written under the lock.
   */
  private Map<String, Object> classes = new ConcurrentHashMap<String, Object>();

  /**
   * Returns "-none-" when credentials are challenged or the user is missing or disabled, "XmlOK"
   * or "JsonOK" after storing the rendered status in a request attribute, and null when the format
   * parameter is neither xml nor json, even though a status list was built.
   */
  @Override
  public String executeCommandDefault(ActionContext context) {
    ApplicationPrefs appPrefs = (ApplicationPrefs) context.getServletContext().getAttribute("applicationPrefs");
    ConnectionPool connectionPool = (ConnectionPool) context.getServletContext().getAttribute("ConnectionPoolUserAPI");
    TransactionStatusList statusList = null;
    Connection db = null;
    ConnectionElement ce = null;
    // Used only when building the XML or JSON response text.
    String charEnc = "UTF-8";
    UserServiceContext userServiceContext = new UserServiceContext();

    // check the format and set the command object
    String formatType = context.getRequest().getParameter("format");
    // The comparison is case-sensitive, so "XML" or a missing format sets neither flag and the
    // method ends by returning null.
    if ("xml".equals(formatType)) {
      userServiceContext.setUseXmlResponse(true);
    } else if ("json".equals(formatType)) {
      userServiceContext.setUseJsonResponse(true);
    }

    // process the request
    try {

      // retrieve the site associated with the portal
      Site thisSite = SecurityHook.retrieveSite(context.getServletContext(), context.getRequest());

      ce = thisSite.getConnectionElement();
      userServiceContext.setInstanceId(ce.getInstanceId());

      // check if a connection is available and initialized
      if (!(ce != null && ce.getInstanceId() != -1)) {
        // Every exception thrown in this block is caught below and becomes the same generic error
        // status; its detail reaches only the log.
        throw new Exception("System error a10");
      }
      // The connection is only needed for system status and user validation; the finally block
      // returns it if an exception leaves it held.
      db = connectionPool.getConnection(ce, false);
      if (db == null) {
        throw new Exception("System error b10");
      }

      // get the system status for this webserver/application
      SystemStatus systemStatus = SecurityHook.retrieveSystemStatus(
          context.getServletContext(), db, ce, thisSite.getLanguage());

      userServiceContext.setSystemStatus(systemStatus);
      AppClient appClient = null;

      // The header takes precedence over the key request parameter.
      String appId = context.getRequest().getHeader("X-Selbeto-Key");
      if (appId == null) {
        appId = context.getRequest().getParameter("key");
      }
      // A supplied key is always validated, even when the preference does not require one; a blank
      // key only passes when the preference is not "true".
      if ("true".equals(appPrefs.get("REQUIRES_DEVELOPER_KEY")) || StringUtils.hasText(appId)) {
        // look up the application client from the cache when a key is required or given
        if (StringUtils.hasText(appId) && appId.startsWith("key=")) {
          // Accepts a value sent as "key=abc" and reduces it to "abc".
          appId = appId.substring(4);
        }
        if (!StringUtils.hasText(appId)) {
          throw new Exception("App ID not found");
        }
        LOG.debug("Key received");
        // The cache entry is looked up by application id and instance id joined with "|", for
        // example "abc|3", so a key is valid only for its own instance.
        appClient = (AppClient) CacheUtils.getObjectValue("201407101719", appId + "|" + ce.getInstanceId());
        if (appClient == null || !appClient.getEnabled()) {
          throw new Exception("Invalid or expired App ID");
        } else {
          LOG.debug("AppClient Found: " + appClient.getApplicationId());
        }
      } else {
        // if not present and not application-specific, set a generic appClient
        appClient = new AppClient();
        appClient.setEnabled(true);
        appClient.setApplicationId("API");
      }

      // cycle through the web service to authenticate the user
      if (!WebdavManager.checkAuthentication(context.getRequest())) {
        WebdavManager.askForAuthentication(context.getResponse());
        LOG.debug("askForAuthentication");
        return ("-none-");
      }

      // A result of -1 means the credentials did not match a user, which gets the same challenge.
      int userId = WebdavManager.validateUser(db, context.getRequest(), ce.getInstanceId());
      if (userId == -1) {
        WebdavManager.askForAuthentication(context.getResponse());
        LOG.debug("askForAuthentication,userId=-1");
        return ("-none-");
      }

      // Released before the handler runs, because handlers receive the pool and connection element
      // and get their own connections; clearing db stops the finally block from freeing it a
      // second time.
      connectionPool.free(db);
      db = null;

      // already logged in
      LOG.debug("Getting user: " + userId);
      // The user comes from the system status, and its currency and language are set from
      // preferences and status on each request.
      User user = systemStatus.getUser(userId);
      if (user == null) {
        return ("-none-");
      }
      user.setCurrency(appPrefs.get("SYSTEM.CURRENCY"));
      user.setLanguage(systemStatus.getLanguage());
      if (!user.getEnabled()) {
        return ("-none-");
      }

      // find the service object via the mapped actions
      String path = (String) context.getRequest().getAttribute("requestedURL");
      LOG.debug("path: " + path);
      // Example: "/api/projects/12?x=1" becomes "/projects/12?x=1"; the second slash is at index
      // 9, so the action is "/projects". With no second slash, as in "/projects?x=1", the whole
      // path is taken and the query is cut off, again giving "/projects". The action id keeps its
      // leading slash.
      if (path.startsWith("/api")) {
        path = path.substring(4);
      }
      int pos = path.length();
      if (path.indexOf("/", 1) > -1) {
        pos = path.indexOf("/", 1);
      }
      String action = path.substring(0, pos);
      if (action.contains("?")) {
        action = action.substring(0, action.indexOf("?"));
      }
      LOG.debug("action: " + action);
      String actionPath = path;
      HashMap<String, String> parameterMap = new HashMap<String, String>();
      // The action path excludes the query string. Only values are URL-decoded, not names; pieces
      // without "=" are dropped, and a repeated name keeps its last value.
      if (path.contains("?")) {
        actionPath = path.substring(0, path.indexOf("?"));
        String[] parameters = path.substring(path.indexOf("?") + 1).split("&");
        for (String param : parameters) {
          int equalsPos = param.indexOf("=");
          if (equalsPos > -1) {
            if (LOG.isDebugEnabled()) {
              LOG.debug("parameter found: " + param.substring(0, equalsPos) + "=" + URLDecoder.decode(param.substring(equalsPos + 1), "UTF-8"));
            }
            parameterMap.put(param.substring(0, equalsPos), URLDecoder.decode(param.substring(equalsPos + 1), "UTF-8"));
          }
        }
      }

      // several types of requests should be handled differently
      String requestMethod = context.getRequest().getMethod();

      // get the appropriate handler for the request
      Object service = getService(context, action);
      // An unknown action id, or a handler class that failed to load, ends here as a generic error
      // status.
      if (service == null) {
        LOG.warn("Service not found for action: " + action);
        throw new Exception("Service not found");
      }
      if (LOG.isDebugEnabled()) {
        LOG.debug("Found service: " + service.getClass().getName());
      }

      // client application of the request
      userServiceContext.setAppClient(appClient);
      // get the client platform if specified
      String clientPlatform = context.getRequest().getHeader("X-Selbeto-Platform");
      if (StringUtils.hasText(clientPlatform)) {
        userServiceContext.setClientPlatform(clientPlatform);
      }
      // get the client model if specified
      String clientModel = context.getRequest().getHeader("X-Selbeto-Model");
      if (StringUtils.hasText(clientModel)) {
        userServiceContext.setClientModel(clientModel);
      }

      // logged in user making the request
      userServiceContext.setUser(user);

      // ip and agent of the logged in user making the request
      userServiceContext.setIpAddress(context.getIpAddress());
      userServiceContext.setUserAgent(context.getUserAgent());

      // client attributes given to the application that processes the request
      userServiceContext.setResponse(context.getResponse());
      userServiceContext.setApplicationPrefs(appPrefs);
      userServiceContext.setScheduler((Scheduler) context.getServletContext().getAttribute("Scheduler"));
      userServiceContext.setObjectHookManager((ObjectHookManager) context.getServletContext().getAttribute("ObjectHookManager"));
      userServiceContext.setConnectionPool(connectionPool);
      userServiceContext.setConnectionElement(ce);
      userServiceContext.setActionPath(actionPath);
      userServiceContext.setParameters(parameterMap);

      // The base file path is the FILELIBRARY preference followed by the instance id, so each
      // instance stores files separately.
      userServiceContext.setBaseFilePath(getPref(context, "FILELIBRARY") + ce.getInstanceId() + fs);

      // The secure URL scheme follows the SSL preference rather than the scheme of the incoming
      // request.
      boolean sslEnabled = "true".equals(appPrefs.get("SSL"));
      String secureUrl = "http" + (sslEnabled ? "s" : "") + "://" + RequestUtils.getServerUrl(context.getRequest());
      userServiceContext.setUrl(RequestUtils.getAbsoluteServerUrl(context.getRequest()));
      userServiceContext.setSecureUrl(secureUrl);
      userServiceContext.setWebContext(context.getRequest().getContextPath());

      // handle processing according to POST/DELETE/GET methods
      if (LOG.isDebugEnabled()) {
        LOG.debug("Processing..." + service.getClass().getName());
      }
      LOG.debug("ActionPath: " + actionPath);

      // send request to the appropriate method of the handler object
      TransactionStatus transStatus = null;
      // POST and DELETE have their own handler methods, and every other method, including GET, PUT
      // and HEAD, goes to processGet. A handler that does not implement UserActionHandler fails
      // the cast and is reported through the catch block.
      if ("post".equalsIgnoreCase(requestMethod)) {
        // check if it is multipart
        String contentType = context.getRequest().getHeader("Content-type");
        // For multipart bodies, file parts are saved under the "projects" file path and collected
        // separately, while plain fields go into the same map as the query parameters and replace
        // any query value with the same name.
        if (contentType != null && contentType.startsWith("multipart/")) {
          HttpMultiPartParser multiPartParser = new HttpMultiPartParser();
          multiPartParser.setUsePathParam(false);
          multiPartParser.setUseUniqueName(true);
          multiPartParser.setUseDateForFolder(true);
          multiPartParser.setExtensionId(user.getId());
          // parsing the request parameters
          HashMap parts = multiPartParser.parseData(context.getRequest(), userServiceContext.getFilePath("projects"));
          HashMap<String, FileInfo> files = new HashMap<String, FileInfo>();
          for (Object key : parts.keySet()) {
            Object part = parts.get(key);
            if (part instanceof FileInfo) {
              files.put((String) key, (FileInfo) part);
            } else {
              parameterMap.put((String) key, (String) part);
            }
          }
          if (files.size() > 0) {
            LOG.debug("Files found in request: " + files.size());
            userServiceContext.setFiles(files);
          }
        } else {
          // For ordinary POST bodies, each request parameter is copied; getParameter yields only
          // the first value of a multi-valued name.
          Enumeration paramNames = context.getRequest().getParameterNames();
          String paramName = null;
          while (paramNames.hasMoreElements()) {
            paramName = (String) paramNames.nextElement();
            parameterMap.put(paramName, context.getRequest().getParameter(paramName));
          }
        }
        transStatus = ((UserActionHandler) service).processPost(userServiceContext);
      } else if ("delete".equalsIgnoreCase(requestMethod)) {
        transStatus = ((UserActionHandler) service).processDelete(userServiceContext);
      } else {
        transStatus = ((UserActionHandler) service).processGet(userServiceContext);
      }

      // A handler's status code of -1 is reported as 0. A null status from a handler becomes an
      // error naming the request method.
      if (transStatus != null) {
        if (transStatus.getStatusCode() == -1) {
          transStatus.setStatusCode(0);
        }
      } else {
        transStatus = new TransactionStatus();
        transStatus.setStatusCode(1);
        transStatus.setMessage("Error: '" + requestMethod + "' request method unavailable");
      }

      statusList = new TransactionStatusList();
      statusList.add(transStatus);

    } catch (Exception e) {
      // Any failure, from the site lookup to the handler, produces one status with code 1 and a
      // generic message.
      LOG.error("executeCommandDefault", e);
      TransactionStatus statusObj = new TransactionStatus();
      statusObj.setStatusCode(1);
      statusObj.setMessage("Error: A transaction error occurred");
      statusList = new TransactionStatusList();
      statusList.add(statusObj);
    } finally {
      // db is still set only when an exception happened before the connection was released above.
      if (db != null) {
        connectionPool.free(db);
      }
    }

    // Format the output and return
    if (userServiceContext.useXmlResponse()) {
      String xmlString = TransactionUtils.constructXMLResponse(statusList, charEnc);
      context.getRequest().setAttribute("statusXML", xmlString);
      return "XmlOK";
    } else if (userServiceContext.useJsonResponse()) {
      String jsonString = TransactionUtils.constructJSONResponse(statusList, charEnc);
      context.getRequest().setAttribute("statusJSON", jsonString);
      return "JsonOK";
    }
    return null;
  }

  /**
   * Returns the handler object for an action id, or null when the id is unmapped or its class
   * cannot be created. The action map and each handler are built lazily with a check, a lock on
   * this instance, and a second check, so concurrent first requests build each only once per
   * instance.
   */
  private Object getService(ActionContext context, String action) {
    // retrieve all of the service map
    HashMap actions = (HashMap) context.getServletContext().getAttribute("UserAPIActionMap");
    if (actions == null) {
      synchronized (this) {
        actions = (HashMap) context.getServletContext().getAttribute("UserAPIActionMap");
        if (actions == null) {
          actions = new HashMap<String, String>();
          try {
            Set<String> paths = context.getServletContext().getResourcePaths("/WEB-INF/api/");
            if (paths != null && paths.size() > 0) {
              for (String path : paths) {
                if (path.endsWith(".xml")) {
                  try {
                    LOG.info("Adding services from... " + path);
                    XMLUtils buildXml = new XMLUtils(context.getServletContext().getResourceAsStream(path));
                    ArrayList<Element> children = new ArrayList<Element>();
                    XMLUtils.getAllChildren(buildXml.getFirstChild("mappings"), "map", children);
                    for (Element element : children) {
                      String key = element.getAttribute("id");
                      String className = element.getAttribute("class");
                      // add all if not the core service
                      // if core service, only add elements if there were no previous matches
                      // core services are not allowed to be overwritten, but new IDs can be added
                      if (("/WEB-INF/api/core_services.xml".equals(path) && !actions.containsKey(key)) ||
                          !"/WEB-INF/api/core_services.xml".equals(path)) {
                        actions.put(key, className);
                        LOG.info("added action: " + key + " - " + className);
                      }
                    }
                  } catch (Exception e) {
                    // A bad file is logged and skipped while other files still load; entries added
                    // from it before the failure stay in the map.
                    LOG.error("getObjectMap exception", e);
                  }
                }
              }
            }
          } catch (Exception e) {
            LOG.error("getServiceMap - load", e);
          }
        }
        // The map is stored even when empty or partly loaded, so loading is never retried until
        // the servlet context attribute is removed.
        context.getServletContext().setAttribute("UserAPIActionMap", actions);
      }
    }
    // Is the value in the cache already?
    LOG.debug("finding the service class for action: " + action);
    Object service = classes.get(action);
    if (service == null) {
      synchronized (this) {
        service = classes.get(action);
        // A null class name means the action is not mapped, and null is returned.
        String className = (String) actions.get(action);
        if (service == null && className != null) {
          try {
            LOG.info("Creating new instance of: " + className);
            // Requires an accessible no-argument constructor; on failure nothing is cached, so
            // creation is tried again on the next request for this action.
            service = Class.forName(className).newInstance();
            classes.put(action, service);
          } catch (ClassNotFoundException e) {
            LOG.error("Class Not Found Exception. MESSAGE = " + e.getMessage(), e);
          } catch (InstantiationException e) {
            LOG.error("Instantiation Exception. MESSAGE = " + e.getMessage(), e);
          } catch (IllegalAccessException e) {
            LOG.error("Illegal Argument Exception. MESSAGE = " + e.getMessage(), e);
          }
        }
      }
    }
    return service;
  }
}
