package com.ralvenex.unite.axess;

/**
 * A utility class that will be a convenient way to refer to the ids we've defined in the
 * layout files. The purpose of this class is to hold the ID values; however, the values
 * themselves are unimportant.
 */
@SuppressWarnings("all")
public class BR {
  public static final int _all = 0;
}
