package com.selrerio.common;

import java.util.UUID;

public class ObjUtils {

    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * 休眠 seconds 秒
     */
    public static void sleep(int seconds) {
        try {
            Thread.sleep(seconds * 1000L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * null 或空字符串
     */
    public static boolean isNull(Object obj) {
        return null == obj || (obj instanceof String && ((String) obj).isEmpty());
    }

    public static boolean isNotNull(Object obj) {
        return !isNull(obj);
    }

    public static long getCurMillis() {
        return System.currentTimeMillis();
    }
}
