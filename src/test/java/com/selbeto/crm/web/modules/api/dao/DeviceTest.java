package com.selbeto.crm.web.modules.api.dao;

import com.selbeto.crm.DatabaseTest;

import java.sql.ResultSet;

import org.junit.Test;

import static org.junit.Assert.*;

public class DeviceTest extends DatabaseTest {

  private static ResultSet row(long id) throws Exception {
    ResultSet rs = db.createStatement().executeQuery("SELECT * FROM device WHERE device_id = " + id);
    assertTrue(rs.next());
    return rs;
  }

  @Test
  public void insertUpdateDelete() throws Exception {
    Device device = new Device(1, 5, true, "apns", "token-1", "iOS", "iPhone", 3);
    assertTrue(device.insert(db));
    assertTrue(device.hasId());
    ResultSet rs = row(device.getId());
    assertEquals("token-1", rs.getString("device_token"));
    assertEquals(3, rs.getLong("user_id"));
    assertNotNull(rs.getTimestamp("user_id_date"));

    device.setEnabled(false);
    device.setUserId(4);
    assertEquals(1, device.update(db));
    rs = row(device.getId());
    assertFalse(rs.getBoolean("enabled"));
    assertEquals(4, rs.getLong("user_id"));

    assertTrue(device.delete(db));
    assertFalse(device.delete(db));
    assertTrue(device.getErrors().containsKey("actionError"));
  }

  @Test
  public void insertReportsEveryMissingField() throws Exception {
    Device device = new Device();
    assertFalse(device.insert(db));
    assertEquals(4, device.getErrors().size());
    assertTrue(device.getErrors().keySet().containsAll(java.util.Arrays.asList(
        "instanceIdError", "appClientIdError", "tokenError", "typeError")));
  }
}
