/*
 * Builds the fixed template camera animations. Each keyframe table lists fov, z distance, yaw,
 * pitch and a time fraction, and createAnimationState converts these into the units AnimationState
 * holds. Each table is paired with an interpolator table that has one entry per segment, one fewer
 * than its keyframes. getTemplateAnimation picks the pair for a type and wraps it in a new
 * TemplateAnimation. The static arrays and their interpolator objects are shared by every
 * animation built from them.
 */
package com.melsatra.insta360.frameworks.ui.player.template;

import android.view.animation.Interpolator;

import com.melsatra.insta360.frameworks.ui.player.interpolation.LinearInterpolation;
import com.melsatra.insta360.frameworks.ui.player.interpolation.QuarticEaseIn;
import com.melsatra.insta360.frameworks.ui.player.interpolation.QuarticEaseInOut;
import com.melsatra.insta360.frameworks.ui.player.interpolation.QuarticEaseOut;

/**
 * 模板动效类
 */
public class TemplateAnimationUtil {

    /**
     * Six keyframes, ending at 0.996, so after truncation the animation lasts 9760 ms rather than
     * the full 9800.
     */
    private static AnimationState[] ANIMATIONSTATES_ASTEROID_TO_AROUND = {
            // fov, zDistance 为第三方坐标系相机距离原点距离，值小表示小行星，值大表示环绕
            createAnimationState(137, 1000, -90, -90, 0),
            createAnimationState(137, 1000, 90, -90, 0.229),  // 开始急速环绕
            createAnimationState(75, 603, 90, 0, 0.5),  // 一圈后减速，至同环绕球的距离
            createAnimationState(75, 603, 270, 0, 0.719),
            createAnimationState(75, 603, 450, 0, 0.919),
            createAnimationState(75, 603, 450, 0, 0.996)
    };

    /**
     * Yaw 90 to 450 converts to 0 to -360, a full turn over the first 70% of the timeline; the
     * remaining segment raises pitch to -90 and fov to 120.
     */
    private static AnimationState[] ANIMATIONSTATES_AROUND_TO_ASTERIOD = {
            createAnimationState(75, 603, 90, 0, 0),
            createAnimationState(75, 603, 450, 0, 0.7),
            createAnimationState(120, 1000, 450, -90, 0.996),
    };

    /**
     * Distance stays at 603 until the last segment, where it grows to 1800, which is 1.8 after
     * scaling.
     */
    private static AnimationState[] ANIMATIONSTATES_AROUND_TO_MAGICBALL = {
            createAnimationState(75, 603, 90, 0, 0),
            createAnimationState(75, 603, 90, 0, 0.05),
            createAnimationState(75, 603, 450, 0, 0.71),
            createAnimationState(75, 1800, 90, 0, 0.81),
    };


    /**
     * Yaw steps by 45 degrees every tenth of the timeline. Fov drops to 60 on the first segment
     * and returns to 75 on the last, which ends at 0.95 of 9800 ms.
     */
    private static AnimationState[] ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH = {
            createAnimationState(75, 603, 90, 0, 0),
            createAnimationState(60, 603, 90, 0, 0.1),//2角度朝向摄影师
            createAnimationState(60, 603, 45, 0, 0.2),
            createAnimationState(60, 603, 0, 0, 0.3),
            createAnimationState(60, 603, -45, 0, 0.4),
            createAnimationState(60, 603, -90, 0, 0.5),
            createAnimationState(60, 603, -135, 0, 0.6),
            createAnimationState(60, 603, -180, 0, 0.7),
            createAnimationState(60, 603, -225, 0, 0.8),
            createAnimationState(75, 603, -270, 0, 0.95),
    };

    /**
     * Yaw values past 360 are kept so the blend turns the camera rather than wrapping: 448.63
     * converts to -358.63 and 808.63 to -718.63, one full turn overall.
     */
    private static AnimationState[] ANIMATIONSTATES_GROUP_PHOTO = {
            createAnimationState(95, 1140, 448.63, -17.32, 0),
            createAnimationState(154, 970, 594.77, -90, 0.65),
            createAnimationState(95, 1140, 808.63, -17.32, 1),
    };

    /**
     * The 0.7f entry is a float literal. Widened to double it is just under 0.7, so the cast gives
     * 6859 ms.
     */
    private static AnimationState[] ANIMATIONSTATES_FOOD = {
            createAnimationState(103, 1123, 73.58, -90, 0),
            createAnimationState(140.84, 1000, -30.7, -81.4, 0.35),
            createAnimationState(140.84, 1000, -166.32, -35.07, 0.7f),
            createAnimationState(103, 1123, -286.43, -90, 1),
    };

    /**
     * The first and last keyframes differ only in yaw, by exactly 360 degrees, so the path ends
     * facing where it began.
     */
    private static AnimationState[] ANIMATIONSTATES_SKY = {
            createAnimationState(58, 1350, -7.61, 4.16, 0),
            createAnimationState(149, 940, 184.46, 87.86, 0.677),
            createAnimationState(58, 1350, 352.39, 4.16, 1),
    };

