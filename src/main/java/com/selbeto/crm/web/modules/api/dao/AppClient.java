package com.selbeto.crm.web.modules.api.dao;

import com.selbeto.commons.db.DatabaseUtils;
import com.selbeto.commons.text.StringUtils;
import com.selbeto.crm.web.controller.beans.GenericBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Represents a record in the app_client table
*
*/
public class AppClient extends GenericBean {

  private static Log LOG = LogFactory.getLog(AppClient.class);

  // Parameters
  private long id = -1;
  private Timestamp entered = null;
  private int enteredBy = -1;
  private Timestamp modified = null;
  private int modifiedBy = -1;
  private boolean enabled = false;
  private String applicationId = null;
  private String applicationCode = null;
  private String sandboxKeystore = null;
  private String sandboxValue = null;
  private String productionKeystore = null;
  private String productionValue = null;
  private String gcmValue = null;

  /**
   * Constructor for the AppClient object
   *
   */
  public AppClient() {
  }


  /**
   * Constructor for the AppClient object
   *
   * @param rs
   * @throws java.sql.SQLException
   */
  public AppClient(ResultSet rs) throws SQLException {
    buildRecord(rs);
  }

  /**
   * Loads one row by client id. An id of -1 counts as unset and is rejected.
   */
  public AppClient(Connection db, long tmpId) throws SQLException {
    LOG.debug("clientId: " + tmpId);
    if (tmpId == -1) {
      throw new SQLException("AppClient id not specified");
    }
    PreparedStatement pst = null;
    ResultSet rs = null;
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT * FROM app_client WHERE client_id = ? ");
    pst = db.prepareStatement(sql.toString());
    try {
      pst.setLong(1, tmpId);
      rs = pst.executeQuery();
      if (rs.next()) {
        buildRecord(rs);
      }
      rs.close();
    } finally {
      pst.close();
    }
    // id keeps its -1 default unless buildRecord ran, so this is how a missing row is detected.
    if (this.getId() == -1) {
      throw new SQLException("AppClient record not found");
    }
  }

  /**
   * Loads the client for an application code within one instance. Both the instance id and a code
   * with text are required.
   */
  public AppClient(Connection db, int instanceId, String applicationCode) throws SQLException {
    if (instanceId == -1) {
      throw new SQLException("InstanceId not specified");
    }
    if (!StringUtils.hasText(applicationCode)) {
      throw new SQLException("AppClient key not specified");
    }
    LOG.debug("key: " + applicationCode);
    PreparedStatement pst = null;
    ResultSet rs = null;
    StringBuilder sql = new StringBuilder();
    sql.append("SELECT * FROM app_client WHERE application_code = ? AND instance_id = ?");
    pst = db.prepareStatement(sql.toString());
    try {
      pst.setString(1, applicationCode);
      pst.setInt(2, instanceId);
      rs = pst.executeQuery();
      // Only the first matching row is read. Any further rows for the same code and instance are
      // ignored.
      if(rs.next()) {
        buildRecord(rs);
      }
      rs.close();
    } finally {
      pst.close();
    }
    if (this.getId() == -1) {
      throw new SQLException("AppClient record not found.");
    }
  }


  /**
   * Gets the id attribute of the AppClient object
   *
   * @return The id value
   */
  public long getId() {
    return id;
  }


  /**
   * Sets the id attribute of the AppClient object
   *
   * @param tmp The new id value
   */
  public void setId(long tmp) {
    this.id = tmp;
  }


  /**
   * Gets the entered attribute of the AppClient object
   *
   * @return The entered value
   */
  public Timestamp getEntered() {
    return entered;
  }


  /**
   * Sets the entered attribute of the AppClient object
   *
   * @param tmp The new entered value
   */
  public void setEntered(Timestamp tmp) {
    this.entered = tmp;
  }


  /**
   * Gets the enteredBy attribute of the AppClient object
   *
   * @return The enteredBy value
   */
  public int getEnteredBy() {
    return enteredBy;
  }


  /**
   * Sets the enteredBy attribute of the AppClient object
   *
   * @param tmp The new enteredBy value
   */
  public void setEnteredBy(int tmp) {
    this.enteredBy = tmp;
  }


  /**
   * Gets the modified attribute of the AppClient object
   *
   * @return The modified value
   */
  public Timestamp getModified() {
    return modified;
  }


  /**
   * Sets the modified attribute of the AppClient object
   *
   * @param tmp The new modified value
   */
  public void setModified(Timestamp tmp) {
    this.modified = tmp;
  }


