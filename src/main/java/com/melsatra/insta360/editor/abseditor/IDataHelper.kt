/*
 * Marker interface with no members; implementing it adds no behavior.
 */
package com.melsatra.insta360.editor.abseditor

interface IDataHelper
