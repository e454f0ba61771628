package com.altavan.thirdplatform.throwable;

/**
 * 禁止分享
 */
public class BanShareThrowable extends Throwable {
}
