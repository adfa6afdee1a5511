/*
 * Combines the filter, trim, music, speed and configuration editing contracts into one interface.
 */
package com.melsatra.insta360.editor.abseditor

interface IEditorFacade : IFilterEditable, ITrimEditable, IBgmEditable, ISpeedEditable,
    Configurable
