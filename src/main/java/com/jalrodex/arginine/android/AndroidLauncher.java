/*
 * Android entry activity that sets up the libGDX backend, collects device, OS and locale details
 * from the platform, then starts the game and passes those details to it after the backend has
 * been initialized with it.
 */
package com.jalrodex.arginine.android;

import android.os.Build;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.jalrodex.arginine.Arginine;
import com.jalrodex.arginine.DeviceInfo;

public class AndroidLauncher extends AndroidApplication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        // Requests two samples per pixel for multisample antialiasing.
        config.numSamples = 2;
        config.useImmersiveMode = true;

        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.manufacturer = Build.MANUFACTURER;
        deviceInfo.device = Build.DEVICE;
        deviceInfo.model = Build.MODEL;
        // Concatenating with an empty string turns the integer API level into text, so 30 becomes
        // "30".
        deviceInfo.osApiLevel = Build.VERSION.SDK_INT + "";
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.locale = this.getResources().getConfiguration().locale.toString();

        Arginine arginine = new Arginine();
        initialize(arginine, config);
        // Runs only after initialize has attached the game to this activity.
        arginine.init(deviceInfo);
    }

}
