/*
 * Fixed ids for the data-binding variables, which DataBinderMapperImpl maps back to names.
 */
package com.zentetro.nettools;

public class BR {
  public static final int _all = 0;

  public static final int activity = 1;

  public static final int model = 2;
}
