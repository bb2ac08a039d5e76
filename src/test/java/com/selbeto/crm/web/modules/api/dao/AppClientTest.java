/*
 * Tests AppClient against the database: insert, load by id or by instance and code, update and
 * delete, plus validation and stale-update refusals. newClient, also used by AppClientListTest,
 * inserts a client that reads back disabled. When asked, it enables that client through a fresh
 * load and an update that must change exactly one row.
 */
package com.selbeto.crm.web.modules.api.dao;

import com.selbeto.crm.DatabaseTest;

import java.sql.SQLException;

import org.junit.Test;

import static org.junit.Assert.*;

public class AppClientTest extends DatabaseTest {

  static AppClient newClient(int instanceId, String code, boolean enabled) throws SQLException {
    AppClient client = new AppClient();
    client.setInstanceId(instanceId);
    client.setApplicationId("Mobile " + code);
    client.setApplicationCode(code);
    assertTrue(client.insert(db));
    if (enabled) {
      client = new AppClient(db, client.getId());
      client.setEnabled(true);
      assertEquals(1, client.update(db));
    }
    return client;
  }

  @Test
  public void insertLoadUpdateDelete() throws Exception {
    AppClient client = newClient(1, "abc", false);
    AppClient loaded = new AppClient(db, client.getId());
    assertEquals("abc", loaded.getApplicationCode());
    assertEquals(1, loaded.getInstanceId());
    assertFalse(loaded.getEnabled());

    AppClient byCode = new AppClient(db, 1, "abc");
    assertEquals(client.getId(), byCode.getId());
    loaded.setEnabled(true);
    loaded.setApplicationId("Renamed");
    assertEquals(1, loaded.update(db));
    AppClient reloaded = new AppClient(db, 1, "abc");
    assertTrue(reloaded.getEnabled());
    assertEquals("Renamed", reloaded.getApplicationId());

    assertTrue(reloaded.delete(db));
    try {
      // Loading an id that no longer exists throws SQLException rather than returning an empty
      // client.
      new AppClient(db, client.getId());
      fail("a deleted client is still found");
    } catch (SQLException expected) {
    }
  }

  @Test
  public void refusals() throws Exception {
    AppClient invalid = new AppClient();
    // With no fields set, insert returns false and records "Required field" under
    // applicationIdError.
    assertFalse(invalid.insert(db));
    assertEquals("Required field", invalid.getErrors().get("applicationIdError"));

    AppClient client = newClient(2, "stale", false);
    // Both copies are loaded from the same row. The first update changes it, so the second copy is
    // stale, and its update changes 0 rows.
    AppClient first = new AppClient(db, client.getId());
    AppClient second = new AppClient(db, client.getId());
    first.setEnabled(true);
    assertEquals(1, first.update(db));
    second.setEnabled(true);
    assertEquals("a row changed since it was loaded is kept", 0, second.update(db));

    try {
      // Lookup by code is scoped to the instance: "stale" exists only in instance 2, so instance 3
      // throws.
      new AppClient(db, 3, "stale");
      fail("a code is found in another instance");
    } catch (SQLException expected) {
    }
    assertTrue(first.delete(db));
    // Deleting a row that is already gone returns false and records actionError.
    assertFalse(second.delete(db));
    assertTrue(second.getErrors().containsKey("actionError"));
  }
}
