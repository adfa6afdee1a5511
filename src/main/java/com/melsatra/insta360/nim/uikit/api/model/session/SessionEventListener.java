/*
 * Receives avatar click and long-click events from a message cell, along with the cell's context
 * and the message.
 */
package com.melsatra.insta360.nim.uikit.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionEventListener {

    void onAvatarClicked(Context context, IMMessage message);

    void onAvatarLongClicked(Context context, IMMessage message);
}
