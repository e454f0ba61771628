/*
 * Holds the one protocol object used to talk to the connected camera and builds it from the
 * camera's model name. createProtocol maps the model to a platform and the platform to a protocol
 * class. It caches the result together with its model, so repeated calls for that model share one
 * object. Three cases first set an API base URL from the current Wi-Fi gateway. Both release
 * methods disconnect the protocol but clear the cache only for three protocol families, so any
 * other protocol is handed back by the next call for the same model.
 */
package com.altavan.sportdv.net.protocol;

import com.altavan.commlib.LogUtil;
import com.altavan.sportdv.SportApplication;
import com.altavan.sportdv.bean.device.DevicePlatform;
import com.altavan.sportdv.constant.CommonConstant;
import com.altavan.sportdv.net.protocol.amba.AmbaProtocol;
import com.altavan.sportdv.net.protocol.amba.B7AmbaProtocol;
import com.altavan.sportdv.net.protocol.amba.B8LiteIMX386Protocol;
import com.altavan.sportdv.net.protocol.amba.B8LiteProtocol;
import com.altavan.sportdv.net.protocol.gk.GkBrave7LeProtocol;
import com.altavan.sportdv.net.protocol.gk.GkHisiProtocol;
import com.altavan.sportdv.net.protocol.hyt.Brave6ProProtocol;
import com.altavan.sportdv.net.protocol.hyt.Brave7Hisi2Protocol;
import com.altavan.sportdv.net.protocol.hyt.Brave7Hisi3Protocol;
import com.altavan.sportdv.net.protocol.hyt.Brave7LEHisi3Protocol;
import com.altavan.sportdv.net.protocol.hyt.HytHisi2Protocol;
import com.altavan.sportdv.net.protocol.hyt.HytHisiProtocol;
import com.altavan.sportdv.net.protocol.hyt.V50ProHisiProtocol;
import com.altavan.sportdv.net.protocol.icatch.B4ProV35Protocal;
import com.altavan.sportdv.net.protocol.icatch.B6PlubsV39Protocal;
import com.altavan.sportdv.net.protocol.icatch.Brave4LeProtocal;
import com.altavan.sportdv.net.protocol.icatch.Brave7LeProtocal;
import com.altavan.sportdv.net.protocol.icatch.EkIcatchProtocol;
import com.altavan.sportdv.net.protocol.icatch.Keychain2Protocol;
import com.altavan.sportdv.net.protocol.icatch.KeychainProtocol;
import com.altavan.sportdv.net.protocol.icatch.SNH8Protocal;
import com.altavan.sportdv.net.protocol.icatch.SNX91Protocol;
import com.altavan.sportdv.net.protocol.icatch.V50EliteProtocal;
import com.altavan.sportdv.net.protocol.icatch.V50EliteV39AXProtocol;
import com.altavan.sportdv.net.protocol.icatch.V50ProIcatchProtocal;
import com.altavan.sportdv.net.protocol.icatch.V50ProV39AXIcatchProtocal;
import com.altavan.sportdv.net.protocol.icatch.V50XCubeProtocol;
import com.altavan.sportdv.net.protocol.icatch.V50XV35Protocal;
import com.altavan.sportdv.net.protocol.icatchV77.B4ProV53Protocol;
import com.altavan.sportdv.net.protocol.icatchV77.Ek7000V53Protocol;
import com.altavan.sportdv.net.protocol.icatchV77.IcatchV77Protocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000Mstart8816Protocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000MstartProtocol;
import com.altavan.sportdv.net.protocol.mstart.Ek7000ProMstartProtocol;
import com.altavan.sportdv.net.protocol.mstart.GO9MstarProtocol;
import com.altavan.sportdv.net.protocol.mstart.GO9MstartApi;
import com.altavan.sportdv.net.protocol.mstart.MstartApi;
import com.altavan.sportdv.net.protocol.mstart.NewMstartApi;
import com.altavan.sportdv.net.protocol.novatek.DLKNovatekB7LeProtocol;
import com.altavan.sportdv.net.protocol.novatek.DLKV50XProtocol;
import com.altavan.sportdv.net.protocol.novatek.NovatekB7LeProtocol;
import com.altavan.sportdv.net.protocol.novatek.NovatekProtocol;
import com.altavan.sportdv.net.protocol.novatek.V50XMTProtocol;
import com.altavan.sportdv.net.protocol.xdv.Brave4ProV316Protocol;
import com.altavan.sportdv.net.protocol.xdv.Brave4V316Protocol;
import com.altavan.sportdv.net.protocol.xdv.Ek7000ProV316Protocol;
import com.altavan.sportdv.net.protocol.xdv.Ek7000V316Protocol;
import com.altavan.sportdv.net.protocol.xdv.XdvProtocol;
import com.altavan.sportdv.net.protocol.xdvv3.Ek7000V3Protocol;
import com.altavan.sportdv.utils.WifiUtils;

