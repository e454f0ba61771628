/*
 * Holds one set of temporary credentials, a secret id, a secret key and a token, in public mutable
 * fields with plain getters and setters.
 */
package com.dalrivio.api;

public class CredentialsBean {
    public String tmpSecretId;
    public String tmpSecretKey;
    public String token;

    /**
     * Stores the three values as given, without null checks.
     */
    public CredentialsBean(String tmpSecretId, String tmpSecretKey, String token) {
        this.tmpSecretId = tmpSecretId;
        this.tmpSecretKey = tmpSecretKey;
        this.token = token;
    }

    public String getTmpSecretId() {
        return tmpSecretId;
    }

    public String getTmpSecretKey() {
        return tmpSecretKey;
    }

    public String getToken() {
        return token;
    }

    public void setTmpSecretId(String tmpSecretId) {
        this.tmpSecretId = tmpSecretId;
    }

    public void setTmpSecretKey(String tmpSecretKey) {
        this.tmpSecretKey = tmpSecretKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * All three values, including key and token, appear verbatim in the output.
     */
    @Override
    public String toString() {
        return "CredentialsBean{" +
                "TmpSecretId='" + tmpSecretId + '\'' +
                ", TmpSecretKey='" + tmpSecretKey + '\'' +
                ", Token='" + token + '\'' +
                '}';
    }
}
