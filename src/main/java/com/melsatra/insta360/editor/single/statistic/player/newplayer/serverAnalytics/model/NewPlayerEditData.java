/*
 * Holds one session's fields, which the caller fills in directly, and turns them into a fastjson
 * object with snake_case keys. toJSON() writes the top-level fields, then asks each Operation and
 * the Funtionalities block for their own objects and nests them. Operation subclasses supply only
 * a type string through getType(), or extend the base object by calling super.toJSON() and adding
 * keys, so every operation shares type, start_time and end_time.
 */
package com.melsatra.insta360.editor.single.statistic.player.newplayer.serverAnalytics.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

/**
 * One player session as the server collects it: who and what was played, for how long, the edit
 * operations in order and which functions the result uses. Written to a file by toJSON().
 */
public class NewPlayerEditData {

    public String mCameraID;
    public int mUserIDUser;
    public long mStartTime;
    public long mEndTime;
    public String mExitType;
    public long mVideoDuration;
    public String mPhoneType;
    public String mFileIdentifier;
    public String mFileLocation;
    public List<Operation> mOpterationList;
    public Funtionalities mFuntionalities;

    /**
     * Each field goes under a fixed key (mUserIDUser as "user_id", mOpterationList as
     * "operations"); changing a key changes what the server receives.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("camera_id", mCameraID);
        json.put("user_id", mUserIDUser);
        json.put("start_time", mStartTime);
        json.put("end_time", mEndTime);
        json.put("exit_type", mExitType);
        json.put("video_duration", mVideoDuration);
        json.put("phone_type", mPhoneType);
        json.put("file_identifier", mFileIdentifier);
        json.put("file_location", mFileLocation);
        JSONArray operations = new JSONArray();
        // A null list still produces an empty "operations" array, so that key is always present;
        // entries of a non-null list must themselves be non-null.
        if (mOpterationList != null) {
            for (Operation operation : mOpterationList) {
                operations.add(operation.toJSON());
            }
        }
        json.put("operations", operations);
        // Unlike operations, the "functionalities" key is left out entirely when the field is
        // null.
        if (mFuntionalities != null) {
            json.put("functionalities", mFuntionalities.toJSON());
        }
        return json;
    }

    /** An edit step; the subclass names its type. */
    public abstract static class Operation {
        public long mOperationStartTime;
        public long mOperationEndTime;

        /**
         * The returned string becomes the "type" value; each subclass here returns a fixed
         * literal.
         */
        protected abstract String getType();

        /**
         * Subclasses that need more keys start from this object, so the three base keys always
         * come first and cannot be lost.
         */
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            json.put("type", getType());
            json.put("start_time", mOperationStartTime);
            json.put("end_time", mOperationEndTime);
            return json;
        }
    }

    public static class LookHereOperation extends Operation {
        @Override
        protected String getType() {
            return "LookHere";
        }
    }

    public static class PreviewOperation extends Operation {
        @Override
        protected String getType() {
            return "Preview";
        }
    }

    public static class SmartTrackOperation extends Operation {
        @Override
        protected String getType() {
            return "SmartTrack";
        }
    }

    public static class FreeCaptureOperation extends Operation {
        public long mDuration;
        /** "success" or "cancel" */
        public String mOperationResult;

        @Override
        protected String getType() {
            return "FreeCapture";
        }

        @Override
        public JSONObject toJSON() {
            // For example a finished capture gives {type:"FreeCapture", start_time, end_time,
            // duration, result:"success"}.
            JSONObject json = super.toJSON();
            json.put("duration", mDuration);
            json.put("result", mOperationResult);
            return json;
        }
    }

    public static class DeleteOperation extends Operation {
        /** Which kind of record was deleted: "LookHere", "SmartTrack" or "FreeCapture". */
        public String mDeleteOperation;

        @Override
        protected String getType() {
            return "Delete";
        }

        @Override
        public JSONObject toJSON() {
            // The deleted kind is a separate key from "type", which stays "Delete" for every
            // delete.
            JSONObject json = super.toJSON();
            json.put("delete_operation", mDeleteOperation);
            return json;
        }
    }

    /** What the edited work ends up using. */
    public static class Funtionalities {
        public int mLookHere;
        public int mSmartTrack;
        public int mFreeCapture;
        /** File name of the background music, "" for none. */
        public String mHasMusic;
        public boolean mHasTrim;
        public String mHasFilter;
        /** Screen ratio as "w:h". */
        public String mHasCorp;
        public int mHasBeauty;

        /**
         * Keys do not follow field names: mHasMusic goes under "music", mHasCorp under "crop",
         * mHasTrim as a JSON boolean and the counts as numbers.
         */
        public JSONObject toJSON() {
            JSONObject json = new JSONObject();
            json.put("look_here", mLookHere);
            json.put("smart_track", mSmartTrack);
            json.put("free_capture", mFreeCapture);
            json.put("music", mHasMusic);
            json.put("trim", mHasTrim);
            json.put("filter", mHasFilter);
            json.put("crop", mHasCorp);
            json.put("beauty", mHasBeauty);
            return json;
        }
    }
}
