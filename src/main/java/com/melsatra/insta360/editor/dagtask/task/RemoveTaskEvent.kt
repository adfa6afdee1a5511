/*
 * Declares an empty event type with no fields or behaviour.
 */
package com.melsatra.insta360.editor.dagtask.task

public class RemoveTaskEvent{

}
