package com.altavan.mall;

/**
 * Ids of the variables the layouts of this module bind, in the order data binding numbers them.
 */
public class BR {
  public static final int _all = 0;

  public static final int goods = 1;

  public static final int orderInfo = 2;

  public static final int payResult = 3;

  public static final int product = 4;

  public static final int proxyClick = 5;

  public static final int reward = 6;

  public static final int signChild = 7;

  public static final int userAccountViewModel = 8;

  public static final int viewModel = 9;

  public static final int vm = 10;
}
