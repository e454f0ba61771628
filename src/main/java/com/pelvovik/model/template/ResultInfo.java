/*
 * Reports an operation's outcome: the no-argument constructor makes a success with code 100 and
 * message "Success", while the message constructor always makes a failure with code -1.
 */
package com.pelvovik.model.template;

public class
ResultInfo {
    public static int CODE_SUCCESS = 100;
    public static int CODE_FAIL = -1;

    private final String msg;
    private final int code;
    private String type;

    public ResultInfo() {
        code = CODE_SUCCESS;
        msg = "Success";
    }

    public String getMsg() {
        // Prefixes the message with type, which reads as "null" until setType is called.
        return type + " " + msg;
    }

    public boolean isFail() {
        return code != CODE_SUCCESS;
    }

    public ResultInfo(String msg) {
        this.msg = msg;
        code = CODE_FAIL;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ResultInfo{" +
                "msg='" + msg + '\'' +
                ", code=" + code +
                ", type='" + type + '\'' +
                '}';
    }
}
