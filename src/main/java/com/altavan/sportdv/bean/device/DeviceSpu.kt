/*
 * Lists the products shown to users, each with a display name, a sample Wi-Fi name with
 * placeholder x's, a password string, an image resource and a regex built from DevicePlatform
 * Wi-Fi prefixes. Some entries reuse a platform regex outright instead of combining prefixes.
 * customName is the only mutable property. Because each enum entry is a single shared instance, a
 * value set on it is seen everywhere that entry is used.
 */
package com.altavan.sportdv.bean.device

import com.altavan.sportdv.R

enum class DeviceSpu(val skuName: String,val wifiName:String, val wifiPassword:String, val image: Int,val spuWifiRegex:Regex,var customName:String? = null) {
    BRAVE8("Brave8","Brave8_xxxx","123456789",R.drawable.brave8_img,Regex("^(AmbaCam_|amba_boss|Brave8_|AKASO-B8-).*?")),
    BRAVE8LITE("B8Lite","B8Lite_xxxx","123456789",R.drawable.brave8_lite,Regex("^(B8Lite_|B8L_|AKASO_B8Lite_A1_|AKASO_B8Lite_A2_).*?")),


    BRAVE6PLUS("Brave6 Plus","Brave6Plus_xxxxxx","1234567890",R.drawable.brave6plus_img,Regex("^(Brave6Plus|AKASO_Brave6Plus_B1).*?")),
    BRAVE6PRO("Brave6 Pro","Brave6 Pro_X_XXXX","1234567890",R.drawable.brave6pro_image,DevicePlatform.BRAVE6PRO_HISI.wifiRegex),

    /**
     * Covers all four Brave7 platform variants: AKASO_B7_B1 or AKASO_Brave7_B1, AKASO_Brave7_ or
     * B7_A1, AKASO_B7_C1_ and AKASO_B7_C2_.
     */
    BRAVE7("Brave7","B7_A1_XXXX","1234567890",R.drawable.brave7_img,Regex("^(AKASO_B7_B1|AKASO_Brave7_|B7_A1|AKASO_B7_C1_|AKASO_B7_C2_).*?")),
    BRAVE7LE("Brave7 LE","Brave7LE_XXXXXX","1234567890",R.drawable.brave7le_img,Regex("^(Brave7LE_|B7LE_B1_|AKASO_B7LE_B1_|Brave7 LE_|AKASO_B7LE_D1_).*?")),
    BRAVE4LE("Brave 4 Elite","Brave 4 Elite-XXXXXX","1234567890",R.drawable.brave4_elite_img,Regex("^Brave 4 Elite-.*?")),


    /**
     * The bare iCam-AKASO prefix on its own takes in every iCam-AKASO_ name, including the _A_
     * through _E_ platform variants, while Live DV adds EK7000_MSTART's second form.
     */
    EK7000("EK7000","iCam-AKASO_xxxx","1234567890",R.drawable.ek7000_img,Regex("^(iCam-AKASO|x3pro cam-|EK7000_|Live DV|iCam-AKASO_E_).*?")),
    EK7000PRO("EK7000 Pro","AKASO_EK7000Pro_xxxxxx","1234567890",R.drawable.ek7000pro_img,Regex("^(AKASO_EK7000Pro|AKASO-EK7000Pro|ActionCam_).*?")),

    KEYCHAIN("KeyChain","SNKC_XXXXXX","1234567890",R.drawable.device_img_keychain,DevicePlatform.KEYCHAIN_ICATCH.wifiRegex),

    V50ELITE("V50 Elite","AKASO_V50Elite_XXXX","1234567890",R.drawable.v50elite_img,Regex("^(AKASO_V50Elite_|AKASO_V50Elite_B_|AKASO_V50Elite_C_).*?")),
    /**
     * Unlike its neighbours, this pattern has no ^ anchor; it covers the A_, B_ and C platform
     * names as well as V50PRO_ICATCH's names.
     */
    V50PRO("V50 Pro","AKASO_V50Pro_XXXX","1234567890",R.drawable.v50pro_image,Regex("(AKASO_V50Pro).*?")),
    V50PROSE("V50 Pro SE","V50 Pro SE_XXXX","1234567890",R.drawable.v50pro_se_image,DevicePlatform.V50PROSE_ICATCH.wifiRegex),

    V50X("V50X","AKASO_V50X_XXXX","1234567890",R.drawable.v50x_img,Regex("^(AKASO_V50X_B-|AKASO_V50X|V50 X_|AKASO_V50X_B2_).*?")),

    /**
     * Only the B1 and C1 forms, from BRAVE4_V316 and BRAVE4_V35, are included here; the BRAVE4
     * platform's bare AKASO pattern is not.
     */
    BRAVE4("Brave4","AKASO-Brave 4-xx-xxxx","1234567890",R.drawable.brave4_img,Regex("^AKASO-Brave 4-(B1|C1)-.*?")),
    BRAVE4PRO("Brave4 Pro","AKASO-Brave 4Pro-xxxx","1234567890",R.drawable.brave4pro_img,Regex("^(AKASO-Brave 4 Pro-A|AKASO-Brave4Pro-B1|AKASO-Brave 4 Pro-B1|AKASO-B4PRO).*?")),

    SNH8("Sight-100","AKASO_S100_XXXX","1234567890",R.drawable.snh8_image,Regex("AKASO_S100_.*?")),

    SNX91("SnapX","AKASO_SnapX_XXXX","1234567890",R.drawable.x91_img_img,DevicePlatform.SNX91.wifiRegex),

    KEYCHAIN2("KeyChain2","KeyChain2_XXXXXX","1234567890",R.drawable.keychain2_img,DevicePlatform.KEYCHAIN2.wifiRegex),
    V50X_CUBE("V50X_CUBE","AKASO_V50XCube_A_XXXX","1234567890",R.drawable.v50_cube_img,DevicePlatform.V50X_CUBE.wifiRegex),
    GO9_MSTAR("Keychain3","AKASO_Keychain3_A_XXXXXX","1234567890",R.drawable.keychain3_img,DevicePlatform.GO9_MSTAR.wifiRegex)
}
