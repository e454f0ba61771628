package com.altavan.sportdv.bean;

/**
 * The cloud API's answer: state and code 200 on success, the error code otherwise; data is the
 * payload (parsed by BaseResponseJsonDeserializer).
 */
public class BaseResponse<T> {
    private String message;
    private int code;
    private T data;
    private int state;

    public BaseResponse(String message, int code, T data, int state) {
        this.message = message;
        this.code = code;
        this.data = data;
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public int getState() {
        return state;
    }

    /**
     * Success is what BaseResponseJsonDeserializer reads data for: state and code both 200.
     */
    public boolean isSuccess() {
        return state == 200 && code == 200;
    }
}
