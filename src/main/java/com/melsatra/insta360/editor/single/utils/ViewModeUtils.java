/*
 * Resolves the screen ratios, view constraints and view modes offered for a work. Ratios come from
 * the work's stored ratio list, with 235:100 appended when the work's first play URL lies under
 * the project solid-picture path; getWorkViewModeList turns each ratio into a ViewMode.
 * getConstraintResult fetches the constraint list for a ratio, promotes the entry matching the
 * work's fov type to default and sets the y scale of any SuperPlus entry. getConstraint then picks
 * one entry from that result by name. A static list holds extra view modes for solid pictures,
 * looked up by exact name.
 */
package com.melsatra.insta360.editor.single.utils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melsatra.insta360.editor.abseditor.Ratio;
import com.melsatra.insta360.editor.config.fovdis.ConfigManager;
import com.melsatra.insta360.editor.config.fovdis.EditableWorkExtKt;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.viewconstraint.Constraint;
import com.melsatra.insta360.frameworks.ui.player.params.ViewMode;

import java.util.ArrayList;
import java.util.List;

public class ViewModeUtils {

    private static final Logger sLogger = Logger.getLogger(ViewModeUtils.class);

    /**
     * Filled once in the static initializer and afterwards only read by getViewModeByName.
     */
    private static ArrayList<ViewMode> sExtraViewModeListForSolid = new ArrayList<>();

    static {
        // view modes for special ratios
        sExtraViewModeListForSolid.add(new ViewMode(ViewMode.Type.RAJAWALI, "GO_235X100_WIDE", 235, 100, 30, 120, 70, 62, 1700, 790, 3));
    }

    /**
     * A null work gives an empty list; otherwise getUrlsForPlay must return at least one entry,
     * since its first element is read. Example: a solid-picture work with stored ratios 16:9 and
     * 1:1 yields [16,9], [1,1], [235,100] in that order.
     */
    public static List<int[]> getScreenRatioListWithWork(@Nullable IWork work) {
        if (work != null) {
            List<int[]> result = new ArrayList<>();
            List<Ratio> ratios = EditableWorkExtKt.retrieveRatios(work);
            if (ratios != null) {
                for (Ratio r : ratios) {
                    result.add(r.toArray());
                }
            }
            if (work.getUrlsForPlay()[0].startsWith(EditorPathUtils.getProjectSolidPicturePath())) {
                result.add(new int[]{235, 100});
            }
            return result;
        }
        return new ArrayList<>();
    }

    @Nullable
    public static ConfigManager.ConstraintResult getConstraintResult(IWork work, int[] screenRatio) {
        if (work != null && screenRatio != null) {
            ConfigManager.ConstraintResult result;
            // Solid-picture works look up the 16:9 list whatever screenRatio is asked for, so the
            // 235:100 ratio appended above is served with 16:9 constraints.
            if (work.getUrlsForPlay()[0].startsWith(EditorPathUtils.getProjectSolidPicturePath())) {
                result = EditableWorkExtKt.retrieveConstraintList(work, new Ratio(16, 9));
            } else {
                result = EditableWorkExtKt.retrieveConstraintList(work, Ratio.Companion.from(screenRatio));
            }
            if (result != null) {
                // Fov types 1 to 4 map to names; any other value leaves defaultName null and the
                // result's default untouched. The name match ignores case and the first hit wins;
                // with no hit the default also stays as it was.
                int defaultMode = work.getFovType();
                String defaultName = null;
                switch (defaultMode) {
                    case 1:
                        defaultName = "Wide";
                        break;
                    case 2:
                        defaultName = "Linear";
                        break;
                    case 3:
                        defaultName = "Super";
                        break;
                    case 4:
                        defaultName = "Narrow";
                        break;
                }
                Constraint defaultItem = null;
                if (defaultName != null) {
                    for (Constraint constraint : result.getList()) {
                        if (constraint.getName().equalsIgnoreCase(defaultName)) {
                            defaultItem = constraint;
                            break;
                        }
                    }
                    if (defaultItem != null) {
                        sLogger.d("read default constraint name from work: " + defaultItem.getName());
                        // The result is rebuilt rather than changed in place, keeping the same
                        // list under the new default.
                        result = new ConfigManager.ConstraintResult(defaultItem, result.getList());
                    }
                }
            }

            if (result != null) {
                // The scale is set on the constraint objects in the returned list, so any caller
                // holding them sees 0.8 on a SuperPlus entry.
                for (Constraint constraint : result.getList()) {
                    if (constraint.getName().equalsIgnoreCase("SuperPlus")) {
                        constraint.setYScale(0.8f);
                    }
                }
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Returns null for a null work, a null ratio, a null or empty name, or no constraint list. An
     * unknown name falls back to the default item, which getConstraintResult may have set from the
     * work's fov type.
     */
    public static Constraint getConstraint(IWork work, int[] screenRatio, String constraintName) {
        Constraint target;
        if (work != null && screenRatio != null && !TextUtils.isEmpty(constraintName)) {
            ConfigManager.ConstraintResult constraintResult = getConstraintResult(work, screenRatio);
            if (constraintResult != null) {
                for (Constraint c : constraintResult.getList()) {
                    if (c.getName().equalsIgnoreCase(constraintName)) {
                        return c;
                    }
                }
                // 如果无法从config中找到对应的视窗模式，则使用默认的
                return constraintResult.getDefaultItem();
            } else {
                target = null;
            }
        } else {
            target = null;
        }
        return target;
    }


    /**
     * One view mode per screen ratio of the work, each with the work's constraint for that ratio.
     */
    public static List<ViewMode> getWorkViewModeList(IWork work) {
        List<ViewMode> list = new ArrayList<>();
        for (int[] ratio : getScreenRatioListWithWork(work)) {
            list.add(new ViewMode(ratio, com.melsatra.insta360.editor.project.data.ProjectDataExtKt.tryGetConstraint(work, ratio)));
        }
        return list;
    }

    /**
     * The extra view mode with this name, or null: saved names that are not extra modes are
     * resolved against a work's constraints by the caller's default.
     */
    @Nullable
    public static ViewMode getViewModeByName(String name) {
        // Matching here is case-sensitive, unlike the equalsIgnoreCase used for constraint names;
        // a null name matches nothing.
        for (ViewMode viewMode : sExtraViewModeListForSolid) {
            if (viewMode.getViewModeName().equals(name)) {
                return viewMode;
            }
        }
        return null;
    }
}
