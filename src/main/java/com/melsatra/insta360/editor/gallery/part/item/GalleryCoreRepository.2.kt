package com.melsatra.insta360.editor.gallery.part.item
