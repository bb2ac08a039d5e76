/*
 * Checks that AppClientList selects clients of one instance and, when asked, only enabled or only
 * disabled ones. Clients are created with AppClientTest.newClient: two in instance 7 and one in
 * instance 8. The expected sizes are two, one and one.
 */
package com.selbeto.crm.web.modules.api.dao;

import com.selbeto.crm.DatabaseTest;

import org.junit.Test;

import static org.junit.Assert.*;

public class AppClientListTest extends DatabaseTest {

  @Test
  public void listsByInstanceAndEnabled() throws Exception {
    AppClient enabled = AppClientTest.newClient(7, "on", true);
    AppClient disabled = AppClientTest.newClient(7, "off", false);
    AppClientTest.newClient(8, "other", true);

    AppClientList all = new AppClientList();
    all.setInstanceId(7);
    all.buildList(db);
    assertEquals(2, all.size());
    // The enabled client, inserted first, is expected at index 0 of the unfiltered list.
    assertEquals(enabled.getId(), all.get(0).getId());

    AppClientList onlyEnabled = new AppClientList();
    onlyEnabled.setInstanceId(7);
    onlyEnabled.setEnabled(true);
    onlyEnabled.buildList(db);
    assertEquals(1, onlyEnabled.size());
    assertEquals(enabled.getId(), onlyEnabled.get(0).getId());

    AppClientList onlyDisabled = new AppClientList();
    // The String setters take "7" and "false" and must filter the same way as the int and boolean
    // ones.
    onlyDisabled.setInstanceId("7");
    onlyDisabled.setEnabled("false");
    onlyDisabled.buildList(db);
    assertEquals(1, onlyDisabled.size());
    assertEquals(disabled.getId(), onlyDisabled.get(0).getId());
  }
}
