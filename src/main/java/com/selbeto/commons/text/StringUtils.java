package com.selbeto.commons.text;

public class StringUtils {

  /**
   * @return true when the string holds a character other than whitespace
   */
  public static boolean hasText(String tmp) {
    return tmp != null && tmp.trim().length() > 0;
  }
}
