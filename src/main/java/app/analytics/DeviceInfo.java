/*
 * Plain data holder with public mutable fields and no logic, so any class may write them and each
 * value is the last one assigned.
 */
package app.analytics;

/**
 * Device and app facts gathered once by SystemUtils.init and read by the command bridge and the
 * settings pages. Fields that init does not fill stay null or 0.
 */
public class DeviceInfo {
    /**
     * networkType is an int code, unlike apnType and operator, which are strings.
     */
    public int networkType;
    public String appName;
    public String signature;
    public String model;
    public String versionName;
    public int versionCode;
    public String deviceIds;
    public String udid;
    public int screenWidth;
    public int screenHeight;
    public String packageName;
    public String deviceName;
    public String idfa;
    public String apnType;
    public String operator;
}
