package com.evsalor.reliant.customer.transport;

/**
 * Stand-in for the camera SDK's transport (the vendor SDK is not served): a way to reach the camera.
 */
public interface ICatchITransport {
    boolean prepareTransport();

    boolean destroyTransport();

    /** The camera's command address, http://host:port/icatch/ (stand-in wire form). */
    String baseUrl();
}