public class DeviceProtocolProvider {

    public static DeviceProtocolProvider instance;
    /**
     * When this is non-null, deviceType names the model it was built for.
     */
    public IDeviceProtocol protocol;

    /**
     * Model of the last protocol that was built successfully; a failed lookup leaves it at the
     * previous model, and it is null until the first success.
     */
    public String deviceType;

    /**
     * Returns null until init has run.
     */
    public static DeviceProtocolProvider getInstance() {
        return instance;
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating an instance.
     */
    public static void init() {
        if (instance == null) {
            synchronized (DeviceProtocolProvider.class) {
                if (instance == null) {
                    instance = new DeviceProtocolProvider();
                }
            }
        }
    }

    /**
     * Null until createProtocol succeeds, after a lookup for an unlisted platform, or after a
     * release that clears the cache.
     */
    public IDeviceProtocol getProtocol() {
        return protocol;
    }

    /**
     * Reuses or builds the protocol for a model name, and returns null when the model's platform
     * has no case below.
     */
    public IDeviceProtocol createProtocol(String model) {
        // This is a cache hit only when the model matches and a protocol is still held, and model
        // must be non-null. For example, createProtocol("A") called twice returns the same object,
        // but if releaseTransientProtocol cleared it in between, the second call builds a new one.
        if (model.equals(deviceType) && protocol != null) {
            return protocol;
        }
        // Cleared first so that an unlisted platform leaves no protocol behind. The previous
        // object is dropped here without disconnect() being called on it.
        protocol = null;
        DevicePlatform platform = CommonConstant.findPlatformByModel(model);
        // Switching on an enum needs a non-null value; a null platform would throw
        // NullPointerException here.
        switch (platform) {
            case BRAVE8LITE_AMBA:
                protocol = new B8LiteProtocol(model);
                break;
            case BRAVE8LITE_AMBA_IMX386:
                protocol = new B8LiteIMX386Protocol(model);
                break;
            case BRAVE8_AMBA:
                protocol = new AmbaProtocol(model);
                break;
            case BRAVE7_AMBA:
                protocol = new B7AmbaProtocol(model);
                break;
            case BRAVE6PRO_HISI:
                protocol = new Brave6ProProtocol(model);
                break;
            case BRAVE6PLUS_HISI:
                protocol = new GkHisiProtocol(model);
                break;
            case V50PRO_HISI:
                protocol = new V50ProHisiProtocol(model);
                break;
            case V50X_V35:
                protocol = new V50XV35Protocal(model);
                break;
            case BRAVE4PRO_ICATCH:
                protocol = new B4ProV35Protocal(model);
                break;
            // Several platforms share one protocol class here and further down, and each instance
            // still receives the model name it was created for.
            case BRAVE7_HISI:
            case V50X_HISI:
                protocol = new HytHisiProtocol(model);
                break;
            case BRAVE7_HISI_2:
                protocol = new Brave7Hisi2Protocol(model);
                break;
            case BRAVE7_HISI_3:
                protocol = new Brave7Hisi3Protocol(model);
                break;
            case BRAVE7LE_HISI_19D:
                protocol = new Brave7LEHisi3Protocol(model);
                break;
            case V50PRO_HISI_2:
                protocol = new HytHisi2Protocol(model);
                break;
            case BRAVE6PLUS_V39:
                protocol = new B6PlubsV39Protocal(model);
                break;
            case BRAVE7LE_ICATCH:
                protocol = new Brave7LeProtocal(model);
                break;
            case BRAVE4LE_ICATCH:
                protocol = new Brave4LeProtocal(model);
                break;
            case KEYCHAIN_ICATCH:
                protocol = new KeychainProtocol(model);
                break;
            case KEYCHAIN2:
                protocol = new Keychain2Protocol(model);
                break;
            case EK7000_ICATCH:
            case EK7000PRO_ICATCH:
            case BRAVE4_V35:
                protocol = new EkIcatchProtocol(model);
                break;
            case V50ELITE_ICATCH:
                protocol = new V50EliteProtocal(model);
                break;
            case V50ELITE_ICATCH_V39AX:
                protocol = new V50EliteV39AXProtocol(model);
                break;
            case BRAVE8_ICATCH_V77:
                protocol = new IcatchV77Protocol(model);
                break;
            // This case and the EK7000_MSTART, EK7000_8816, EK7000PRO_8828 and GO9_MSTAR cases
            // build their protocol without the model name.
            case EK7000_V3:
                protocol = new Ek7000V3Protocol();
                break;
            // The gateway URL is stored as the holder's base URL before the protocol is
            // constructed, so it is in place when the protocol is created. EK7000_8816 and
            // GO9_MSTAR follow the same order, each with its own holder.
            case EK7000_MSTART:
                String ipAddrMstart = "http://" + WifiUtils.getGatewayAddress(SportApplication.getInstance());
                MstartApi.Companion.setBaseUrl(ipAddrMstart);
                LogUtil.logDebug("EK7000 MstarIP地址" + ipAddrMstart);
                protocol = new Ek7000MstartProtocol();
                break;
            case EK7000_8816:
                String ipAddr8816 = "http://" + WifiUtils.getGatewayAddress(SportApplication.getInstance());
                NewMstartApi.Companion.setBaseUrl(ipAddr8816);
                LogUtil.logDebug("EK7000-8816 MstarIP地址" + ipAddr8816);
                protocol = new Ek7000Mstart8816Protocol();
                break;
            case EK7000_V316:
                protocol = new Ek7000V316Protocol(model);
                break;
            case EK7000PRO_V316:
                protocol = new Ek7000ProV316Protocol(model);
                break;
            case BRAVE4_V316:
                protocol = new Brave4V316Protocol(model);
                break;
            case BRAVE4PRO_V316:
                protocol = new Brave4ProV316Protocol(model);
                break;
            case V50PROSE_ICATCH:
            case V50PRO_ICATCH:
                protocol = new V50ProIcatchProtocal(model);
                break;
            case V50PRO_ICATCH_KYP:
                protocol = new V50ProV39AXIcatchProtocal(model);
                break;
            case BRAVE4:
                protocol = new NovatekProtocol(model);
                break;
            case BRAVE7LE_HISI:
                protocol = new GkBrave7LeProtocol(model);
                break;
            case SNH8:
                protocol = new SNH8Protocal(model);
                break;
            case SNX91:
                protocol = new SNX91Protocol(model);
                break;
            case EK7000PRO_8828:
                protocol = new Ek7000ProMstartProtocol();
                break;
            case V50X_CUBE:
                protocol = new V50XCubeProtocol(model);
                break;
            case BRAVE7LE_NOVATEK:
                protocol = new NovatekB7LeProtocol(model);
                break;
            case BRAVE7LE_NOVATEK_DLK:
                protocol = new DLKNovatekB7LeProtocol(model);
                break;
            case V50X_DLK:
                protocol = new DLKV50XProtocol(model);
                break;
            case EK7000_V53:
                protocol = new Ek7000V53Protocol(model);
                break;
            case BRAVE4PRO_V77:
                protocol = new B4ProV53Protocol(model);
                break;
            case V50X_MT:
                protocol = new V50XMTProtocol(model);
                break;
            case GO9_MSTAR:
                String ipAddr = "http://" + WifiUtils.getGatewayAddress(SportApplication.getInstance());
                GO9MstartApi.Companion.setBaseUrl(ipAddr);
                LogUtil.logDebug("GO9 IP地址" + ipAddr);
                protocol = new GO9MstarProtocol();
                break;
            // Unlisted platforms return null and leave protocol null. deviceType keeps the
            // previous model, so a later call with that model also misses the cache and rebuilds.
            default:
                return null;
        }
        // Recorded only after a protocol has been created; this is what lets the check at the top
        // reuse it.
        this.deviceType = model;
        return protocol;
    }

    /**
     * Always calls disconnect(), but keeps the object unless it is an XdvProtocol,
     * Ek7000V3Protocol or AmbaProtocol instance, subclasses included. A kept protocol is returned
     * again by createProtocol for the same model, after disconnect() has already been called on
     * it.
     */
    public void releaseProtocol() {
        if (protocol != null) {
            protocol.disconnect();
            if (protocol instanceof XdvProtocol
                    || protocol instanceof Ek7000V3Protocol
                    || protocol instanceof AmbaProtocol) {
                protocol = null;
            }
        }
    }

    /**
     * Unlike releaseProtocol, this leaves every other protocol untouched and connected; only
     * instances of the three listed types are disconnected and cleared.
     */
    public void releaseTransientProtocol() {
        if (protocol != null &&
                (protocol instanceof XdvProtocol
                        || protocol instanceof Ek7000V3Protocol
                        || protocol instanceof AmbaProtocol)) {
            protocol.disconnect();
            protocol = null;
        }
    }
}
