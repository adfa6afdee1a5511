/*
 * Shows one avatar image as a full-screen square the width of the screen, and closes when the
 * content is tapped. The caller sets the URL with setAvatarUrl before showing the dialog. The URL
 * is saved in the instance state so a recreated dialog can load it again. A null or empty URL
 * shows a default image instead.
 */
package com.melsatra.insta360.community.ui.user;

import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;

public class UserAvatarDialog extends DialogFragment{

    private ImageView mIvAvatar;

    private String mAvatarUrl;

    private static final String KEY_AVATAR_URL = "avatar_url";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_user_avatar, container, false);
        mIvAvatar = (ImageView) view.findViewById(R.id.dialog_iv_user_avatar);
        // Index 0 of the screen size is the width, which here sets both sides of the image.
        int size = FrameworksSystemUtils.getScreenSize(getActivity())[0];
        mIvAvatar.setLayoutParams(new LinearLayout.LayoutParams(size, size));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        // The title feature is requested here, before the dialog's content is set. A transparent
        // background with no dim leaves only the image visible.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0);
        // Touches outside do not cancel the dialog, so tapping the root view is the way to close
        // it.
        getDialog().setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void onStart() {
        // The window is sized to the full screen before super.onStart shows the dialog.
        int[] screenSize = FrameworksSystemUtils.getScreenSize(getActivity());
        int width = screenSize[0];
        int height = screenSize[1];
        getDialog().getWindow().getAttributes().width = width;
        getDialog().getWindow().getAttributes().height = height;
        getDialog().getWindow().setGravity(Gravity.CENTER);
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A URL set on the field takes precedence. The saved value is used only after recreation,
        // when the field starts out null.
        if (mAvatarUrl == null && savedInstanceState != null) {
            mAvatarUrl = savedInstanceState.getString(KEY_AVATAR_URL);
        }
        if (TextUtils.isEmpty(mAvatarUrl)) {
            mIvAvatar.setImageResource(R.mipmap.avatar_default_full);
        } else {
            Glide.with(getActivity()).load(mAvatarUrl).into(mIvAvatar);
        }
    }

    public void setAvatarUrl(String url) {
        mAvatarUrl = url;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_AVATAR_URL, mAvatarUrl);
    }
}
