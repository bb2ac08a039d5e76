package com.selbeto.crm.web.controller.beans;

/**
 * Base of the records that belong to one instance
 */
public class GenericBean extends com.selbeto.commons.web.mvc.beans.GenericBean {

  protected int instanceId = -1;

  public int getInstanceId() {
    return instanceId;
  }

  public void setInstanceId(int tmp) {
    this.instanceId = tmp;
  }
}
