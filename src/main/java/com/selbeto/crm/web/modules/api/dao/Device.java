package com.selbeto.crm.web.modules.api.dao;

import com.selbeto.commons.db.DatabaseUtils;
import com.selbeto.commons.text.StringUtils;
import com.selbeto.commons.web.mvc.beans.GenericBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Represents the device table
*
*/
public class Device extends GenericBean {

  private static Log LOG = LogFactory.getLog(Device.class);

  private long id = -1;
  private long appClientId = -1;
  /**
   * A new device defaults to production mode and enabled.
   */
  private boolean productionMode = true;
  private String type = null;
  private String platform = null;
  private String model = null;
  private String token = null;
  private long userId = -1;
  private Timestamp userIdDate = null;
  private Timestamp entered = null;
  private Timestamp modified = null;
  private boolean enabled = true;
  private Timestamp processed = null;
  private int instanceId = -1;

  public Device() {
  }
  
  /**
   * id stays -1 here, so insert leaves device_id out and lets the database assign it.
   */
  public Device(int instanceId, long appClientId, boolean productionMode, String type, String token, String platform, String model, long userId) {
    this.instanceId = instanceId;
    this.appClientId = appClientId;
    this.productionMode = productionMode;
    this.type = type;
    this.token = token;
    this.platform = platform;
    this.model = model;
    this.userId = userId;
  }

  public Device(ResultSet rs) throws SQLException {
    buildRecord(rs);
  }

  public Device(Connection db, int instanceId, long deviceId) throws SQLException {
    this.instanceId = instanceId;
    queryRecord(db, deviceId);
  }

  /**
   * Gets the id attribute of the Device object
   *
   * @return The id value
   */
  public long getId() {
    return id;
  }


  /**
   * Sets the id attribute of the Device object
   *
   * @param tmp The new id value
   */
  public void setId(long tmp) {
    this.id = tmp;
  }

  /**
   * Determines whether the device has an id
   * @return
   */
  public boolean hasId() {
    return (id > -1);
  }

  /**
   * Gets the instanceId attribute of the Device object
   *
   * @return The instanceId value
   */
  public int getInstanceId() {
    return instanceId;
  }


  /**
   * Sets the instanceId attribute of the Device object
   *
   * @param tmp The new instanceId value
   */
  public void setInstanceId(int tmp) {
    this.instanceId = tmp;
  }

  /**
   * Gets the appClientId attribute of the Device object
   *
   * @return The appClientId value
   */
  public long getAppClientId() {
    return appClientId;
  }


  /**
   * Sets the appClientId attribute of the Device object
   *
   * @param tmp The new appClientId value
   */
  public void setAppClientId(long tmp) {
    this.appClientId = tmp;
  }

  /**
   * Retrives the production mode for this device
   * @return
   */
  public boolean getProductionMode() {
    return productionMode;
  }

  /**
   * Sets the production mode for the device
   * @param productionMode
   */
  public void setProductionMode(boolean productionMode) {
    this.productionMode = productionMode;
  }


  /**
   * Gets the token attribute of the Device object
   *
   * @return The token value
   */
  public String getToken() {
    return token;
  }


  /**
   * Sets the token attribute of the Device object
   *
   * @param tmp The new token value
   */
  public void setToken(String tmp) {
    this.token = tmp;
  }


  /**
   * Gets the type attribute of the Device object
   *
   * @return The type value
   */
  public String getType() {
    return type;
  }


  /**
   * Sets the type attribute of the Device object
   *
   * @param tmp The new type value
   */
  public void setType(String tmp) {
    this.type = tmp;
  }

  /**
   * Gets the userId attribute of the Device object
   *
   * @return The userId value
   */
  public long getUserId() {
    return userId;
  }


  /**
   * Sets the userId attribute of the Device object
   *
   * @param tmp The new userId value
   */
  public void setUserId(long tmp) {
    this.userId = tmp;
  }
  
  /**
   * Determines if the user id is valid
   * @return
   */
  public boolean hasUserId() {
    return (userId > -1);
  }