    /**
     * Ends at time 1, giving a 9800 ms animation.
     */
    private static AnimationState[] ANIMATIONSTATES_FACE_TO_FACE = {
            createAnimationState(75, 603.33, 90, 0, 0),
            createAnimationState(75, 603.33, 90, 0, 0.1),//突出主体查看cup
            createAnimationState(75, 603.33, 270, 0, 0.35),
            createAnimationState(137, 1000, 450, -90, 0.64),//开始俯视查看桌面
            createAnimationState(75, 603.33, 450, 0, 1),
    };

    /**
     * Each interpolator array has one entry per segment, which is its keyframe table's length
     * minus one: five here for six keyframes.
     */
    private static Interpolator[] INTERPOLATORS_ASTEROID_TO_AROUND = {
            new QuarticEaseInOut(), new QuarticEaseInOut(),
            new QuarticEaseInOut(), new QuarticEaseInOut(),
            new LinearInterpolation(),
    };

    private static Interpolator[] INTERPOLATORS_AROUND_TO_ASTERIOD = {
            new LinearInterpolation(), new QuarticEaseInOut(),
    };

    private static Interpolator[] INTERPOLATORS_AROUND_TO_MAGICBALL = {
            new LinearInterpolation(), new LinearInterpolation(),
            new QuarticEaseInOut(),
    };

    private static Interpolator[] INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH = {
            new QuarticEaseInOut(), new QuarticEaseInOut(),
            new QuarticEaseInOut(), new QuarticEaseInOut(),
            new QuarticEaseInOut(), new QuarticEaseInOut(),
            new QuarticEaseInOut(), new QuarticEaseInOut(),
            new QuarticEaseInOut(),
    };

    private static Interpolator[] INTERPOLATORS_GROUP_PHOTO = {
            new QuarticEaseOut(), new QuarticEaseInOut(),
    };


    private static Interpolator[] INTERPOLATORS_FOOD = {
            new QuarticEaseOut(), new QuarticEaseIn(), new LinearInterpolation()
    };

    private static Interpolator[] INTERPOLATORS_SKY = {
            new QuarticEaseOut(), new QuarticEaseInOut(),
    };

    private static Interpolator[] INTERPOLATORS_FACE_TO_FACE = {
            new QuarticEaseInOut(), new QuarticEaseInOut(),
            new QuarticEaseInOut(), new LinearInterpolation(),
    };

    public enum TemplateAnimationType {
        GROUP_PHOTO,
        SKY,
        FOOD,
        FACE_TO_FACE,

        ASTEROID_TO_AROUND,
        AROUND_TO_ASTERIOD,
        AROUND_TO_MAGICBALL,
        MULTI_PERSON_PHOTOGRAPH,
    }

    /**
     * Every enum value has a case, so any non-null type yields an animation. A null type makes the
     * switch throw NullPointerException.
     */
    public static TemplateAnimation getTemplateAnimation(TemplateAnimationType type) {
        TemplateAnimation templateAnimation = null;
        switch (type) {
            case ASTEROID_TO_AROUND:
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_ASTEROID_TO_AROUND, INTERPOLATORS_ASTEROID_TO_AROUND);
                break;
            case AROUND_TO_ASTERIOD:
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_AROUND_TO_ASTERIOD, INTERPOLATORS_AROUND_TO_ASTERIOD);
                break;
            case AROUND_TO_MAGICBALL:
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_AROUND_TO_MAGICBALL, INTERPOLATORS_AROUND_TO_MAGICBALL);
                break;
            case MULTI_PERSON_PHOTOGRAPH:
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_MULTI_PERSON_PHOTOGRAPH, INTERPOLATORS_MULTI_PERSON_PHOTOGRAPH);
                break;
            case GROUP_PHOTO:
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_GROUP_PHOTO, INTERPOLATORS_GROUP_PHOTO);
                break;
            case FOOD:
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_FOOD, INTERPOLATORS_FOOD);
                break;
            case SKY:
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_SKY, INTERPOLATORS_SKY);
                break;
            case FACE_TO_FACE:
                templateAnimation = new TemplateAnimation(ANIMATIONSTATES_FACE_TO_FACE, INTERPOLATORS_FACE_TO_FACE);
                break;
        }
        return templateAnimation;
    }

    /**
     * Converts the table values. Distance 0.8*z/800 equals z/1000, so 603 becomes about 0.603. Yaw
     * -(yaw-90) turns 90 into 0 and -90 into 180. The time fraction is scaled to 9800 ms and
     * truncated, so 0.229 becomes 2244 ms.
     */
    private static AnimationState createAnimationState(double fov, double zDistance, double yawAngle, double pitchDegree, double time) {
        return new AnimationState(fov, 0.8 * zDistance / 800, -(yawAngle - 90), pitchDegree, (long) (9800 * time));
    }

}
