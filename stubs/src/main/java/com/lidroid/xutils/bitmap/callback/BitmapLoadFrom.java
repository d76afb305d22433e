// Stand-in for xUtils 2's BitmapLoadFrom (not served by Maven Central): only named in BitmapLoadCallBack's signature.
package com.lidroid.xutils.bitmap.callback;

/**
 * No constants here, unlike xUtils' enum.
 */
public enum BitmapLoadFrom {
}
