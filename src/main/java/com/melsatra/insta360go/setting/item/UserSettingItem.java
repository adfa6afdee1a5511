/*
 * Row type with no fields or behaviour; it only marks a row as a SettingItem.
 */
package com.melsatra.insta360go.setting.item;

public class UserSettingItem implements SettingItem {

}
