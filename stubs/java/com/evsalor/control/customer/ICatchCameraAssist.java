package com.evsalor.control.customer;

import com.evsalor.reliant.customer.transport.ICatchITransport;
import com.evsalor.reliant.customer.transport.ICatchLink;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the action-camera SDK's ICatchCameraAssist (the vendor SDK is not served): sends a firmware image to the camera.
 */
public class ICatchCameraAssist {
    private final ICatchITransport transport;

    ICatchCameraAssist(ICatchITransport transport) {
        this.transport = transport;
    }

    public boolean updateFw(ICatchCameraSession session, String path) {
        try {
            byte[] image = Files.readAllBytes(Paths.get(path));
            return "true".equals(new String(ICatchLink.bytes(transport, "firmware", image), StandardCharsets.UTF_8).trim());
        } catch (IOException e) {
            return false;
        }
    }
}
