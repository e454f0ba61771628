package com.evsalor.reliant.customer.transport;

import com.evsalor.reliant.customer.exception.IchSocketException;

/**
 * Stand-in for the camera SDK's Wi-Fi transport (the vendor SDK and its native library are not
 * served). The stand-in SDK talks HTTP to the camera at the given address, on port 15740 or the
 * port set by the system property device.port.15740 (where the camera stand-in listens).
 */
public class ICatchINETTransport implements ICatchITransport {
    private final String ip;
    private boolean prepared;

    public ICatchINETTransport(String ip, String localIp) {
        this.ip = ip;
    }

    @Override
    public String baseUrl() {
        return "http://" + ip + ":" + Integer.getInteger("device.port.15740", 15740) + "/icatch/";
    }

    @Override
    public boolean prepareTransport() {
        try {
            prepared = "ok".equals(ICatchLink.get(this, "hello").trim());
        } catch (IchSocketException e) {
            prepared = false;
        }
        return prepared;
    }

    @Override
    public boolean destroyTransport() {
        prepared = false;
        return true;
    }
}
