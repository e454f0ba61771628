package com.altavan.thirdplatform.throwable;

/**
 * 平台不存在异常
 */
public class NotExistThrowable extends Throwable {
}
