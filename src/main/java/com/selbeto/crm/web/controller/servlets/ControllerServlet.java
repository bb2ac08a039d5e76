/*
 * Front controller of the User API: it wraps each request in an ActionContext and passes it to
 * UserService. The result string names which request attribute holds the body and which content
 * type to send. Any other result writes nothing here, so the response is left as UserService made
 * it.
 */
package com.selbeto.crm.web.controller.servlets;

import com.selbeto.commons.web.mvc.actions.ActionContext;
import com.selbeto.crm.web.modules.api.actions.UserService;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hands every request under /api to the one UserService and writes the answer it leaves
 */
public class ControllerServlet extends HttpServlet {

  /**
   * One instance serves every request and thread, so UserService must keep no per-request state in
   * its fields.
   */
  private final UserService userService = new UserService();

  @Override
  protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
    String query = request.getQueryString();
    // Rebuilds what the client asked for: /api, then /devices, then ?a=1 give /api/devices?a=1.
    request.setAttribute("requestedURL", request.getServletPath() +
        (request.getPathInfo() != null ? request.getPathInfo() : "") + (query != null ? "?" + query : ""));
    String result = userService.executeCommandDefault(new ActionContext(getServletContext(), request, response));
    if ("XmlOK".equals(result)) {
      write(response, "text/xml", request.getAttribute("statusXML"));
    } else if ("JsonOK".equals(result)) {
      write(response, "application/json", request.getAttribute("statusJSON"));
    }
  }

  private void write(HttpServletResponse response, String contentType, Object body) throws IOException {
    response.setContentType(contentType + ";charset=UTF-8");
    // The attribute must hold a String. Setting the content type before getWriter makes the writer
    // encode in UTF-8.
    response.getWriter().write((String) body);
  }
}
