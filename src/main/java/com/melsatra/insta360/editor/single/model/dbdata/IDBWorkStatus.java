/*
 * Empty marker interface implemented by persisted work-status records such as DBWorkStatusGo.
 */
package com.melsatra.insta360.editor.single.model.dbdata;

public interface IDBWorkStatus {
}
