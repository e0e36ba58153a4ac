/*
 * Holds device and system details handed to Arginine.init for the startup log.
 */
package com.jalrodex.arginine;

public class DeviceInfo {
    public String model;
    public String manufacturer;
    public String device;
    public String osApiLevel;
    public String osVersion;
    public String locale;
}
