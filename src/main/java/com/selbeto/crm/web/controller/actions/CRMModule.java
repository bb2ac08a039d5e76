/*
 * Base for modules that answer requests; the String each returns tells the caller how to finish
 * the response.
 */
package com.selbeto.crm.web.controller.actions;

import com.selbeto.commons.web.mvc.actions.ActionContext;
import com.selbeto.crm.config.ApplicationPrefs;

/**
 * Base of the modules that answer requests
 */
public abstract class CRMModule {

  protected String fs = System.getProperty("file.separator");

  public abstract String executeCommandDefault(ActionContext context);

  /**
   * Reads the ApplicationPrefs that ContextListener stores under applicationPrefs.
   */
  protected String getPref(ActionContext context, String name) {
    return ((ApplicationPrefs) context.getServletContext().getAttribute("applicationPrefs")).get(name);
  }
}
