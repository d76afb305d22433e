// Stand-in for Umeng social's SocializeEntity (an outside sign-in and sharing service, not rebuilt): handed to listeners.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
