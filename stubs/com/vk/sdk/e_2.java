// Stand-in for the VK sign-in SDK's access token (the SDK is served by no registry here).
package com.vk.sdk;

public class e_2 {
    /** The access token's text. */
    public final String a;
    /** The id of the user who logged in. */
    public final String b;

    public e_2(String a, String b) {
        this.a = a;
        this.b = b;
    }
}
