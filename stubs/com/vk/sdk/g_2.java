// Stand-in for the VK sign-in SDK's result callback.
package com.vk.sdk;

import com.vk.sdk.api.c_2;

public interface g_2<T> {
    void a(T result);

    void a(c_2 error);
}
