/*
 * Callbacks for sticker editing and for face detection. The sticker methods report selection,
 * center, rotation, angle and rectangle changes. Face detection results arrive with a result code,
 * or with a license list and a success flag. None of the seven methods has a default.
 */
package com.melsatra.insta360.frameworks.ui.player.listener;

import java.util.List;

public interface IStickerListener {
    void onStickerSelected();

    void onStickerCenterChanged();

    void onStickerRotationChanged();

    void onStickerAngleChanged();

    void onStickerRectCalculated();

    void onFaceDetectFinish(List<Integer> result, int resultCode);

    void onFaceDetectTakeLicenseFinish(List<Integer> validLicenses, boolean bIsSuccess);
}
