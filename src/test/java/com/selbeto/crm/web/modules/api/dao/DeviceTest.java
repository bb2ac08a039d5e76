/*
 * Tests Device against the device table. It covers the constructor and insert, loading scoped by
 * instance, update, delete, binding a user to a device at most once, and insert validation.
 */
package com.selbeto.crm.web.modules.api.dao;

import com.selbeto.crm.DatabaseTest;

import java.sql.SQLException;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.*;

public class DeviceTest extends DatabaseTest {

  @Test
  public void insertLoadUpdateDelete() throws Exception {
    Device device = new Device(1, 5, false, "apns", "token-1", "iOS", "iPhone", 3);
    assertTrue(device.insert(db));
    Device loaded = new Device(db, 1, device.getId());
    assertEquals("token-1", loaded.getToken());
    assertFalse("a sandbox device reads back as sandbox", loaded.getProductionMode());
    assertEquals(3, loaded.getUserId());
    // A device inserted with user 3 reads back with a user-id date. One inserted without a user
    // reads back with none.
    assertNotNull(loaded.getUserIdDate());

    loaded.setEnabled(false);
    loaded.setUserId(4);
    assertEquals(1, loaded.update(db));
    loaded = new Device(db, 1, device.getId());
    assertFalse(loaded.getEnabled());
    assertEquals(4, loaded.getUserId());
    try {
      // Loading by an id from instance 1 under instance 2 throws SQLException.
      new Device(db, 2, device.getId());
      fail("a device is found in another instance");
    } catch (SQLException expected) {
    }

    assertTrue(loaded.delete(db));
    // The second delete finds no row, so it returns false and records actionError.
    assertFalse(loaded.delete(db));
    assertTrue(loaded.getErrors().containsKey("actionError"));
  }

  @Test
  public void deviceWithoutUserIsBoundOnce() throws Exception {
    Device device = new Device();
    device.setInstanceId(1);
    device.setAppClientId(5);
    device.setType("gcm");
    device.setToken("token-2");
    assertTrue(device.insert(db));
    Device loaded = new Device(db, 1, device.getId());
    assertFalse(loaded.hasUserId());
    assertNull(loaded.getUserIdDate());

    // updateDeviceUserId sets the user only while none is bound. The first call changes 1 row, the
    // second changes 0, and the user stays 7.
    assertEquals(1, Device.updateDeviceUserId(db, device.getId(), 7));
    assertEquals("a device keeps its first user", 0, Device.updateDeviceUserId(db, device.getId(), 8));
    assertEquals(7, new Device(db, 1, device.getId()).getUserId());
  }

  @Test
  public void insertReportsEveryMissingField() throws Exception {
    Device device = new Device();
    assertFalse(device.insert(db));
    // The error keys must come back in this order: instance, app client, token, type. So the error
    // map keeps the order in which fields were checked.
    assertEquals(Arrays.asList("instanceIdError", "appClientIdError", "tokenError", "typeError"),
        Arrays.asList(device.getErrors().keySet().toArray()));
  }
}
