/*
 * Declares a package-private listener type for the lite login dialog.
 */
package com.dalrivio.publik.utils;

import com.dalrivio.camera.dialog.LiteLoginDialog;

class WatermarkLoginListener implements LiteLoginDialog.OnClickListener {

}
