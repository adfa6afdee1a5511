/* Stand-in for the camera SDK's file info list reply. */
package com.melsatra.onecamera.cameraresponse;

import java.util.List;

public class GetFileInfoListResp {
    public long requestID;
    public List<FileInfo> mFileInfoList;

    public GetFileInfoListResp(long requestID, List<FileInfo> mFileInfoList) {
        this.requestID = requestID;
        this.mFileInfoList = mFileInfoList;
    }
}
