package com.selbeto.commons.http;

import javax.servlet.http.HttpServletRequest;

/**
 * Builds the addresses of the web application from a request
 */
public class RequestUtils {

  /**
   * @return host, then the port when it is not the scheme's default, then the context path
   */
  public static String getServerUrl(HttpServletRequest request) {
    int port = request.getServerPort();
    boolean defaultPort = port == ("https".equals(request.getScheme()) ? 443 : 80);
    return request.getServerName() + (defaultPort ? "" : ":" + port) + request.getContextPath();
  }

  public static String getAbsoluteServerUrl(HttpServletRequest request) {
    return request.getScheme() + "://" + getServerUrl(request);
  }
}
