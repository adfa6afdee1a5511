/*
 * One configuration key with its string value, as read or written.
 */
package com.melsatra.insta360.frameworks.util.config

data class Item(val key: String, val value: String)
