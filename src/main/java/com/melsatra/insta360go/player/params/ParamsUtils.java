package com.melsatra.insta360go.player.params;

import android.text.TextUtils;

import com.melsatra.arvbmg.previewer.ClipRenderInfo;
import com.melsatra.insta360go.model.logo.LogoManager;
import com.melsatra.insta360go.utils.GoPathUtils;

/**
 * Render parameters the app hands to the editor: the logo and the watermark folder.
 */
public class ParamsUtils {

    /** A logo only when one is chosen; null otherwise (no logo rendered). */
    public static ClipRenderInfo.LogoInfo getLogoInfo() {
        return TextUtils.isEmpty(LogoManager.getInstance().getCurrentLogo().getLogoId()) ? null : new ClipRenderInfo.LogoInfo();
    }

    /** The watermark images copied from the assets at first start. */
    public static String getWatermarkResourcesPath() {
        return GoPathUtils.getWatermarkCopyFolder();
    }
}
