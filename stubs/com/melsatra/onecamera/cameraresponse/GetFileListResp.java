/* Stand-in for the camera SDK's file list reply: the file uris. */
package com.melsatra.onecamera.cameraresponse;

import java.util.List;

public class GetFileListResp {
    public long requestID;
    public List<String> mUriList;

    public GetFileListResp(long requestID, List<String> mUriList) {
        this.requestID = requestID;
        this.mUriList = mUriList;
    }
}
