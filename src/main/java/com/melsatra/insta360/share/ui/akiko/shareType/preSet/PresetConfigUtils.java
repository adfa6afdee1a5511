/*
 * Builds lookup keys from export choices and searches preset table files in the frameworks config
 * directory for them. Each search method joins its inputs into one key with append. It passes that
 * key, the table's path and EXCEPT_NAME to ConfigUtils.searchConfigFileByKey and returns the
 * matched text as it is. A miss, meaning a null or empty result, is logged with its key and still
 * returned, so callers must handle both null and empty. The logger and the constant list are the
 * only shared state.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksPathUtils;
import com.melsatra.insta360.frameworks.util.config.ConfigUtils;

import java.util.Arrays;
import java.util.List;

public class PresetConfigUtils {

    private static Logger sLogger = Logger.getLogger(PresetConfigUtils.class);
    /**
     * The same two entries go to every table search as the third argument of
     * searchConfigFileByKey.
     */
    private static final List<String> EXCEPT_NAME = Arrays.asList("version", "//");
    /**
     * The key takes the form ##resolution##effect##output##state. For example, "4K", "Normal", ""
     * and "A" give "##4K##Normal##A", because append skips the empty output name.
     */
    public static String searchStabilizedResolutionLevelPreset(
            String selectedResolutionName,
            String selectedEffectName,
            String outputFileName,
            String stateLog){
        StringBuilder key = new StringBuilder();
        append(key, selectedResolutionName);
        append(key, selectedEffectName);
        append(key, outputFileName);
        append(key, stateLog);
        String searchResult = ConfigUtils.searchConfigFileByKey(
                FrameworksPathUtils.getConfigFilePath("ResolutionStabilizedPresetTable_Level.txt"),
                key.toString(),EXCEPT_NAME);
        if(searchResult == null || searchResult.isEmpty()){
            sLogger.e(key.toString());
        }
        return  searchResult;
    }

    /**
     * Builds the same four-part key as the stabilized variant above but searches the
     * non-stabilized level table.
     */
    public static String searchResolutionLevelPreset(
            String selectedResolutionName,
            String selectedEffectName,
            String outputFileName,
            String stateLog,
            String codeDesc){
        StringBuilder key = new StringBuilder();
        append(key, selectedResolutionName);
        append(key, selectedEffectName);
        append(key, outputFileName);
        append(key, stateLog);
        String searchResult = ConfigUtils.searchConfigFileByKey(
                FrameworksPathUtils.getConfigFilePath("ResolutionPresetTable_Level.txt"),
                key.toString(),EXCEPT_NAME);
        // A miss logs the key at error level, and the null or empty result still goes back to the
        // caller.
        if(searchResult == null || searchResult.isEmpty()){
            sLogger.e(key.toString());
        }
        return  searchResult;
    }

    /**
     * Uses a two-part key of effect then state, for example "##Normal##A".
     */
    public static String searchEffectLevelPreset(
            String selectedEffect,
            String stateLog){
        StringBuilder key = new StringBuilder();
        append(key, selectedEffect);
        append(key, stateLog);
        String searchResult = ConfigUtils.searchConfigFileByKey(
                FrameworksPathUtils.getConfigFilePath("EffectPresetTable_Level.txt"),
                key.toString(),EXCEPT_NAME);
        if(searchResult == null || searchResult.isEmpty()){
            sLogger.e(key.toString());
        }
        return  searchResult;
    }

    /**
     * Builds a six-part key in parameter order and searches the stabilized per-resolution table.
     * The method below differs only in the file it reads.
     */
    public static String searchStabilizedResolutionPreset(
            String selectedResolution,
            String selectedResolutionLevelPreset,
            String selectedEffect,
            String selectedEffectPrestName,
            String outputFileName,
            String stateLog) {
        StringBuilder key = new StringBuilder();
        append(key, selectedResolution);
        append(key, selectedResolutionLevelPreset);
        append(key, selectedEffect);
        append(key, selectedEffectPrestName);
        append(key, outputFileName);
        append(key, stateLog);
        String searchResult = ConfigUtils.searchConfigFileByKey(
                FrameworksPathUtils.getConfigFilePath("ResolutionStabilizedPresetTable_level_Resolution.txt"),
                key.toString(), EXCEPT_NAME);
        if (searchResult == null || searchResult.isEmpty()) {
            sLogger.e(key.toString());
        }
        return searchResult;
    }

    public static String searchResolutionPreset(
            String selectedResolution,
            String selectedResolutionLevelPreset,
            String selectedEffect,
            String selectedEffectPrestName,
            String outputFileName,
            String stateLog) {
        StringBuilder key = new StringBuilder();
        append(key, selectedResolution);
        append(key, selectedResolutionLevelPreset);
        append(key, selectedEffect);
        append(key, selectedEffectPrestName);
        append(key, outputFileName);
        append(key, stateLog);
        String searchResult = ConfigUtils.searchConfigFileByKey(
                FrameworksPathUtils.getConfigFilePath("ResolutionPresetTable_level_Resolution.txt"),
                key.toString(), EXCEPT_NAME);
        if (searchResult == null || searchResult.isEmpty()) {
            sLogger.e(key.toString());
        }
        return searchResult;
    }

    /**
     * Uses a three-part key of effect, effect preset name and state, searched in the batch table.
     */
    public static String searchBatchResolutionPreset(
            String selectedEffect,
            String selectedEffectPresetName,
            String stateLog) {
        StringBuilder key = new StringBuilder();
        append(key, selectedEffect);
        append(key, selectedEffectPresetName);
        append(key, stateLog);
        String searchResult = ConfigUtils.searchConfigFileByKey(
                FrameworksPathUtils.getConfigFilePath("ResolutionBatchPresetTable.txt"),
                key.toString(), EXCEPT_NAME);
        if (searchResult == null || searchResult.isEmpty()) {
            sLogger.e(key.toString());
        }
        return searchResult;
    }

    /**
     * Each non-empty value gets a "##" prefix, so the first segment also starts with the
     * separator. An empty value adds nothing, which shortens the key rather than leaving an empty
     * segment. The value must not be null, because isEmpty is called on it.
     */
    private static void append(StringBuilder key, String value){
        if (key == null || value.isEmpty())
            return;
        key.append("##");
        key.append(value);
    }
}
