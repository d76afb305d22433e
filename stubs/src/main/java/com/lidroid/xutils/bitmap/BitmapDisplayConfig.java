// Stand-in for xUtils 2's BitmapDisplayConfig (not served by Maven Central): only named in BitmapLoadCallBack's signature.
package com.lidroid.xutils.bitmap;

/**
 * Empty, unlike xUtils' class, which holds display settings.
 */
public class BitmapDisplayConfig {
}
