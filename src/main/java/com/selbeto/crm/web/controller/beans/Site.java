package com.selbeto.crm.web.controller.beans;

import com.selbeto.commons.db.ConnectionElement;

/**
 * The site that a request is for: its instance's database and its language
 */
public class Site {

  private ConnectionElement connectionElement = null;
  private String language = null;

  public Site(ConnectionElement connectionElement, String language) {
    this.connectionElement = connectionElement;
    this.language = language;
  }

  public ConnectionElement getConnectionElement() {
    return connectionElement;
  }

  public String getLanguage() {
    return language;
  }
}
