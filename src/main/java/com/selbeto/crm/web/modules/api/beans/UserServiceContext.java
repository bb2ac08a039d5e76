/*
 * Carries one request's data from UserService to a User API handler as plain fields, with nothing
 * computed except getFilePath. Each field stays null, false or -1 until it is set, so a handler
 * should check what it reads. DeviceService, for one, reads the parameters, instance id, app
 * client, client platform and model, user, pool and connection element, and dereferences the app
 * client and user directly.
 */
package com.selbeto.crm.web.modules.api.beans;

import com.selbeto.commons.db.ConnectionElement;
import com.selbeto.commons.db.ConnectionPool;
import com.selbeto.commons.workflow.ObjectHookManager;
import com.selbeto.crm.config.ApplicationPrefs;
import com.selbeto.crm.web.controller.beans.SystemStatus;
import com.selbeto.crm.web.modules.admin.dao.User;
import com.selbeto.crm.web.modules.api.dao.AppClient;
import com.selbeto.crm.web.modules.documents.utils.FileInfo;

import java.util.HashMap;

import javax.servlet.http.HttpServletResponse;

import org.quartz.Scheduler;

/**
 * What UserService hands to a User API handler about one request
 */
public class UserServiceContext {

  /**
   * The two flags pick the answer's format. Both can be true at once, and this class does not
   * choose between them.
   */
  private boolean useXmlResponse = false;
  private boolean useJsonResponse = false;
  /**
   * -1 means unset, the same marker that ConnectionElement and the crm GenericBean use for an
   * instance id.
   */
  private int instanceId = -1;
  /**
   * Holds the users read when it was built; a user added later is not in it.
   */
  private SystemStatus systemStatus = null;
  private AppClient appClient = null;
  private String clientPlatform = null;
  private String clientModel = null;
  /**
   * DeviceService stores this user's id as the owner of the device it registers.
   */
  private User user = null;
  private String ipAddress = null;
  private String userAgent = null;
  private HttpServletResponse response = null;
  private ApplicationPrefs applicationPrefs = null;
  private Scheduler scheduler = null;
  private ObjectHookManager objectHookManager = null;
  /**
   * Handlers borrow with getConnection(connectionElement, false) and must give each connection
   * back through free, as DeviceService does in a finally block.
   */
  private ConnectionPool connectionPool = null;
  private ConnectionElement connectionElement = null;
  private String actionPath = null;
  /**
   * Request parameters by name, one value each; DeviceService reads production, type and token
   * from it.
   */
  private HashMap<String, String> parameters = null;
  /**
   * getFilePath appends the folder straight after this, so the value must already end with a
   * separator.
   */
  private String baseFilePath = null;
  private String url = null;
  private String secureUrl = null;
  private String webContext = null;
  /**
   * Uploaded files, each a FileInfo giving the saved File, the client's file name and the size.
   */
  private HashMap<String, FileInfo> files = null;

  public boolean useXmlResponse() {
    return useXmlResponse;
  }

  public void setUseXmlResponse(boolean tmp) {
    this.useXmlResponse = tmp;
  }

  public boolean useJsonResponse() {
    return useJsonResponse;
  }

  public void setUseJsonResponse(boolean tmp) {
    this.useJsonResponse = tmp;
  }

  public int getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(int tmp) {
    this.instanceId = tmp;
  }

  public SystemStatus getSystemStatus() {
    return systemStatus;
  }

  public void setSystemStatus(SystemStatus tmp) {
    this.systemStatus = tmp;
  }

  public AppClient getAppClient() {
    return appClient;
  }

  public void setAppClient(AppClient tmp) {
    this.appClient = tmp;
  }

  public String getClientPlatform() {
    return clientPlatform;
  }

  public void setClientPlatform(String tmp) {
    this.clientPlatform = tmp;
  }

  public String getClientModel() {
    return clientModel;
  }

  public void setClientModel(String tmp) {
    this.clientModel = tmp;
  }

  public User getUser() {
    return user;
  }

  public void setUser(User tmp) {
    this.user = tmp;
  }

  public String getIpAddress() {
    return ipAddress;
  }

  public void setIpAddress(String tmp) {
    this.ipAddress = tmp;
  }

  public String getUserAgent() {
    return userAgent;
  }

  public void setUserAgent(String tmp) {
    this.userAgent = tmp;
  }

  public HttpServletResponse getResponse() {
    return response;
  }

  public void setResponse(HttpServletResponse tmp) {
    this.response = tmp;
  }

  public ApplicationPrefs getApplicationPrefs() {
    return applicationPrefs;
  }

  public void setApplicationPrefs(ApplicationPrefs tmp) {
    this.applicationPrefs = tmp;
  }

  public Scheduler getScheduler() {
    return scheduler;
  }

  public void setScheduler(Scheduler tmp) {
    this.scheduler = tmp;
  }

  public ObjectHookManager getObjectHookManager() {
    return objectHookManager;
  }

  public void setObjectHookManager(ObjectHookManager tmp) {
    this.objectHookManager = tmp;
  }

  public ConnectionPool getConnectionPool() {
    return connectionPool;
  }

  public void setConnectionPool(ConnectionPool tmp) {
    this.connectionPool = tmp;
  }

  public ConnectionElement getConnectionElement() {
    return connectionElement;
  }

  public void setConnectionElement(ConnectionElement tmp) {
    this.connectionElement = tmp;
  }

  public String getActionPath() {
    return actionPath;
  }

  public void setActionPath(String tmp) {
    this.actionPath = tmp;
  }

  /**
   * Returns the map itself, so a handler's changes are seen by anyone who reads this context
   * later.
   */
  public HashMap<String, String> getParameters() {
    return parameters;
  }

  public void setParameters(HashMap<String, String> tmp) {
    this.parameters = tmp;
  }

  public String getBaseFilePath() {
    return baseFilePath;
  }

  public void setBaseFilePath(String tmp) {
    this.baseFilePath = tmp;
  }

  public String getUrl() {
    return url;
  }

  public void setUrl(String tmp) {
    this.url = tmp;
  }

  public String getSecureUrl() {
    return secureUrl;
  }

  public void setSecureUrl(String tmp) {
    this.secureUrl = tmp;
  }

  public String getWebContext() {
    return webContext;
  }

  public void setWebContext(String tmp) {
    this.webContext = tmp;
  }

  /**
   * Returns the map itself, not a copy.
   */
  public HashMap<String, FileInfo> getFiles() {
    return files;
  }

  public void setFiles(HashMap<String, FileInfo> tmp) {
    this.files = tmp;
  }

  /**
   * @return the path of a folder under the base file path, ending with a separator
   */
  public String getFilePath(String folder) {
    // For example, a base of /data/files/ and the folder images give /data/files/images/ where the
    // separator is /. A null base makes the path start with the text null.
    return baseFilePath + folder + System.getProperty("file.separator");
  }
}
