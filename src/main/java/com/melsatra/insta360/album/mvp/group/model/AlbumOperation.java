/*
 * Lists the actions an album presenter can be asked to perform.
 */
package com.melsatra.insta360.album.mvp.group.model;

public enum AlbumOperation {

    MOVE_TO_TRASH,
    STAR,
    SHARE,
    EXPORT,
    CANCEL_STAR, DELETE, REMOVE_FROM_TRASH, DOWNLOAD, CANCEL_SELECT, FINISH_SELECT;

}
