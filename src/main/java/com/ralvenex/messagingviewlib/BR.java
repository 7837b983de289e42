/*
 * Declares the only binding variable id, _all, with value 0.
 */
package com.ralvenex.messagingviewlib;

public class BR {
  public static final int _all = 0;
}
