/*
 * Lists error kinds as bare enum constants with no fields, values or behaviour.
 */
package com.alvaza.tts.constant;

public enum Error {
    waiting,
    /**
     * 请求发送失败，webSock未连接
     */
    send,
    /**
     * 合成参数错误
     */
    config,
    /**
     * 断网失败
     **/
    net,
    /**
     * 请求合成失败
     */
    retry,
    /**
     * 获取文件路径路径失败
     */
    createFile,
}
