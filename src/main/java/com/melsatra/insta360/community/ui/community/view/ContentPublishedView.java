/*
 * Shows one Post as a circle-cropped cover, a title picked by the app's current language, a
 * formatted timestamp and a type badge, and opens the post's share URL when tapped. The layout is
 * inflated into this view once at construction, and setPost rebinds every part, so one instance
 * can be reused for different posts.
 */
package com.melsatra.insta360.community.ui.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melsatra.insta360.community.Community;
import com.melsatra.insta360.community.R;
import com.melsatra.insta360.community.model.struct.Post;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class ContentPublishedView extends RelativeLayout{

	private static final Logger sLogger = Logger.getLogger(ContentPublishedView.class);

	private Context mContext;

	ImageView mIvPreview;

	TextView mTvType;

	TextView mTvTime;

	TextView mTvTitle;

	public ContentPublishedView(Context context) {
		super(context);
		initView(context);
	}

	public ContentPublishedView(Context context, @Nullable AttributeSet attrs) {
		// Passes 0 as defStyleAttr, so no default style attribute is applied.
		super(context, attrs, 0);
		initView(context);
	}

	public ContentPublishedView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	private void initView(Context context) {
		mContext = context;
		// Attaching to this view makes the inflated layout a child of this RelativeLayout, so the
		// findViewById calls below search that layout.
		LayoutInflater.from(mContext).inflate(R.layout.recyclerview_item_community_content_published, this);
		mIvPreview = findViewById(R.id.content_published_preview_view);
		mTvType = findViewById(R.id.content_published_type);
		mTvTime = findViewById(R.id.content_published_time);
		mTvTitle = findViewById(R.id.content_published_title);
	}

	public void setPost(Post post) {
		// The placeholder shows while the cover loads, and CircleCrop crops the loaded image to a
		// circle.
		Glide.with(mContext).load(post.getCover()).apply(new RequestOptions().placeholder(R.drawable.airlogo_white_en)).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(mIvPreview);
		// Only simplified Chinese uses getTitle. Every other language falls back to getTitle_en.
		if (LanguageManager.getInstance().getCurrentLanguage().equals(Language.SIMPLIFIED_CHINESE)) {
			mTvTitle.setText(post.getTitle());
		} else {
			mTvTitle.setText(post.getTitle_en());
		}
		mTvTime.setText(FrameworksSystemUtils.getDefaultTimeFormat(post.getTimestamp()));

		// Every branch sets visibility, and the visible branches also reset background and text,
		// so a reused view keeps no badge from an earlier post. Type 2 shows only the ic_video
		// icon on a transparent background. Type 5 shows the photo count beside an icon on a grey
		// background. Any other type hides the badge.
		switch (post.getType()) {
			case 2:
				mTvType.setVisibility(VISIBLE);
				mTvType.setBackgroundResource(R.color.transparent);
				mTvType.setText("");
				Drawable videoDrawable = mContext.getResources().getDrawable(R.drawable.ic_video);
				// setCompoundDrawables draws with the drawable's own bounds, so they are set to
				// its minimum size first. Without them, the icon would be drawn at zero size.
				videoDrawable.setBounds(0,0,videoDrawable.getMinimumWidth(),videoDrawable.getMinimumHeight());
				mTvType.setCompoundDrawables(videoDrawable,null,null,null);
				break;
			case 5:
				mTvType.setVisibility(VISIBLE);
				mTvType.setBackgroundResource(R.drawable.rectangle_grey);
				mTvType.setText(String.valueOf(post.getPhotoCount()));
				Drawable imageDrawable = mContext.getResources().getDrawable(R.drawable.activity_ic_typetogether);
				imageDrawable.setBounds(0,0,imageDrawable.getMinimumWidth(),imageDrawable.getMinimumHeight());
				mTvType.setCompoundDrawables(imageDrawable,null,null,null);
				break;
			default:
				mTvType.setVisibility(GONE);
				break;
		}

		// Each call replaces the click listener, so a tap opens the most recently bound post. The
		// cast requires the view's context to be a FrameworksActivity; otherwise the tap throws
		// ClassCastException.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Community.getInstance().getCommunityDependency().openWebLink((FrameworksActivity) mContext, post.getTitle(), post.getShareUrl());
			}
		});
	}
}
