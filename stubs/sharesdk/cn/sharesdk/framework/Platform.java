// Plain stand-in for ShareSDK's Platform (the SDK is not served). The app only names the type
// and its ShareParams in ShareContentCustomizeCallback.
package cn.sharesdk.framework;

/**
 * A share target.
 */
public abstract class Platform {

    /** The content handed to a share target. */
    public static class ShareParams {
    }
}
