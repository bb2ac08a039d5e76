package com.selbeto.commons.web.mvc.beans;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the records: validation and action errors, field name to message, in the order found
 */
public class GenericBean {

  protected Map<String, String> errors = new LinkedHashMap<String, String>();

  public Map<String, String> getErrors() {
    return errors;
  }

  public boolean hasErrors() {
    return !errors.isEmpty();
  }
}
