/*
 * Handles POST only. It builds a Device from the request parameters and from the context's
 * instance, app client, platform, model and user. It then inserts the device and reports the
 * outcome as one TransactionStatus.
 */
package com.selbeto.crm.web.modules.api.services;

import com.selbeto.commons.api.TransactionStatus;
import com.selbeto.commons.db.DatabaseUtils;
import com.selbeto.commons.text.StringUtils;
import com.selbeto.crm.web.modules.api.beans.UserServiceContext;
import com.selbeto.crm.web.modules.api.dao.Device;

import java.sql.Connection;
import java.util.Map;

/**
 * Registers the requesting client's device (POST /devices with token, type and production)
 */
public class DeviceService implements UserActionHandler {

  /**
   * Null tells the caller that GET is not offered, as UserActionHandler defines; DELETE below does
   * the same.
   */
  public TransactionStatus processGet(UserServiceContext context) {
    return null;
  }

  public TransactionStatus processDelete(UserServiceContext context) {
    return null;
  }

  public TransactionStatus processPost(UserServiceContext context) throws Exception {
    Map<String, String> parameters = context.getParameters();
    String production = parameters.get("production");
    // production is true when it is absent or blank. Otherwise only "true" counts, in any case, so
    // "false", "yes" and "1" all give false.
    Device device = new Device(context.getInstanceId(), context.getAppClient().getId(),
        !StringUtils.hasText(production) || DatabaseUtils.parseBoolean(production),
        parameters.get("type"), parameters.get("token"),
        context.getClientPlatform(), context.getClientModel(), context.getUser().getId());
    TransactionStatus status = new TransactionStatus();
    Connection db = context.getConnectionPool().getConnection(context.getConnectionElement(), false);
    try {
      // Code 0 means the device was inserted. Code 1 carries the device's errors in the order
      // found, so two errors a and b give "a, b".
      if (device.insert(db)) {
        status.setStatusCode(0);
      } else {
        status.setStatusCode(1);
        status.setMessage(String.join(", ", device.getErrors().values()));
      }
    } finally {
      // Freed in finally, so the connection goes back to the pool even when insert throws. The
      // exception then reaches the caller with no status.
      context.getConnectionPool().free(db);
    }
    return status;
  }
}
