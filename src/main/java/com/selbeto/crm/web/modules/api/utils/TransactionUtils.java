/*
 * Turns a status list into a response body in either format: one element or object per status, in
 * list order. The message is left out when it is null.
 */
package com.selbeto.crm.web.modules.api.utils;

import com.selbeto.commons.api.TransactionStatus;
import com.selbeto.commons.api.TransactionStatusList;

/**
 * Writes a list of transaction statuses as the XML or JSON answer to an API client
 */
public class TransactionUtils {

  public static String constructXMLResponse(TransactionStatusList statusList, String charEnc) {
    // charEnc only goes into the XML declaration; the JSON builder below ignores it.
    StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"" + charEnc + "\"?>\n<statusList>");
    for (TransactionStatus status : statusList) {
      sb.append("<status><statusCode>").append(status.getStatusCode()).append("</statusCode>");
      if (status.getMessage() != null) {
        // & is replaced first, so the entities added next are not escaped again; a<b&c becomes
        // a&lt;b&amp;c.
        sb.append("<message>").append(status.getMessage().replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;")).append("</message>");
      }
      sb.append("</status>");
    }
    return sb.append("</statusList>").toString();
  }

  public static String constructJSONResponse(TransactionStatusList statusList, String charEnc) {
    StringBuilder sb = new StringBuilder("[");
    for (TransactionStatus status : statusList) {
      // Before the first object the builder holds only "[", so a comma is added from the second
      // status on.
      sb.append(sb.length() > 1 ? "," : "").append("{\"statusCode\":").append(status.getStatusCode());
      if (status.getMessage() != null) {
        sb.append(",\"message\":\"");
        for (char c : status.getMessage().toCharArray()) {
          sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        sb.append("\"");
      }
      sb.append("}");
    }
    return sb.append("]").toString();
  }
}
