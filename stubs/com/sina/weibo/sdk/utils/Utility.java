/* Stand-in for the Weibo SDK's helpers: a fresh unique id for a share item. */
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
