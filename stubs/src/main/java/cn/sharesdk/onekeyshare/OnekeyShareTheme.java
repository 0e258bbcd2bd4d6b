/*
 * Stand-in for ShareSDK (cn.sharesdk), written for this project with only the members its code
 * uses.
 */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