  /**
   * Gets the user Id Timestamp associated with this device
   * @return
   */
  public Timestamp getUserIdDate() {
    return userIdDate;
  }

  /**
   * Sets the timestamp for this user id association
   * @param userIdDate
   */
  public void setUserIdDate(Timestamp userIdDate) {
    this.userIdDate = userIdDate;
  }

  /**
   * Gets the entered attribute of the Device object
   *
   * @return The entered value
   */
  public Timestamp getEntered() {
    return entered;
  }


  /**
   * Sets the entered attribute of the Device object
   *
   * @param tmp The new entered value
   */
  public void setEntered(Timestamp tmp) {
    this.entered = tmp;
  }


  /**
   * Gets the modified attribute of the Device object
   *
   * @return The modified value
   */
  public Timestamp getModified() {
    return modified;
  }


  /**
   * Sets the modified attribute of the Device object
   *
   * @param tmp The new modified value
   */
  public void setModified(Timestamp tmp) {
    this.modified = tmp;
  }

  /**
   * Get the enabled status
   * @return
   */
  public boolean getEnabled() {
    return enabled;
  }

  /**
   * Set the enabled status
   * @param enabled
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setEnabled(String tmpEnabled) {
    enabled = DatabaseUtils.parseBoolean(tmpEnabled);
  }

  /**
   * Gets the processed attribute of the Device object
   *
   * @return The processed value
   */
  public Timestamp getProcessed() {
    return processed;
  }


  /**
   * Sets the processed attribute of the Device object
   *
   * @param tmp The new processed value
   */
  public void setProcessed(Timestamp tmp) {
    this.processed = tmp;
  }

  /**
   * instanceId must already be set, because the lookup is scoped to one instance as well as the
   * device id. No matching row leaves id at -1 and throws.
   */
  private void queryRecord(Connection db, long tmpId) throws SQLException {
    if (tmpId == -1) {
      throw new SQLException("Device id not specified");
    }
    if (instanceId == -1) {
      throw new SQLException("Instance id not specified");
    }
    PreparedStatement pst = null;
    ResultSet rs = null;
    StringBuilder sql = new StringBuilder();
    sql.append(
            "SELECT * FROM device " +
                    "WHERE device_id = ? " +
                    "AND instance_id = ?");
    pst = db.prepareStatement(sql.toString());
    try {
      pst.setLong(1,tmpId);
      pst.setInt(2,instanceId);
      rs = pst.executeQuery();
      if(rs.next()) {
        buildRecord(rs);
      }
      rs.close();
    } finally {
      pst.close();
    }
    if (this.getId() == -1) {
      throw new SQLException("Device record not found");
    }
  }

  /**
   * Returns false without touching the database when validation fails. The reasons are left in
   * errors.
   */
  public boolean insert(Connection db) throws SQLException {
    if (!isValid()) {
      return false;
    }
    // Build a device record
    PreparedStatement pst = db.prepareStatement(
        "INSERT INTO device " +
            "(" + (id > -1 ? "device_id, " : "") +
            "app_client_id, is_production, device_type, device_platform, device_model, device_token, user_id, user_id_date, instance_id) " +
            "VALUES (" + (id > -1 ? "?, " : "") +
            "?, ?, ?, ?, ?, ?, ?, ?, ?) ");
    try {
      int i = 0;
      if (id > -1) {
        pst.setLong(++i, id);
      }
      pst.setLong(++i, this.appClientId);
      pst.setBoolean(++i, this.productionMode);
      pst.setString(++i, this.type);
      pst.setString(++i, this.platform);
      pst.setString(++i, this.model);
      pst.setString(++i, this.token);
      DatabaseUtils.setLong(pst, ++i, this.userId);
      // user_id_date is stamped with the current time only when a user id above -1 is given,
      // otherwise it is stored as null. The userIdDate field is not used here.
      Timestamp newUserIdDate = null;
      if (userId > -1) {
        newUserIdDate = new Timestamp(System.currentTimeMillis());
      }
      DatabaseUtils.setTimestamp(pst, ++i, newUserIdDate);
      pst.setInt(++i, this.instanceId);
      pst.execute();
    } finally {
      pst.close();
    }

    // There is no getNextSeq call before this insert, so the id comes only from the sequence's
    // current value after the row is written.
    id = DatabaseUtils.getCurrVal(db, "device_device_id_seq", id);

    return true;
  }

