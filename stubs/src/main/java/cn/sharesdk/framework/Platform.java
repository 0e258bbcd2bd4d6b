/*
 * Stand-in for ShareSDK (cn.sharesdk), written for this project with only the members its code
 * uses: a share target, known by its name.
 */
package cn.sharesdk.framework;

public class Platform {

    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }
}
