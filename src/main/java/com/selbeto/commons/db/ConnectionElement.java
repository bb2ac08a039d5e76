package com.selbeto.commons.db;

/**
 * Describes a database to connect to, and the instance that the connection serves (-1 when unset)
 */
public class ConnectionElement {

  private String url = null;
  private String username = null;
  private String password = null;
  private int instanceId = -1;

  public ConnectionElement(String url, String username, String password) {
    this.url = url;
    this.username = username;
    this.password = password;
  }

  public String getUrl() {
    return url;
  }

  public String getUsername() {
    return username;
  }

  public String getPassword() {
    return password;
  }

  public int getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(int tmp) {
    this.instanceId = tmp;
  }
}
