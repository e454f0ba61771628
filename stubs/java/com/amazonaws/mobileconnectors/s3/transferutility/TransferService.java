package com.amazonaws.mobileconnectors.s3.transferutility;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stand-in (AWS SDK): the service transfers run under; the replacement needs nothing of it. */
public class TransferService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
