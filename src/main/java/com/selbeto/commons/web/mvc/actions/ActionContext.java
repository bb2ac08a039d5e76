/*
 * Bundles what one servlet call hands to an action, so a module gets it as one argument. The two
 * helpers read straight from the request.
 */
package com.selbeto.commons.web.mvc.actions;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet context, request and response of one request to an action
 */
public class ActionContext {

  private ServletContext servletContext = null;
  private HttpServletRequest request = null;
  private HttpServletResponse response = null;

  public ActionContext(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response) {
    this.servletContext = servletContext;
    this.request = request;
    this.response = response;
  }

  public ServletContext getServletContext() {
    return servletContext;
  }

  public HttpServletRequest getRequest() {
    return request;
  }

  public HttpServletResponse getResponse() {
    return response;
  }

  /**
   * This is the address the container reports, so behind a proxy it is the proxy's address.
   */
  public String getIpAddress() {
    return request.getRemoteAddr();
  }

  /**
   * Null when the client sent no User-Agent header.
   */
  public String getUserAgent() {
    return request.getHeader("User-Agent");
  }
}
