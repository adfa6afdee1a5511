/*
 * An event carrying only an int type, passed to BaseEvent.
 */
package com.melsatra.insta360go.event;

import com.melsatra.insta360.frameworks.event.BaseEvent;

public class GoCheckDialogEvent extends BaseEvent {

    public GoCheckDialogEvent(int type) {
        super(type);
    }
}
