package com.selbeto.crm.web.modules.api.dao;

import com.selbeto.commons.db.DatabaseUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* Represents a list of AppClient objects
*
*/
public class AppClientList extends ArrayList<AppClient> {

  private static final Log LOG = LogFactory.getLog(AppClientList.class);

  /**
   * -1 means no enabled filter, 1 selects enabled rows and 0 selects disabled ones.
   */
  private int enabled = -1;
  /**
   * The instance filter is always applied. Left at -1, the query matches only rows whose
   * instance_id is -1.
   */
  protected int instanceId = -1;

  /**
   * Gets the enabled attribute of the AppClientList object
   *
   * @return The enabled value
   */
  public int getEnabled() {
    return enabled;
  }


  /**
   * Sets the enabled attribute of the AppClientList object
   *
   * @param tmp The new enabled value
   */
  public void setEnabled(int tmp) {
    this.enabled = tmp;
  }


  /**
   * Sets the enabled attribute of the AppClientList object
   *
   * @param tmp The new enabled value
   */
  public void setEnabled(String tmp) {
    this.enabled = DatabaseUtils.parseBooleanToConstant(tmp);
  }


  /**
   * Gets the instanceId attribute of the AppClientList object
   *
   * @return The instanceId Value
   */
  public int getInstanceId() {
    return instanceId;
  }


  /**
   * Sets the instanceId attribute of the AppClientList object
   *
   * @param tmp The new instanceId value
   */
  public void setInstanceId(int tmp) {
    this.instanceId = tmp;
  }


  /**
   * Sets the instanceId attribute of the AppClientList object
   *
   * @param tmp The new InstanceId Value
   */
  public void setInstanceId(String tmp) {
    // Throws NumberFormatException on null or non-numeric text.
    this.instanceId = Integer.parseInt(tmp);
  }


  /**
   * Sets the enabled attribute of the AppClientList object
   *
   * @param tmp The new enabled value
   */
  public void setEnabled(boolean tmp) {
    this.enabled = (tmp ? 1 : 0);
  }

  public void select(Connection db) throws SQLException {
    buildList(db);
  }


  /**
   * Appends to this list without clearing it, so building twice duplicates the rows.
   */
  public void buildList(Connection db) throws SQLException {
    PreparedStatement pst = null;
    ResultSet rs = null;
    StringBuilder sqlSelect = new StringBuilder();
    StringBuilder sqlCount = new StringBuilder();
    StringBuilder sqlFilter = new StringBuilder();
    StringBuilder sqlOrder = new StringBuilder();

    sqlCount.append(
        "SELECT * " +
            "FROM app_client ");

    // This gives the query a WHERE clause so every filter in createFilter can start with AND.
    sqlFilter.append(
        "WHERE client_id > -1 ");

    createFilter(sqlFilter);

    sqlOrder.append("ORDER BY client_id ");

    //Build a base SQL statement for returning records
    sqlSelect.append(sqlCount);
    sqlSelect.append(sqlFilter);
    sqlSelect.append(sqlOrder);

    pst = db.prepareStatement(sqlSelect.toString());
    try {
      prepareFilter(pst);
      rs = pst.executeQuery();
      while (rs.next()) {
        AppClient result = new AppClient(rs);
        this.add(result);
      }
      rs.close();
    } finally {
      pst.close();
    }
  }

  private void createFilter(StringBuilder sqlFilter) {
    if (sqlFilter == null) {
      sqlFilter = new StringBuilder();
    }

    sqlFilter.append("AND instance_id = ? ");
    if (enabled != -1) {
      sqlFilter.append("AND enabled = ? ");
    }
  }

  /**
   * Binding order must match the clause order in createFilter: instance id first, then enabled
   * only when it is set.
   */
  private int prepareFilter(PreparedStatement pst) throws SQLException {
    int i = 0;
    pst.setInt(++i, this.instanceId);
    if (enabled != -1) {
      // Only 1 binds true. Any other set value, such as 0, binds false.
      pst.setBoolean(++i, enabled == 1);
    }
    return i;
  }
}
