/*
 * Holds the name of the app's custom permission for receiving messages, as a constant.
 */
package com.melsatra.insta360go;

public final class Manifest {
  public static final class permission {
    /**
     * 接收消息的权限
     */
    public static final String RECEIVE_MSG = "com.melsatra.insta360go.permission.RECEIVE_MSG";
  }
}