  /**
   * Gets the modifiedBy attribute of the AppClient object
   *
   * @return The modifiedBy value
   */
  public int getModifiedBy() {
    return modifiedBy;
  }


  /**
   * Sets the modifiedBy attribute of the AppClient object
   *
   * @param tmp The new modifiedBy value
   */
  public void setModifiedBy(int tmp) {
    this.modifiedBy = tmp;
  }


  /**
   * Gets the enabled attribute of the AppClient object
   *
   * @return The enabled value
   */
  public boolean getEnabled() {
    return enabled;
  }


  /**
   * Sets the enabled attribute of the AppClient object
   *
   * @param enabled The new enabled value
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }


  /**
   * Gets the applicationId attribute of the AppClient object
   *
   * @return The applicationId value
   */
  public String getApplicationId() {
    return applicationId;
  }


  /**
   * Sets the applicationId attribute of the AppClient object
   *
   * @param applicationId The new applicationId value
   */
  public void setApplicationId(String applicationId) {
    this.applicationId = applicationId;
  }


  /**
   * Gets the applicationCode attribute of the AppClient object
   *
   * @return The applicationCode value
   */
  public String getApplicationCode() {
    return applicationCode;
  }


  /**
   * Sets the applicationCode attribute of the AppClient object
   *
   * @param applicationCode The new applicationCode value
   */
  public void setApplicationCode(String applicationCode) {
    this.applicationCode = applicationCode;
  }


  /**
   * Gets the sandboxKeystore attribute of the AppClient object
   *
   * @return The sandboxKeystore value
   */
  public String getSandboxKeystore() {
    return sandboxKeystore;
  }


  /**
   * Sets the sandboxKeystore attribute of the AppClient object
   *
   * @param sandboxKeystore The new sandboxKeystore value
   */
  public void setSandboxKeystore(String sandboxKeystore) {
    this.sandboxKeystore = sandboxKeystore;
  }


  /**
   * Gets the sandboxValue attribute of the AppClient object
   *
   * @return The sandboxValue value
   */
  public String getSandboxValue() {
    return sandboxValue;
  }


  /**
   * Sets the sandboxValue attribute of the AppClient object
   *
   * @param sandboxValue The new sandboxValue value
   */
  public void setSandboxValue(String sandboxValue) {
    this.sandboxValue = sandboxValue;
  }

  /**
   * Sandbox mode needs both the keystore and the value to have text. Either one alone returns
   * false.
   */
  public boolean hasSandboxMode() {
    if (StringUtils.hasText(sandboxKeystore) &&
        StringUtils.hasText(sandboxValue)) {
      return true;
    }
    return false;
  }

  /**
   * Gets the productionKeystore attribute of the AppClient object
   *
   * @return The productionKeystore value
   */
  public String getProductionKeystore() {
    return productionKeystore;
  }


  /**
   * Sets the productionKeystore attribute of the AppClient object
   *
   * @param productionKeystore The new productionKeystore value
   */
  public void setProductionKeystore(String productionKeystore) {
    this.productionKeystore = productionKeystore;
  }


  /**
   * Gets the productionValue attribute of the AppClient object
   *
   * @return The productionValue value
   */
  public String getProductionValue() {
    return productionValue;
  }


  /**
   * Sets the productionValue attribute of the AppClient object
   *
   * @param productionValue The new productionValue value
   */
  public void setProductionValue(String productionValue) {
    this.productionValue = productionValue;
  }


  /**
   * Gets the gcmValue attribute of the AppClient object
   *
   * @return The gcmValue value
   */
  public String getGcmValue() {
    return gcmValue;
  }


  /**
   * Sets the gcmValue attribute of the AppClient object
   *
   * @param gcmValue The new gcmValue value
   */
  public void setGcmValue(String gcmValue) {
    this.gcmValue = gcmValue;
  }

  /**
   * Production mode needs both the keystore and the value to have text. Either one alone returns
   * false.
   */
  public boolean hasProductionMode() {
    if (StringUtils.hasText(productionKeystore) &&
        StringUtils.hasText(productionValue)) {
      return true;
    }
    return false;
  }

  public boolean hasGCM() {
    if (StringUtils.hasText(gcmValue)) {
      return true;
    }
    return false;
  }

  /**
   * Only applicationId is required here. Errors are added to the map and not cleared by this
   * method.
   */
  public boolean isValid() {
    // Check passed objects
    if (!StringUtils.hasText(applicationId)) {
      errors.put("applicationIdError", "Required field");
    }
    return !(this.hasErrors());
  }


