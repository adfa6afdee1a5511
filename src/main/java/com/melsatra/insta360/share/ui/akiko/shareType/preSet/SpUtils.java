/*
 * Saves and loads presets and the batch export selection as Gson JSON strings in one private
 * SharedPreferences file named after the app. Every method first creates the shared sp handle if
 * it is still null, so any of them may be called first. Each single preset is stored under its own
 * localKey. The batch selection is stored under LOCAL_LIST, next to an integer version stamp that
 * getListFromLocal updates before it reads. Writes use apply, so they return before the data
 * reaches disk.
 */
package com.melsatra.insta360.share.ui.akiko.shareType.preSet;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.share.ui.akiko.window.BatchExportConfigDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class SpUtils {

    /**
     * Set on first use and shared by every method.
     */
    private static SharedPreferences sp;

    public static void putResolutionPreset(ResolutionPreset resolutionPreset){
        if(sp == null)
            sp = FrameworksApplication.getInstance().getSharedPreferences(FrameworksApplication.getInstance().getFrameworksConfig().getAppName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        Gson gson = new Gson();
        String json = gson.toJson(resolutionPreset);
        // The preset's localKey is its storage key, so saving another preset with the same key
        // overwrites this one.
        edit.putString(resolutionPreset.localKey, json);
        edit.apply();
    }

    public static void putEffectPreset(EffectPreset mEffectPreset){
        if(sp == null)
            sp = FrameworksApplication.getInstance().getSharedPreferences(FrameworksApplication.getInstance().getFrameworksConfig().getAppName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        Gson gson = new Gson();
        String list = gson.toJson(mEffectPreset);
        edit.putString(mEffectPreset.localKey, list);
        edit.apply();
    }

    public static ResolutionPreset getResolutionPreset(String localKey){
        if(sp == null)
            sp = FrameworksApplication.getInstance().getSharedPreferences(FrameworksApplication.getInstance().getFrameworksConfig().getAppName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        // A missing key gives null, and Gson turns a null string into a null result.
        String json = sp.getString(localKey, null);
        Type type = new TypeToken<ResolutionPreset>() {
        }.getType();
        // Unlike getListFromLocal, this method lets a malformed stored value throw
        // JsonParseException to the caller.
        return gson.fromJson(json, type);
    }

    public static EffectPreset getEffectPreset(String localKey){
        if(sp == null)
            sp = FrameworksApplication.getInstance().getSharedPreferences(FrameworksApplication.getInstance().getFrameworksConfig().getAppName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sp.getString(localKey, null);
        Type type = new TypeToken<EffectPreset>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Wraps a list of enum values in one object.
     */
    static class EnumList{
        List<Enum> list;
        public EnumList(List<Enum> list){
            this.list = list;
        }
    }

    private static final String VERSION_BATCH_EXPORT_LOCAL_LIST = "version_batch_export_local_list";
    /**
     * The value written under the version key. A missing stored value reads as 0.
     */
    private static final int CURRENT_BATCH_EXPORT_LOCAL_VERSION = 1;

    /**
     * Returns null when nothing is stored or when the stored JSON cannot be parsed.
     */
    public static BatchExportConfigDialog.SelectedBatchParams getListFromLocal(){
        batchExportLocalListUpgrade();
        if(sp == null)
            sp = FrameworksApplication.getInstance().getSharedPreferences(FrameworksApplication.getInstance().getFrameworksConfig().getAppName(), Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = sp.getString(LOCAL_LIST, null);
        Type type = new TypeToken<BatchExportConfigDialog.SelectedBatchParams>() {
        }.getType();
        BatchExportConfigDialog.SelectedBatchParams decode = null;
        try {
            decode = gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
        return decode;
    }

    private static final String LOCAL_LIST = "localList";

    public static void putListToLocal(BatchExportConfigDialog.SelectedBatchParams selectedBatchParams){
        if(sp == null)
            sp = FrameworksApplication.getInstance().getSharedPreferences(FrameworksApplication.getInstance().getFrameworksConfig().getAppName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        Gson gson = new Gson();
        String s = gson.toJson(selectedBatchParams);
        edit.putString(LOCAL_LIST, s);
        edit.apply();
    }

    /**
     * Only records the version. When the stored version is not 1 (0 on first run, for example), it
     * writes 1 and leaves the stored list unchanged. Later calls then return at once.
     */
    public static void batchExportLocalListUpgrade(){
        if (sp == null)
            sp = FrameworksApplication.getInstance().getSharedPreferences(FrameworksApplication.getInstance().getFrameworksConfig().getAppName(), Context.MODE_PRIVATE);
        int version = sp.getInt(VERSION_BATCH_EXPORT_LOCAL_LIST, 0);
        if(version == CURRENT_BATCH_EXPORT_LOCAL_VERSION){
            return;
        }
        sp.edit().putInt(VERSION_BATCH_EXPORT_LOCAL_LIST, CURRENT_BATCH_EXPORT_LOCAL_VERSION).apply();
    }

    /**
     * For example, width 3840, height 2160, bitrate "60" and encoder "1" give "3840*2160,60,1".
     */
    public static String buildParamsKey(int width, int height, String bitrate, String encoder){
        return width + "*" + height + "," + bitrate + "," + encoder;
    }
}
