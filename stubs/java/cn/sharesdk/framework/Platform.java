/*
 * Stand-in for ShareSDK's Platform and Platform.ShareParams: a share platform and what is shared
 * on it. The app names them only as parameter types.
 */
package cn.sharesdk.framework;

public abstract class Platform {

    public static class ShareParams {
    }
}
