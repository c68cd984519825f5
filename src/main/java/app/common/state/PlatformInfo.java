/*
 * A serializable holder for an app's name, package, version, signature, platform code and channel
 * id.
 */
package app.common.state;

import java.io.Serializable;

public class PlatformInfo implements Serializable {
    public String name;
    public String packageName;
    public int versionCode;
    public String versionName;
    public String signature;
    public int platformCode;
    public String channelId;
}
