/*
 * Builds the export presets that the share screens offer for a share model: resolution choices
 * (normal and stabilized), effect choices, and per-file presets for batch export. Single-file
 * lookups follow the same pipeline. They collect source size, bitrate and ratio for the media
 * kind, ask PresetConfigUtils for a level list and then for each level's JSON, and fill -1
 * placeholders from the source. They then derive frame rate and bitrate and build a localKey, and
 * a preset saved under that key through SpUtils takes precedence. Resolution lists end with a
 * synthesized Custom preset. Batch builders instead apply the values chosen in
 * BatchExportConfigDialog.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.FileType;
import com.melsatra.insta360.frameworks.ui.player.IMediaParams;
import com.melsatra.insta360.frameworks.ui.player.image.IImageParams;
import com.melsatra.insta360.frameworks.ui.player.project.IProjectParams;
import com.melsatra.insta360.frameworks.ui.player.utils.PlayUtils;
import com.melsatra.insta360.frameworks.ui.player.video.IVideoParams;
import com.melsatra.insta360.share.model.shareModel.ShareModel;
import com.melsatra.insta360.share.model.shareModel.ShareModelVr360PanoVideo;
import com.melsatra.insta360.share.ui.akiko.AkikoShareUtils;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkiko;
import com.melsatra.insta360.share.ui.akiko.shareTarget.ShareTargetAkikoGoogleStreetView;
import com.melsatra.insta360.share.ui.akiko.window.BatchExportConfigDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PreSetUtils {
    private static Logger sLogger = Logger.getLogger(PreSetUtils.class);

    /**
     * Shared instance handed out by getInstance; it is created on the first call and reused
     * afterwards.
     */
    private static PreSetUtils sPreSetUtils;

    private static Map<String, SelectedParams> sResolutionMap;

    /**
     * Preset names written into paramsName: Origin for images, Custom for the synthesized
     * resolution entry, EmptyEffect for the image effect placeholder, and ColorPlus or SuperNight
     * for batch effects.
     */
    public static final String ORIGIN_STR = "Origin";
    public static final String COLORPLUS_STR = "ColorPlus";
    public static final String SUPERNIGHT_STR = "SuperNight";
    public static final String OFF_STR = "OFF";
    public static final String _4K_UHD_STR = "4K_UHD";
    public static final String CUSTOM_STR = "Custom";
    public static final String EMPTYEFFECT_STR = "EmptyEffect";
    public static final String QUICK_STR = "Quick";

    /**
     * Returns the shared instance, constructing it when none exists yet, so every caller after the
     * first gets the same object.
     */
    public static PreSetUtils getInstance() {
        if (sPreSetUtils == null) {
            sPreSetUtils = new PreSetUtils();
        }
        return sPreSetUtils;
    }

    /**
     * Overwrites frameRate and bitrate by media kind. Video gets an export fps and a bitrate
     * derived through AkikoShareUtils, projects get a fixed 30 fps and bitrate 25, and anything
     * else gets 0 for both. Callers must set the preset's bitrate first, because the video branch
     * feeds it into getExportBitrate.
     */
    private void makeResolutionPresetDefault(IMediaParams mediaParams, ResolutionPreset resolutionPreset) {
        if (mediaParams instanceof IVideoParams) {
            IVideoParams videoParams = (IVideoParams) mediaParams;
            // The trimmed span (trimEnd minus trimStart) is converted to media time before
            // getExportFps picks the output rate, so trimming a clip can change the chosen frame
            // rate.
            resolutionPreset.frameRate = AkikoShareUtils.getExportFps(videoParams.getFps(), PlayUtils.convertSrcTimeToMediaTime(videoParams, true, videoParams.getTrimEnd() - videoParams.getTrimStart()));
            // Uses the frame rate assigned just above, so these two lines must stay in this order.
            resolutionPreset.bitrate = AkikoShareUtils.getExportBitrate(resolutionPreset.frameRate, resolutionPreset.bitrate);
        } else if (mediaParams instanceof IProjectParams) {
            resolutionPreset.frameRate = 30;
            resolutionPreset.bitrate = 25;
        } else {
            resolutionPreset.frameRate = 0;
            resolutionPreset.bitrate = 0;
        }
    }

    /**
     * Synthesizes the Custom resolution preset from the list built so far. For video the size is
     * 1440x720 when the target needs a community upload, and otherwise it is the widest preset in
     * the list. Bitrate falls into one of three tiers and frame rate is folded onto 24, 25 or 30.
     * For projects the size follows the screen ratio. Every media kind gets the Custom name.
     */
    private ResolutionPreset getDefaultCustomSelectedParams(ShareModel modle, List<ResolutionPreset> resolutionPresetList, ShareTargetAkiko akiko) {
        ResolutionPreset resolutionPreset = new ResolutionPreset();
        if (modle.getMediaParams() instanceof IVideoParams) {
            if (akiko != null && akiko.needUploadToCommunity(modle.getExportType())) {
                resolutionPreset.width = 1440;
                resolutionPreset.height = 720;
            } else {
                // Keeps the entry with the greatest width, comparing against a freshly constructed
                // preset at first; on equal widths the earlier entry stays, and height always
                // travels with the width it came from.
                for (int i = 0; i < resolutionPresetList.size(); i++) {
                    if (resolutionPreset.width < resolutionPresetList.get(i).width) {
                        resolutionPreset.width = resolutionPresetList.get(i).width;
                        resolutionPreset.height = resolutionPresetList.get(i).height;
                    }
                }
            }

            // Same export fps calculation as makeResolutionPresetDefault: source fps plus the
            // trimmed span converted to media time.
            int fps = AkikoShareUtils.getExportFps(((IVideoParams) (modle.getMediaParams())).getFps(), PlayUtils.convertSrcTimeToMediaTime(((IVideoParams) (modle.getMediaParams())), true, ((IVideoParams) (modle.getMediaParams())).getTrimEnd() - ((IVideoParams) (modle.getMediaParams())).getTrimStart()));
            int bitrate = (int) AkikoShareUtils.getMaxBitrate(fps, resolutionPresetList);
            // Buckets the highest bitrate that getMaxBitrate reports for the list at this fps into
            // three tiers: 90 and above gives 125, 45 to 89 gives 75, and anything lower gives 25.
            // For example, a maximum of 60 becomes 75.
            if (bitrate >= 90) {
                resolutionPreset.bitrate = 125;
            } else if (bitrate >= 45) {
                resolutionPreset.bitrate = 75;
            } else {
                resolutionPreset.bitrate = 25;
            }
            // Folds high rates down to a base rate: 50, 100 and 200 become 25, and 60 and 120
            // become 30. 24, 25 and 30 pass through, and any other value, such as 48, becomes 30.
            switch (fps) {
                case 24:
                    resolutionPreset.frameRate = 24;
                    break;
                case 25:
                    resolutionPreset.frameRate = 25;
                    break;
                case 30:
                    resolutionPreset.frameRate = 30;
                    break;
                case 50:
                    resolutionPreset.frameRate = 25;
                    break;
                case 60:
                    resolutionPreset.frameRate = 30;
                    break;
                case 100:
                    resolutionPreset.frameRate = 25;
                    break;
                case 120:
                    resolutionPreset.frameRate = 30;
                    break;
                case 200:
                    resolutionPreset.frameRate = 25;
                    break;
                default:
                    resolutionPreset.frameRate = 30;
                    break;
            }
            // Runs after the switch, so the Street View target always ends with 7 fps whatever the
            // source rate.
            if (akiko instanceof ShareTargetAkikoGoogleStreetView) {
                resolutionPreset.frameRate = 7;
            }

        } else if (modle.getMediaParams() instanceof IProjectParams) {
            // Only the first ratio term is tested after the square check, which comes first so
            // that 1:1 is never matched as 16 or 9. For example, 16:9 gives 1920x1080 and 9:16
            // gives 1080x1920. A ratio matching none of these leaves the size as constructed.
            int[] simplestRatio = AkikoShareUtils.getSimplestRatio(((IProjectParams) (modle.getMediaParams())).getScreenRatio());
            if (simplestRatio[0] == simplestRatio[1]) {
                resolutionPreset.width = 1080;
                resolutionPreset.height = 1080;
            } else if (simplestRatio[0] == 16) {
                resolutionPreset.width = 1920;
                resolutionPreset.height = 1080;
            } else if (simplestRatio[0] == 9) {
                resolutionPreset.width = 1080;
                resolutionPreset.height = 1920;
            } else if (simplestRatio[0] == 47) {
                resolutionPreset.width = 2256;
                resolutionPreset.height = 960;
            }
            resolutionPreset.bitrate = 25;
            resolutionPreset.frameRate = 30;
        }
        resolutionPreset.paramsName = CUSTOM_STR;
        return resolutionPreset;
    }

    /**
     * 获取防抖分辨率
     */
    public List<ResolutionPreset> getSupportStabilizedResolutionPreset(ShareModel model, ShareTargetAkiko akiko) {
        // The values gathered here feed both the configuration queries and the localKey. A 360
        // panorama uses a fixed 2:1 ratio, flat or 360 video uses its reduced screen ratio, and a
        // project uses -1 for size and bitrate. Any other media is cast to IImageParams and
        // returns at once with a single Origin preset.
        int sourceWidth = 0;
        int sourceHeight = 0;
        int sourceBitrate = 0;
        int[] ratio = new int[2];
        boolean isCommunityExport = false;
        String scopeType = "Single";
        String targetType = "";
        if (model instanceof ShareModelVr360PanoVideo) {
            ratio[0] = 2;
            ratio[1] = 1;
            sourceWidth = ((IVideoParams) model.getMediaParams()).getWidth();
            sourceHeight = ((IVideoParams) model.getMediaParams()).getHeight();
            sourceBitrate = ((IVideoParams) model.getMediaParams()).getBitrate();
            // Only the panorama branch can set this flag, so the later collapse to a single Custom
            // entry happens only for panoramas. The flag is set when the target needs a community
            // upload or is Street View; a null target leaves it false.
            isCommunityExport = (akiko != null && akiko.needUploadToCommunity(model.getExportType())) || akiko instanceof ShareTargetAkikoGoogleStreetView;
            targetType = "360To360";
        } else if (model.getMediaParams() instanceof IVideoParams) {
            ratio = AkikoShareUtils.getSimplestRatio(((IVideoParams) model.getMediaParams()).getScreenRatio());
            sourceWidth = ((IVideoParams) model.getMediaParams()).getWidth();
            sourceHeight = ((IVideoParams) model.getMediaParams()).getHeight();
            sourceBitrate = ((IVideoParams) model.getMediaParams()).getBitrate();
            if (((IVideoParams) model.getMediaParams()).getFileType() == FileType.VR360) {
                targetType = "360ToFlat";
            } else {
                targetType = "FlatToFlat";
            }
        } else if (model.getMediaParams() instanceof IProjectParams) {
            ratio = AkikoShareUtils.getSimplestRatio(((IProjectParams) model.getMediaParams()).getScreenRatio());
            scopeType = "Project";
            targetType = "ToFlat";
            // These -1 values are passed to the queries as the string "-1" and go into the
            // localKey. A fetched -1 placeholder also resolves to -1 here, since the placeholder
            // is replaced by the source value.
            sourceWidth = -1;
            sourceHeight = -1;
            sourceBitrate = -1;
        } else {
            // Images get no query: the list holds one Origin preset at the image's own size with
            // an empty localKey.
            List<ResolutionPreset> resolutionPresetList = new ArrayList<>();
            ResolutionPreset resolutionPreset = new ResolutionPreset();
            resolutionPreset.width = ((IImageParams) model.getMediaParams()).getWidth();
            resolutionPreset.height = ((IImageParams) model.getMediaParams()).getHeight();
            resolutionPreset.paramsName = ORIGIN_STR;
            resolutionPreset.localKey = "";
            resolutionPresetList.add(resolutionPreset);
            return resolutionPresetList;
        }

        // 查询防抖分辨率列表
        String jsonResolutionLevel = PresetConfigUtils.searchStabilizedResolutionLevelPreset(scopeType, targetType, String.valueOf(sourceWidth), String.valueOf(sourceHeight));
        // When the level query returns null or an empty string, the method falls through to the
        // error log and returns null. A level list that cannot be parsed returns null immediately.
        if (jsonResolutionLevel != null && !jsonResolutionLevel.isEmpty()) {
            ResolutionLevelResultDataparser resolutionLevelResultDataparser = ResolutionLevelResultDataparser.parserResult(jsonResolutionLevel);
            if (resolutionLevelResultDataparser == null) {
                return null;
            }
            List<ResolutionPreset> responseResolutionPresetList = new ArrayList<>();
            // Each level name is fetched on its own. A level whose JSON is null is skipped, but an
            // instance that fails to parse aborts the whole method with null.
            for (String resolution : resolutionLevelResultDataparser.itemList) {
                // 查询防抖分辨率具体实例
                String jsonResolution = PresetConfigUtils.searchStabilizedResolutionPreset(scopeType, resolution, targetType, ratio[0] + "to" + ratio[1], String.valueOf(sourceWidth), String.valueOf(sourceHeight));
                if (jsonResolution != null) {
                    ResolutionLevelResolutionResultDataparser resolutionLevelResolutionResultDataparser = ResolutionLevelResolutionResultDataparser.parserResult(jsonResolution);
                    if (resolutionLevelResolutionResultDataparser == null) {
                        return null;
                    }

                    resolutionLevelResolutionResultDataparser.mResolutionPreset.paramsName = resolution;
                    // Any field the configuration sets to -1 means "use the source value". The
                    // bitrate is divided by 1048576 with truncation, so 41943040 becomes 40.
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.width = resolutionLevelResolutionResultDataparser.mResolutionPreset.width == -1 ? sourceWidth : resolutionLevelResolutionResultDataparser.mResolutionPreset.width;
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.height = resolutionLevelResolutionResultDataparser.mResolutionPreset.height == -1 ? sourceHeight : resolutionLevelResolutionResultDataparser.mResolutionPreset.height;
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.bitrate = resolutionLevelResolutionResultDataparser.mResolutionPreset.bitrate == -1 ? sourceBitrate / (1024 * 1024) : resolutionLevelResolutionResultDataparser.mResolutionPreset.bitrate;
                    // Called after the bitrate placeholder is resolved, because for video the
                    // resolved bitrate is the input to getExportBitrate. For projects it replaces
                    // the fetched bitrate and frame rate with the constants.
                    makeResolutionPresetDefault(model.getMediaParams(), resolutionLevelResolutionResultDataparser.mResolutionPreset);
                    // A timestamp of 1 marks the level that the configuration names as its
                    // default; every other level gets 0.
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.timestamp = resolutionLevelResolutionResultDataparser.mResolutionPreset.paramsName.equals(resolutionLevelResultDataparser.defaultItem) ? 1 : 0;
                    // The key joins every field with no separators. Example: level "L", Single,
                    // FlatToFlat, 1920x1080, 16to9, bitrate 40, 30 fps and no community export
                    // give "LSingleFlatToFlat1920108016to940300". Because bitrate and frame rate
                    // are part of the key, a different fps or trim produces a different key.
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.localKey = resolutionLevelResolutionResultDataparser.mResolutionPreset.paramsName + scopeType + targetType + sourceWidth + sourceHeight + ratio[0] + "to" + ratio[1] + resolutionLevelResolutionResultDataparser.mResolutionPreset.bitrate + resolutionLevelResolutionResultDataparser.mResolutionPreset.frameRate + (isCommunityExport ? 1 : 0);
                    // A preset saved under this key replaces the computed one entirely, including
                    // its name and timestamp.
                    ResolutionPreset resolutionPresetInfo = SpUtils.getResolutionPreset(resolutionLevelResolutionResultDataparser.mResolutionPreset.localKey);
                    if (resolutionPresetInfo == null) {
                        resolutionPresetInfo = resolutionLevelResolutionResultDataparser.mResolutionPreset;
                    }
                    responseResolutionPresetList.add(resolutionPresetInfo);
                }
            }
            // Unlike getSupportResolutionPreset, there is no empty check before this call, so the
            // Custom preset can be built from an empty list. In that case the video size is left
            // as constructed unless the community branch applies.
            ResolutionPreset resolutionPreset = getDefaultCustomSelectedParams(model, responseResolutionPresetList, akiko);
            // The Custom entry is marked as the default only when the configuration's default item
            // is literally the Custom name.
            resolutionPreset.timestamp = resolutionPreset.paramsName.equals(resolutionLevelResultDataparser.defaultItem) ? 1 : 0;
            resolutionPreset.localKey = resolutionPreset.paramsName + scopeType + targetType + sourceWidth + sourceHeight + ratio[0] + "to" + ratio[1] + resolutionPreset.bitrate + resolutionPreset.frameRate + (isCommunityExport ? 1 : 0);

            ResolutionPreset resolutionPresetInfo = SpUtils.getResolutionPreset(resolutionPreset.localKey);
            if (resolutionPresetInfo == null) {
                resolutionPresetInfo = resolutionPreset;
            }
            responseResolutionPresetList.add(resolutionPresetInfo);

            // For community export the result is reduced to the last element, which is the Custom
            // preset or the saved preset that replaced it.
            if (isCommunityExport) {
                List<ResolutionPreset> responseResolutionPresetList1 = new ArrayList<>();
                responseResolutionPresetList1.add(responseResolutionPresetList.get(responseResolutionPresetList.size() - 1));
                return responseResolutionPresetList1;
            }
            return responseResolutionPresetList;
        }

        // Reached only when the level query returned null or an empty string.
        sLogger.e("resolution search fail.localKey:");
        return null;
    }

    /**
     * 获取普通分辨率
     */
    public List<ResolutionPreset> getSupportResolutionPreset(ShareModel model, ShareTargetAkiko akiko) {
        // Follows the same pipeline as getSupportStabilizedResolutionPreset with two differences:
        // the level query also receives the community flag as 1 or 0, and an empty set of level
        // instances returns null.
        int sourceWidth = 0;
        int sourceHeight = 0;
        int sourceBitrate = 0;
        int[] ratio = new int[2];
        boolean isCommunityExport = false;
        String scopeType = "Single";
        String targetType = "";
        if (model instanceof ShareModelVr360PanoVideo) {
            ratio[0] = 2;
            ratio[1] = 1;
            sourceWidth = ((IVideoParams) model.getMediaParams()).getWidth();
            sourceHeight = ((IVideoParams) model.getMediaParams()).getHeight();
            sourceBitrate = ((IVideoParams) model.getMediaParams()).getBitrate();
            isCommunityExport = (akiko != null && akiko.needUploadToCommunity(model.getExportType())) || akiko instanceof ShareTargetAkikoGoogleStreetView;
            targetType = "360To360";
        } else if (model.getMediaParams() instanceof IVideoParams) {
            ratio = AkikoShareUtils.getSimplestRatio(((IVideoParams) model.getMediaParams()).getScreenRatio());
            sourceWidth = ((IVideoParams) model.getMediaParams()).getWidth();
            sourceHeight = ((IVideoParams) model.getMediaParams()).getHeight();
            sourceBitrate = ((IVideoParams) model.getMediaParams()).getBitrate();
            if (((IVideoParams) model.getMediaParams()).getFileType() == FileType.VR360) {
                targetType = "360ToFlat";
            } else {
                targetType = "FlatToFlat";
            }
        } else if (model.getMediaParams() instanceof IProjectParams) {
            ratio = AkikoShareUtils.getSimplestRatio(((IProjectParams) model.getMediaParams()).getScreenRatio());
            scopeType = "Project";
            targetType = "ToFlat";
            sourceWidth = -1;
            sourceHeight = -1;
            sourceBitrate = -1;
        } else {
            List<ResolutionPreset> resolutionPresetList = new ArrayList<>();
            ResolutionPreset resolutionPreset = new ResolutionPreset();
            resolutionPreset.width = ((IImageParams) model.getMediaParams()).getWidth();
            resolutionPreset.height = ((IImageParams) model.getMediaParams()).getHeight();
            resolutionPreset.paramsName = ORIGIN_STR;
            resolutionPreset.localKey = "";
            resolutionPresetList.add(resolutionPreset);
            return resolutionPresetList;
        }

        // 查询普通分辨率列表
        String jsonResolutionLevel = PresetConfigUtils.searchResolutionLevelPreset(scopeType, targetType, String.valueOf(sourceWidth), String.valueOf(sourceHeight), String.valueOf(isCommunityExport ? 1 : 0));
        if (jsonResolutionLevel != null && !jsonResolutionLevel.isEmpty()) {
            ResolutionLevelResultDataparser resolutionLevelResultDataparser = ResolutionLevelResultDataparser.parserResult(jsonResolutionLevel);
            if (resolutionLevelResultDataparser == null) {
                return null;
            }
            List<ResolutionPreset> responseResolutionPresetList = new ArrayList<>();
            for (String resolution : resolutionLevelResultDataparser.itemList) {
                // 查询普通分辨率具体实例
                String jsonResolution = PresetConfigUtils.searchResolutionPreset(scopeType, resolution, targetType, ratio[0] + "to" + ratio[1], String.valueOf(sourceWidth), String.valueOf(sourceHeight));
                if (jsonResolution != null) {
                    ResolutionLevelResolutionResultDataparser resolutionLevelResolutionResultDataparser = ResolutionLevelResolutionResultDataparser.parserResult(jsonResolution);
                    if (resolutionLevelResolutionResultDataparser == null) {
                        return null;
                    }

                    resolutionLevelResolutionResultDataparser.mResolutionPreset.paramsName = resolution;
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.width = resolutionLevelResolutionResultDataparser.mResolutionPreset.width == -1 ? sourceWidth : resolutionLevelResolutionResultDataparser.mResolutionPreset.width;
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.height = resolutionLevelResolutionResultDataparser.mResolutionPreset.height == -1 ? sourceHeight : resolutionLevelResolutionResultDataparser.mResolutionPreset.height;
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.bitrate = resolutionLevelResolutionResultDataparser.mResolutionPreset.bitrate == -1 ? sourceBitrate / (1024 * 1024) : resolutionLevelResolutionResultDataparser.mResolutionPreset.bitrate;
                    makeResolutionPresetDefault(model.getMediaParams(), resolutionLevelResolutionResultDataparser.mResolutionPreset);
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.timestamp = resolutionLevelResolutionResultDataparser.mResolutionPreset.paramsName.equals(resolutionLevelResultDataparser.defaultItem) ? 1 : 0;
                    resolutionLevelResolutionResultDataparser.mResolutionPreset.localKey = resolutionLevelResolutionResultDataparser.mResolutionPreset.paramsName + scopeType + targetType + sourceWidth + sourceHeight + ratio[0] + "to" + ratio[1] + resolutionLevelResolutionResultDataparser.mResolutionPreset.bitrate + resolutionLevelResolutionResultDataparser.mResolutionPreset.frameRate + (isCommunityExport ? 1 : 0);
                    ResolutionPreset resolutionPresetInfo = SpUtils.getResolutionPreset(resolutionLevelResolutionResultDataparser.mResolutionPreset.localKey);
                    if (resolutionPresetInfo == null) {
                        resolutionPresetInfo = resolutionLevelResolutionResultDataparser.mResolutionPreset;
                    }
                    responseResolutionPresetList.add(resolutionPresetInfo);
                }
            }

            // Returning here means callers never receive a list that holds only the Custom entry
            // when no level instance was found.
            if (responseResolutionPresetList.isEmpty()) {
                return null;
            }

            // Custom is appended after the configured levels, so for community export it is the
            // element kept at the end.
            ResolutionPreset resolutionPreset = getDefaultCustomSelectedParams(model, responseResolutionPresetList, akiko);
            resolutionPreset.timestamp = resolutionPreset.paramsName.equals(resolutionLevelResultDataparser.defaultItem) ? 1 : 0;
            resolutionPreset.localKey = resolutionPreset.paramsName + scopeType + targetType + sourceWidth + sourceHeight + ratio[0] + "to" + ratio[1] + resolutionPreset.bitrate + resolutionPreset.frameRate + (isCommunityExport ? 1 : 0);

            ResolutionPreset resolutionPresetInfo = SpUtils.getResolutionPreset(resolutionPreset.localKey);
            if (resolutionPresetInfo == null) {
                resolutionPresetInfo = resolutionPreset;
            }
            responseResolutionPresetList.add(resolutionPresetInfo);

            if (isCommunityExport) {
                List<ResolutionPreset> responseResolutionPresetList1 = new ArrayList<>();
                responseResolutionPresetList1.add(responseResolutionPresetList.get(responseResolutionPresetList.size() - 1));
                return responseResolutionPresetList1;
            }
            return responseResolutionPresetList;
        }

        sLogger.e("resolution search fail.localKey:");
        return null;
    }

    /**
     * 获取特效
     */
    public List<EffectPreset> getSupportEffectPreset(ShareModel model) {
        // Effects depend on the highest frame rate involved. For video this is the clip's own fps;
        // for a project it is the largest fps among its clips, staying 0 when the project has
        // none. Any other media gets one EmptyEffect placeholder with the switch off.
        List<EffectPreset> effectPresetList = new ArrayList<>();
        double maxFps = 0f;
        if (model.getMediaParams() instanceof IVideoParams) {
            maxFps = ((IVideoParams) model.getMediaParams()).getFps();
        } else if (model.getMediaParams() instanceof IProjectParams) {
            for (IVideoParams videoParams : ((IProjectParams) model.getMediaParams()).getVideoParamsList()) {
                if (videoParams.getFps() > maxFps) {
                    maxFps = videoParams.getFps();
                }
            }
        } else {
            // 图片不需要特效，手动构建一个空的数据
            EffectPreset effectPreset = new EffectPreset();
            effectPreset.paramsName = EMPTYEFFECT_STR;
            effectPreset.timestamp = 0;
            effectPreset.effectSwitch = 0;
            effectPresetList.add(effectPreset);
            return effectPresetList;
        }

        // Rates of 30 or below share the bucket "fps<=30". Higher rates are sent as the decimal
        // text of the double, for example 60.0 becomes "60.0" and 59.94 becomes "59.94".
        String jsonEffectLevel = PresetConfigUtils.searchEffectLevelPreset("Single", maxFps <= 30.0 ? "fps<=30" : String.valueOf(maxFps));
        if (jsonEffectLevel != null && !jsonEffectLevel.isEmpty()) {
            EffectLevelResultDataParser effectLevelResultDataParser = EffectLevelResultDataParser.parserResult(jsonEffectLevel);
            if (effectLevelResultDataParser == null) {
                return null;
            }

            // Each effect level becomes a preset with the switch off, and its timestamp is 1 only
            // when it equals the configured default effect. A preset saved under the same key
            // takes its place.
            for (String effect : effectLevelResultDataParser.itemList) {
                EffectPreset effectPresetInfo = new EffectPreset();
                effectPresetInfo.paramsName = effect;
                effectPresetInfo.effectSwitch = 0;
                effectPresetInfo.timestamp = effectLevelResultDataParser.defaultEffect.equals(effect) ? 1 : 0;
                // Name, scope and fps bucket form the key. For example, an effect named ColorPlus
                // at 30 fps or below gives "ColorPlusSinglefps<=30".
                effectPresetInfo.localKey = effectPresetInfo.paramsName + "Single" + (maxFps <= 30.0 ? "fps<=30" : String.valueOf(maxFps));
                EffectPreset value = SpUtils.getEffectPreset(effectPresetInfo.localKey);
                if (value == null) {
                    value = effectPresetInfo;
                }
                effectPresetList.add(value);
            }
            return effectPresetList;
        }

        // A null or empty level query yields null, so callers must handle a missing list as well
        // as the image placeholder list.
        return null;
    }

    /**
     * 获取批量导出分辨率
     */
    public ResolutionPreset getSupportBatchResolutionPreset(ShareModel model, BatchExportConfigDialog.SelectedBatchParams batchParam) {
        // Resolves one batch file's preset from the ratio it will be exported at. A 360 video uses
        // the ratio chosen in the batch dialog, flat video uses its own screen ratio without
        // reduction, and any other media is read as an image.
        int sourceWidth = 0;
        int sourceHeight = 0;
        int[] ratio = new int[2];
        String targetType = "FlatToFlat";
        if (model.getMediaParams() instanceof IVideoParams) {
            if (((IVideoParams) model.getMediaParams()).getFileType() == FileType.VR360) {
                targetType = "360ToFlat";
                ratio[0] = batchParam.getRadio().getWidth();
                ratio[1] = batchParam.getRadio().getHeight();
                // The clone carrying the chosen ratio is set back on the model, so the model
                // passed in is changed. The width and height read just below come from that clone.
                IVideoParams cloneVideoParams = ((IVideoParams) model.getMediaParams()).clone();
                cloneVideoParams.setScreenRatio(ratio);
                model.setMediaParams(cloneVideoParams);
            } else {
                ratio = ((IVideoParams) model.getMediaParams()).getScreenRatio();
            }
            sourceWidth = ((IVideoParams) model.getMediaParams()).getWidth();
            sourceHeight = ((IVideoParams) model.getMediaParams()).getHeight();
        } else {
            ratio = ((IImageParams) model.getMediaParams()).getScreenRatio();
            sourceWidth = ((IImageParams) model.getMediaParams()).getWidth();
            sourceHeight = ((IImageParams) model.getMediaParams()).getHeight();
        }

        // A null response or a parse failure falls back to a preset holding only the source width
        // and height, with all other fields as constructed.
        String jsonResolution = PresetConfigUtils.searchBatchResolutionPreset("Batch", targetType, ratio[0] + "to" + ratio[1]);
        ResolutionBatchPresetResultDataparser resolutionBatchPresetResultDataparser = jsonResolution == null ? null : ResolutionBatchPresetResultDataparser.parserResult(jsonResolution);
        if (resolutionBatchPresetResultDataparser == null) {
            sLogger.e("batch resolution search fail.");
            ResolutionPreset resolutionPreset = new ResolutionPreset();
            resolutionPreset.width = sourceWidth;
            resolutionPreset.height = sourceHeight;
            return resolutionPreset;
        }
        // As in the single-file lookups, -1 in the configuration means "keep the source
        // dimension".
        resolutionBatchPresetResultDataparser.mResolutionPreset.width = resolutionBatchPresetResultDataparser.mResolutionPreset.width == -1 ? sourceWidth : resolutionBatchPresetResultDataparser.mResolutionPreset.width;
        resolutionBatchPresetResultDataparser.mResolutionPreset.height = resolutionBatchPresetResultDataparser.mResolutionPreset.height == -1 ? sourceHeight : resolutionBatchPresetResultDataparser.mResolutionPreset.height;
        return resolutionBatchPresetResultDataparser.mResolutionPreset;
    }

    /**
     * Builds effect presets for batch export, keeping the outer list parallel to pathList. Each
     * model adds two entries, ColorPlus then SuperNight, so model i of a group owns inner indexes
     * 2i and 2i+1. Images get two EmptyEffect placeholders instead, and for other media the
     * switches come from the batch selection with timestamp 0.
     */
    public List<List<EffectPreset>> buildEffectPreset(List<List<ShareModel>> pathList, BatchExportConfigDialog.SelectedBatchParams batchSelectedParams) {
        List<List<EffectPreset>> totalPathEffectList = new ArrayList<>();
        for (int index = 0; index < pathList.size(); index++) {
            List<EffectPreset> pathEffectList = new ArrayList<>();
            for (ShareModel shareModel : pathList.get(index)) {
                EffectPreset colorPlusPreset = new EffectPreset();
                EffectPreset superNightPreset = new EffectPreset();
                if (shareModel.getMediaParams() instanceof IImageParams) {
                    colorPlusPreset.paramsName = EMPTYEFFECT_STR;
                    colorPlusPreset.effectSwitch = 0;
                    colorPlusPreset.timestamp = 0;
                    superNightPreset.paramsName = EMPTYEFFECT_STR;
                    superNightPreset.effectSwitch = 0;
                    superNightPreset.timestamp = 0;
                } else {
                    colorPlusPreset.effectSwitch = batchSelectedParams.getColorPlus().getSwitch();
                    colorPlusPreset.paramsName = PreSetUtils.COLORPLUS_STR;
                    colorPlusPreset.timestamp = 0;

                    superNightPreset.effectSwitch = batchSelectedParams.getSuperNight().getSwitch();
                    superNightPreset.paramsName = PreSetUtils.SUPERNIGHT_STR;
                    superNightPreset.timestamp = 0;
                }
                pathEffectList.add(colorPlusPreset);
                pathEffectList.add(superNightPreset);
            }
            totalPathEffectList.add(pathEffectList);
        }
        return totalPathEffectList;
    }

    /**
     * Builds one resolution preset per model for each path group, with the outer list parallel to
     * pathList. The call below can also replace a 360 video model's media params. Panoramas are
     * checked before plain video, so they take only the selected bitrate and keep the batch
     * preset's size and frame rate.
     */
    public List<List<ResolutionPreset>> buildResolutionPresets(List<List<ShareModel>> pathList, BatchExportConfigDialog.SelectedBatchParams batchSelectedParams) {
        List<List<ResolutionPreset>> totalPathResolutionPresetList = new ArrayList<>();
        for (int index = 0; index < pathList.size(); index++) {
            List<ShareModel> shareModelList = pathList.get(index);
            List<ResolutionPreset> totalResolutionPresetList = new ArrayList<>();
            for (ShareModel shareModel : shareModelList) {
                ResolutionPreset fileResolutionPreset = getSupportBatchResolutionPreset(shareModel, batchSelectedParams);
                if (shareModel instanceof ShareModelVr360PanoVideo) {
                    fileResolutionPreset.bitrate = batchSelectedParams.getBitrate().getBitrate();
                } else if (shareModel.getMediaParams() instanceof IVideoParams) {
                    // The height is capped at the selected highest pixel count, and the width is
                    // scaled in integer math first because it needs the old height. For example,
                    // 3840x2160 with a cap of 1080 becomes 1920x1080.
                    if (fileResolutionPreset.height > batchSelectedParams.getPixel().getHighestPixel()) {
                        fileResolutionPreset.width = batchSelectedParams.getPixel().getHighestPixel() * fileResolutionPreset.width / fileResolutionPreset.height;
                        fileResolutionPreset.height = batchSelectedParams.getPixel().getHighestPixel();
                    }

                    fileResolutionPreset.bitrate = batchSelectedParams.getBitrate().getBitrate();
                    // The source fps is rounded before the selection maps it to an output rate, so
                    // 29.97 is passed as 30.
                    fileResolutionPreset.frameRate = batchSelectedParams.getFrameRate().getFrameRate((int) Math.round(((IVideoParams) shareModel.getMediaParams()).getFps()));
                } else {
                    fileResolutionPreset.bitrate = batchSelectedParams.getBitrate().getBitrate();
                    // Non-video files pass 0 as the source rate when the selected frame rate is
                    // resolved.
                    fileResolutionPreset.frameRate = batchSelectedParams.getFrameRate().getFrameRate(0);
                }

                totalResolutionPresetList.add(fileResolutionPreset);
            }
            totalPathResolutionPresetList.add(totalResolutionPresetList);
        }
        return totalPathResolutionPresetList;
    }
}
