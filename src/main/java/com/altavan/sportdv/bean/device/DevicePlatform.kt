/*
 * Maps each camera platform variant to a model label and a regex over its Wi-Fi network name, and
 * DeviceSpu reuses some of these regexes directly. The patterns overlap, so which entry a name
 * resolves to depends on how a caller picks among several matches.
 */
package com.altavan.sportdv.bean.device

enum class DevicePlatform(val devicelModel: String, val wifiRegex: Regex) {
    EK7000_MSTART("ek7000_mstart", Regex("^(iCam-AKASO_C_|Live DV).*?")),

    BRAVE8_AMBA("Brave8", Regex("^(AmbaCam_|amba_boss|Brave8_).*?")),
    BRAVE8_ICATCH_V77("Brave8_V77", Regex("^(AKASO-B8-).*?")),

    BRAVE8LITE_AMBA("B8Lite", Regex("^(B8Lite_|B8L_|AKASO_B8Lite_A1_).*?")),
    BRAVE8LITE_AMBA_IMX386("B8Lite_IMX386", Regex("^(AKASO_B8Lite_A2_).*?")),

    /**
     * Under a containment search this fits any name that starts with AKASO, which overlaps most
     * AKASO_ entries; a whole-string match accepts only AKASO plus trailing whitespace.
     */
    BRAVE4("Brave4", Regex("^AKASO\\s*")),
    BRAVE4_V35("Brave4 V35", Regex("^AKASO-Brave 4-C1-.*?")),

    BRAVE6PLUS_HISI("Brave6 Plus", Regex("^Brave6Plus.*?")),
    BRAVE6PLUS_V39("Brave6 Plus-V39", Regex("^(AKASO_Brave6Plus_B1).*?")),

    BRAVE6PRO_HISI("Brave6 Pro", Regex("^(AKASO_Brave6 Pro|Brave 6 Pro_).*?")),

    /**
     * A name such as AKASO_Brave7_B1_1234 fits both this pattern and BRAVE7_HISI's AKASO_Brave7_
     * prefix.
     */
    BRAVE7_AMBA("Brave7_Amba", Regex("^(AKASO_Brave7_B1|AKASO_B7_B1).*?\$")),
    BRAVE7_HISI("Brave7", Regex("^(AKASO_Brave7_|B7_A1).*?\$")),
    BRAVE7_HISI_2("Brave7_hisi", Regex("^(AKASO_B7_C1_).*?\$")),
    BRAVE7_HISI_3("Brave7_19D_UI", Regex("^(AKASO_B7_C2_).*?\$")),


    BRAVE7LE_ICATCH("Brave7 LE", Regex("^Brave7LE.*?")),
    BRAVE4LE_ICATCH("Brave 4 Elite", Regex("^Brave 4 Elite-.*?")),

    /**
     * These four patterns have no ^ anchor, so under a containment search their prefix may appear
     * anywhere in the name.
     */
    BRAVE7LE_HISI("Brave7_LE_GK", Regex("B7LE_B1_.*?")),
    BRAVE7LE_HISI_19D("Brave7_LE_19D", Regex("AKASO_B7LE_D1_.*?")),
    BRAVE7LE_NOVATEK("Brave7_LE_NK", Regex("AKASO_B7LE_B1_.*?")),
    BRAVE7LE_NOVATEK_DLK("Brave7_LE_NK_DLK", Regex("Brave7 LE_.*?")),

    EK7000_V53("EK7000_V53", Regex("^(iCam-AKASO_E_.*?)$")),
    EK7000_8816("EK7000_8816", Regex("^(iCam-AKASO_D_.*?)$")),
    /**
     * The trailing $ and [^_] limit this to iCam-AKASO, or iCam-AKASO_ plus a suffix with no
     * underscore: iCam-AKASO_1234 fits, but iCam-AKASO_E_1234 does not and is left to EK7000_V53.
     */
    EK7000_ICATCH("EK7000", Regex("^(iCam-AKASO|iCam-AKASO_[^_]+?)$")),

    EK7000PRO_ICATCH("EK7000 Pro", Regex("^AKASO_EK7000Pro.*?")),

    EK7000PRO_8828("EK7000 Pro-8828", Regex("^ActionCam_.*?")),
    EK7000_V316("EK7000 V316", Regex("^(x3pro cam-|EK7000_|iCam-AKASO_A_).*?")),

    EK7000_V3("Ek7000V3", Regex("^iCam-AKASO_B_.*?")),

    EK7000PRO_V316("EK7000 Pro V316", Regex("^AKASO-EK7000Pro.*?")),

    KEYCHAIN_ICATCH("KeyChain", Regex("^SNKC_.*?")),

    V50ELITE_ICATCH("V50 Elite", Regex("^(AKASO_V50Elite_|AKASO_V50Elite_B_).*?")),
    V50ELITE_ICATCH_V39AX("V50Elite_V39AX", Regex("^(AKASO_V50Elite_C_).*?")),

    V50PRO_HISI("V50 Pro hyt", Regex("^AKASO_V50Pro_A_.*?")),

    V50PRO_HISI_2("V50pro_hisi", Regex("^AKASO_V50Pro_C.*?")),

    /**
     * Under a whole-string match, [^_]+? rejects any later underscore, so AKASO_V50Pro_B_12 fails
     * here; a containment search would still accept its AKASO_V50Pro_B prefix.
     */
    V50PRO_ICATCH("V50 Pro", Regex("^AKASO_V50Pro_[^_]+?")),
    V50PRO_ICATCH_KYP("V50pro_V39AX", Regex("^AKASO_V50Pro_B_.*?")),

    V50PROSE_ICATCH("V50 Pro SE", Regex("^V50 Pro SE_[^_]+?")),

    V50X_DLK("V50X_NK_DLK", Regex("^V50 X_.*?")),

    V50X_MT("V50X_MT", Regex("^AKASO_V50X_B2_.*?")),

    V50X_V35("V50X_V35", Regex("^AKASO_V50X_B-.*?")),

    /**
     * This prefix also covers the AKASO_V50X_B2_, AKASO_V50X_B- and AKASO_V50XCube_ names of other
     * entries.
     */
    V50X_HISI("V50X", Regex("^AKASO_V50X.*?")),

    BRAVE4_V316("Brave4 V316", Regex("^AKASO-Brave 4-B1-.*?")),

    BRAVE4PRO_V316("Brave4Pro V316", Regex("^(AKASO-Brave 4 Pro-A).*?")),

    BRAVE4PRO_ICATCH("Brave4Pro Icatch", Regex("^(AKASO-Brave 4 Pro-B1|AKASO-Brave4Pro-B1).*?")),

    BRAVE4PRO_V77("Brave4Pro V77", Regex("^(AKASO-B4PRO).*?")),

    SNH8("Sight-100", Regex("^AKASO_S100_.*?")),
    SNX91("SnapX", Regex("^(AKASO_SnapX_).*?")),
    KEYCHAIN2("KeyChain2", Regex("^(KeyChain2_).*?")),

    V50X_CUBE("V50X Cube", Regex("^(AKASO_V50XCube_).*?")),
    GO9_MSTAR("Keychain3", Regex("^(AKASO_Keychain3_A_).*?")),
}