  public boolean insert(Connection db) throws SQLException {
    if (!isValid()) {
      return false;
    }
    // Build an app client record
    id = DatabaseUtils.getNextSeq(db, "app_client_client_id_seq", id);
    // enabled, entered and modified are not in the column list, so the new row gets whatever the
    // table supplies for them.
    PreparedStatement pst = db.prepareStatement(
        "INSERT INTO app_client " +
            "(" + (id > -1 ? "client_id, " : "") +
            "enteredby, modifiedby, application_id, application_code, sandbox_keystore, sandbox_value, production_keystore, production_value, gcm_value, instance_id) " +
            "VALUES (" + (id > -1 ? "?, " : "") + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
    try {
      // The setters below must follow the column order exactly. With an explicit id there are 11
      // placeholders, otherwise 10.
      int i = 0;
      if (id > -1) {
        pst.setLong(++i, id);
      }
      pst.setInt(++i, this.getEnteredBy());
      pst.setInt(++i, this.getModifiedBy());
      pst.setString(++i, applicationId);
      pst.setString(++i, applicationCode);
      pst.setString(++i, sandboxKeystore);
      pst.setString(++i, sandboxValue);
      pst.setString(++i, productionKeystore);
      pst.setString(++i, productionValue);
      pst.setString(++i, gcmValue);
      pst.setInt(++i, instanceId);
      pst.execute();
    } finally {
      pst.close();
    }

    // Reads the id back from the sequence so this object carries the id of the row just written.
    id = DatabaseUtils.getCurrVal(db, "app_client_client_id_seq", id);

    return true;
  }

  /**
   * Returns false and records actionError when no row had this id. An unset id throws instead.
   */
  public boolean delete(Connection db) throws SQLException {
    if (id == -1) {
      throw new SQLException("ID was not specified");
    }
    int resultCount = 0;
    PreparedStatement pst = db.prepareStatement(
        "DELETE FROM app_client WHERE client_id = ? ");
    try {
      pst.setLong(1, id);
      resultCount = pst.executeUpdate();
    } finally {
      pst.close();
    }
    if (resultCount == 0) {
      errors.put("actionError", "AppClient could not be deleted because it no longer exists.");
      return false;
    }
    return true;
  }

  /**
   * The row is only changed if its modified column still equals the value this object loaded.
   * Returns 0 when another write changed it in between or the row is gone. Only enabled,
   * application_id and modifiedby are written, and modified is reset to the database's current
   * time.
   */
  public int update(Connection db) throws SQLException {
    if (this.getId() == -1) {
      throw new SQLException("ID was not specified");
    }
    int resultCount = 0;
    PreparedStatement pst = null;
    StringBuilder query = new StringBuilder();
    query.append("UPDATE app_client SET enabled = ?, application_id = ?, modifiedby = ?, modified = " +
        DatabaseUtils.getCurrentTimestamp(db) + " " +
        "WHERE client_id = ? " +
        "AND modified = ? ");
    int i = 0;
    pst = db.prepareStatement(query.toString());
    try {
      pst.setBoolean(++i, enabled);
      pst.setString(++i, applicationId);
      pst.setInt(++i, modifiedBy);
      pst.setLong(++i, id);
      // If modified is null, "modified = NULL" never matches in SQL, so the update changes 0 rows.
      pst.setTimestamp(++i, getModified());
      resultCount = pst.executeUpdate();
    } finally {
      pst.close();
    }
    return resultCount;
  }

  /**
   * Column names here must match the app_client table. A missing column makes the ResultSet getter
   * throw.
   */
  protected void buildRecord(ResultSet rs) throws SQLException {
    id = rs.getLong("client_id");
    entered = rs.getTimestamp("entered");
    enteredBy = rs.getInt("enteredby");
    modified = rs.getTimestamp("modified");
    modifiedBy = rs.getInt("modifiedby");
    enabled = rs.getBoolean("enabled");
    applicationId = rs.getString("application_id");
    applicationCode = rs.getString("application_code");
    sandboxKeystore = rs.getString("sandbox_keystore");
    sandboxValue = rs.getString("sandbox_value");
    productionKeystore = rs.getString("production_keystore");
    productionValue = rs.getString("production_value");
    gcmValue = rs.getString("gcm_value");
    instanceId = rs.getInt("instance_id");
  }
}
