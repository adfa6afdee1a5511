/*
 * A fixed menu of share template animations. Each constant pairs a framework animation type with a
 * title string resource and an icon drawable. Callers get the localized title and the built
 * TemplateAnimation from the constant. Declaration order sets ordinal() and the order of values(),
 * which is the order the constants are listed in.
 */
package com.melsatra.insta360.share.model.single;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.player.template.TemplateAnimation;
import com.melsatra.insta360.frameworks.ui.player.template.TemplateAnimationUtil;
import com.melsatra.insta360.share.R;

public enum TemplateAnimationItem {

    asteroid_to_around(TemplateAnimationUtil.TemplateAnimationType.ASTEROID_TO_AROUND,
            R.string.template_animation_asteroid_to_around, R.drawable.share_ic_motion06, 0, 0, 0),

    around_to_asteriod(TemplateAnimationUtil.TemplateAnimationType.AROUND_TO_ASTERIOD,
            R.string.template_animation_around_to_asteriod, R.drawable.share_ic_motion10, 0, 0, 0),

    around_to_magicball(TemplateAnimationUtil.TemplateAnimationType.AROUND_TO_MAGICBALL,
            R.string.template_animation_around_to_magicball, R.drawable.share_ic_motion12, 0, 0, 0),

    multi_person_photograph(TemplateAnimationUtil.TemplateAnimationType.MULTI_PERSON_PHOTOGRAPH,
            R.string.template_animation_multi_person_photograph, R.drawable.vision_ic_around2, 0, 0, 0),

    group_photo(TemplateAnimationUtil.TemplateAnimationType.GROUP_PHOTO,
            R.string.template_animation_group_photo, R.drawable.share_ic_motion03, 0, 0, 0),

    sky(TemplateAnimationUtil.TemplateAnimationType.SKY,
            R.string.template_animation_sky, R.drawable.share_ic_motion02, 0, 0, 0),

    food(TemplateAnimationUtil.TemplateAnimationType.FOOD,
            R.string.template_animation_food, R.drawable.share_ic_motion04, 0, 0, 0),

    face_to_face(TemplateAnimationUtil.TemplateAnimationType.FACE_TO_FACE,
            R.string.template_face_to_face, R.drawable.share_ic_motion13, 0, 0, 0);

    private TemplateAnimationUtil.TemplateAnimationType mTemplateAnimationType;
    private int mTitle;
    private int mIcon;
    private int mLeftIcon;
    private int mMiddleIcon;
    private int mRightIcon;

    /**
     * Every constant passes 0 for the left, middle and right icons, so those three getters return
     * 0 for all current constants.
     */
    TemplateAnimationItem(TemplateAnimationUtil.TemplateAnimationType templateAnimationType, int title, int icon,
                          int leftIcon, int middleIcon, int rightIcon) {
        mTitle = title;
        mIcon = icon;
        mLeftIcon = leftIcon;
        mMiddleIcon = middleIcon;
        mRightIcon = rightIcon;
        mTemplateAnimationType = templateAnimationType;
    }

    public int getIcon() {
        return mIcon;
    }

    public int getLeftIcon() {
        return mLeftIcon;
    }

    public int getMiddleIcon() {
        return mMiddleIcon;
    }

    public int getRightIcon() {
        return mRightIcon;
    }

    /**
     * Looks up the string resource on each call instead of storing the text in the constant.
     */
    public String getTitle() {
        return FrameworksStringUtils.getInstance().getString(mTitle);
    }

    public TemplateAnimation getTemplateAnimation() {
        // Delegates to TemplateAnimationUtil on each call with the stored type, so the returned
        // object comes from that utility, not from this enum.
        return TemplateAnimationUtil.getTemplateAnimation(mTemplateAnimationType);
    }

}
