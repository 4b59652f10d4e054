/*
 * Fixed integer ids: zero for _all, then entityDir and handler.
 */
package ru.a402d.autoprint;

public class BR {
  public static final int _all = 0;
  public static final int entityDir = 1;
  public static final int handler = 2;
}
