/*
 * Helpers for small view animations: a looping dot suffix on a TextView, a spring slide-up for
 * dialog views and a fixed slide-down for them. startDotAnimation returns its animator, which the
 * caller keeps and later passes to stopDotAnimation. The dialog helpers start their animations and
 * report completion only through the listener passed in.
 */
package com.melsatra.insta360.frameworks.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

import com.melsatra.insta360.frameworks.log.Logger;

public class AnimationUtils {

    private static Logger sLogger = Logger.getLogger(AnimationUtils.class);

    public static ValueAnimator startDotAnimation(final String text, final TextView textView) {
        sLogger.d("startDotAnimation");
        final String[] scoreText = {".", "..", "..."};
        ValueAnimator logominchakeDotAnimator = new ValueAnimator();
        // ofInt is static, so its result replaces the animator built above; it yields integers 0
        // to 3 over 3000 ms, repeated forever.
        logominchakeDotAnimator = logominchakeDotAnimator.ofInt(0, 3).setDuration(3000);
        logominchakeDotAnimator.setRepeatCount(ValueAnimator.INFINITE);
        logominchakeDotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation.isRunning()) {
                    int num = (int) animation.getAnimatedValue();
                    // The modulo maps values onto the three suffixes: 1 gives "..", 2 gives "...",
                    // and 3, reached at the end of each cycle, wraps back to ".".
                    String str = text + scoreText[num % scoreText.length];
                    textView.setText(str);
                }
            }
        });
        logominchakeDotAnimator.start();
        return logominchakeDotAnimator;
    }

    public static void stopDotAnimation(final ValueAnimator dotAnimator) {
        if (dotAnimator != null) {
            sLogger.d("stopDotAnimation");
            // Listeners are removed before cancelling so that no further update rewrites the text
            // after stopping.
            dotAnimator.removeAllUpdateListeners();
            dotAnimator.cancel();
        }
    }

    public static void slideUpDialog(View dialogView, @Nullable DynamicAnimation.OnAnimationEndListener listener) {
        // The spring rests at translation 0, the view's laid-out position; a damping ratio below 1
        // lets it overshoot slightly before settling.
        SpringForce springForce = new SpringForce(0)
                .setDampingRatio(0.64f)
                .setStiffness(800f);

        SpringAnimation springAnimation = new SpringAnimation(dialogView, SpringAnimation.TRANSLATION_Y)
                .setSpring(springForce);

        springAnimation.cancel();
        // Starts 700 pixels below its resting spot, so the dialog springs upward into place.
        springAnimation.setStartValue(700);

        if (listener != null) {
            springAnimation.addEndListener(listener);
        }

        springAnimation.start();
    }

    public static void slideDownDialog(View dialogView, Animation.AnimationListener listener) {
        // Moves the view from no offset down by one full view height.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        animation.setDuration(200);
        animation.setFillEnabled(true);
        // Keeps the view drawn at the end position after the 200 ms run instead of jumping back.
        animation.setFillAfter(true);
        animation.setAnimationListener(listener);
        dialogView.startAnimation(animation);
    }
}
