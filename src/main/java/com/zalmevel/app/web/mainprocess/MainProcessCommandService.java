package com.zalmevel.app.web.mainprocess;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MainProcessCommandService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }
}
