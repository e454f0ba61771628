package com.altavan.commlib.keeper

/**
 * 数据存储对应的key
 */
object KeeperDataKey
