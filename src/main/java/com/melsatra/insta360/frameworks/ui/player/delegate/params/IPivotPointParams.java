/*
 * Declares a record list, a check for whether record data is present, and the file type.
 */
package com.melsatra.insta360.frameworks.ui.player.delegate.params;

import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.params.Record;

import java.util.List;

public interface IPivotPointParams {

    boolean containsRecordListData();

    List<Record> getRecordList();

    FileType getFileType();
}