  /**
   * Overwrites user_id, user_id_date and enabled by device id alone. Returns the number of rows
   * changed, which is 0 when the device no longer exists.
   */
  public int update(Connection db) throws SQLException {
    if (id == -1) {
      throw new SQLException("Id was not specified");
    }
    int resultCount = 0;
    int i = 0;
    PreparedStatement pst = db.prepareStatement(
        "UPDATE device " +
            "SET user_id = ?, user_id_date = ?, enabled = ? " +
            "WHERE device_id = ?");
    try {
      DatabaseUtils.setLong(pst, ++i, this.userId);
      // An existing association date is kept. The current time is used, and stored in the field,
      // only when a user is set and no date exists yet.
      if (userId > -1 && userIdDate == null) {
        userIdDate = new Timestamp(System.currentTimeMillis());
      }
      DatabaseUtils.setTimestamp(pst, ++i, userIdDate);
      pst.setBoolean(++i, this.enabled);
      pst.setLong(++i, this.id);
      resultCount = pst.executeUpdate();
    } finally {
      // Finish cleaning up
      pst.close();
    }
    return resultCount;
  }

  public boolean delete(Connection db) throws SQLException {
    if (id == -1) {
      throw new SQLException("ID was not specified");
    }
    int resultCount = 0;
    PreparedStatement pst = db.prepareStatement(
        "DELETE FROM device WHERE device_id = ? ");
    try {
      pst.setLong(1, id);
      resultCount = pst.executeUpdate();
    } finally {
      pst.close();
    }
    if (resultCount == 0) {
      errors.put("actionError", "Device could not be deleted because it no longer exists.");
      return false;
    }
    return true;
  }

  /**
   * Binds a user only to a device that has none yet. Returns 0 when the device already has a user
   * or does not exist. Both ids must be other than -1.
   */
  public static int updateDeviceUserId(Connection db, long id, long userId) throws SQLException {
    if (id == -1) {
      throw new SQLException("Id was not specified");
    }
    if (userId == -1) {
      throw new SQLException("User Id was not specified");
    }
    int resultCount = 0;
    int i = 0;
    PreparedStatement pst = db.prepareStatement(
        "UPDATE device " +
            "SET user_id = ?, user_id_date = " + DatabaseUtils.getCurrentTimestamp(db) + " " +
            "WHERE device_id = ? AND user_id IS NULL");
    try {
      pst.setLong(++i, userId);
      pst.setLong(++i, id);
      resultCount = pst.executeUpdate();
    } finally {
      // Finish cleaning up
      pst.close();
    }
    return resultCount;
  }

  /**
   * Validates the object
   *
   * @return
   */
  private boolean isValid() {
    // All checks run before returning, so every missing field is reported at once.
    if (instanceId == -1) {
      errors.put("instanceIdError", "Instance Id is required");
    }
    if (appClientId == -1) {
      errors.put("appClientIdError", "App Client Id is required");
    }
    if (!StringUtils.hasText(token)) {
      errors.put("tokenError", "Token is required");
    }
    if (!StringUtils.hasText(type)) {
      errors.put("typeError", "Type is required");
    }
    return !(hasErrors());
  }

  protected void buildRecord(ResultSet rs) throws SQLException {
    id = rs.getLong("device_id");
    appClientId = rs.getLong("app_client_id");
    productionMode = rs.getBoolean("is_production");
    type = rs.getString("device_type");
    platform = rs.getString("device_platform");
    model = rs.getString("device_model");
    token = rs.getString("device_token");
    userId = DatabaseUtils.getLong(rs, "user_id");
    userIdDate = rs.getTimestamp("user_id_date");
    entered = rs.getTimestamp("entered");
    modified = rs.getTimestamp("modified");
    enabled = rs.getBoolean("enabled");
    processed = rs.getTimestamp("processed");
    instanceId = rs.getInt("instance_id");
  }
}
