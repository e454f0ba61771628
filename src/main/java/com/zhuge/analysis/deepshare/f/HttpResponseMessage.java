/*
 * A base for server responses that links back to its request, records the first error reported and
 * treats success as having no error.
 */
package com.zhuge.analysis.deepshare.f;

public abstract class HttpResponseMessage extends RequestState {

    public HttpRequestMessage request;
    public boolean raw;
    public String error;

    public HttpResponseMessage() {
    }

    // Keeps only the first error reported.
    public void setError(String error) {
        if(this.error == null) {
            this.error = error;
        }

    }

    public void setRaw(boolean raw) {
        this.raw = raw;
    }

    public String getError() {
        return this.error;
    }

    public HttpRequestMessage getRequest() {
        return this.request;
    }

    public boolean isRaw() {
        return this.raw;
    }

    /**
     * A response counts as successful until setError is given a non-null value.
     */
    public boolean isSuccess() {
        boolean success;
        if(this.error == null) {
            success = true;
        } else {
            success = false;
        }

        return success;
    }

    public abstract void parseBody(byte[] body);

    @Override
    public String toString() {
        String prefix = "ServerHttpRespMessage from ";
        // This throws NullPointerException if request was never set.
        String requestName = this.request.getClass().getSimpleName();
        return prefix + requestName;
    }
}
