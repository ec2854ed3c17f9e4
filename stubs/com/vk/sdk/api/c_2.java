// Stand-in for the VK sign-in SDK's error.
package com.vk.sdk.api;

public class c_2 {
    /** The error code; -102 means the user cancelled. */
    public final int e;
    public final String f;

    public c_2(int e, String f) {
        this.e = e;
        this.f = f;
    }
}
