/*
 * Declares one method that hands callers a raw ActivityResultContract.
 */
package com.dalrivio.music.api;

import androidx.activity.result.contract.ActivityResultContract;

public interface IMusicCallBack {
    ActivityResultContract getContract();
}
