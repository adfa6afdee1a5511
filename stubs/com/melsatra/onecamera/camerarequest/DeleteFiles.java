/* Stand-in for the camera SDK's file delete request: the uris to delete. */
package com.melsatra.onecamera.camerarequest;

import java.util.List;

public class DeleteFiles {
    public List<String> mDeleteUris;
}
