package com.selbeto.commons.api;

/**
 * The outcome of one API transaction: a status code (-1 until set) and an optional message
 */
public class TransactionStatus {

  private int statusCode = -1;
  private String message = null;

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int tmp) {
    this.statusCode = tmp;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String tmp) {
    this.message = tmp;
  }
}
