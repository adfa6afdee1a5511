/*
 * Shows a fixed-width dialog with one tappable row per title, separated by thin lines, and reports
 * the tapped row's index to a listener. Callers set the titles and listener through chained
 * setters before showing it. Titles survive recreation through the saved state, while the listener
 * is kept only in its field.
 */
package com.melsatra.insta360.community.ui.community;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.community.R;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;

public class CommunitySingleSelectDialog extends DialogFragment {

	private String[] mTitles;
	private IOnClickItemListener mOnClickItemListener;

	private static final String KEY_TITLES = "titles";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saving the titles lets onCreateView rebuild the rows after the fragment is recreated.
		outState.putStringArray(KEY_TITLES, mTitles);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.dialog_single_select, container, false);
		// Titles set by setTitles take priority; the saved copy is used only when the field is
		// empty.
		if (mTitles == null && savedInstanceState != null) {
			mTitles = savedInstanceState.getStringArray(KEY_TITLES);
		}
		// setTitles must be called before the dialog first builds its view; on recreation the
		// titles come from the saved state.
		// Each title gets a 48dp row.
		for (int i = 0;i<mTitles.length;i++) {
			final int finalPosition = i;
			String title = mTitles[i];
			TextView textView = new TextView(getContext());
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, FrameworksSystemUtils.dp2px(48));
			layoutParams.gravity = Gravity.CENTER;
			textView.setLayoutParams(layoutParams);
			textView.setText(title);
			textView.setTextColor(getContext().getResources().getColor(android.R.color.black));
			textView.setBackground(getContext().getResources().getDrawable(R.drawable.community_single_selct_item_bg));
			textView.setGravity(Gravity.CENTER);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The dialog dismisses before the listener gets the row index, for example 0
					// for the first title; with no listener a tap only dismisses.
					dismiss();
					if (mOnClickItemListener != null) {
						mOnClickItemListener.onClickItem(finalPosition);
					}
				}
			});
			contentView.addView(textView);
			// A one-pixel grey line goes between rows but not after the last, so n titles give n-1
			// lines.
			if (i != mTitles.length - 1) {
				LinearLayout hLine = new LinearLayout(getContext());
				LinearLayout.LayoutParams hLineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				hLine.setLayoutParams(hLineLayoutParams);
				hLine.setBackgroundColor(getContext().getResources().getColor(R.color.color_grey));
				contentView.addView(hLine);
			}
		}
		// A window feature has to be requested before content is added to the window, so this is
		// done while building the view.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		return contentView;
	}

	@Override
	public void onStart() {
		// Width is set to 280dp before the base onStart shows the dialog.
		getDialog().getWindow().getAttributes().width = FrameworksSystemUtils.dp2px(280);
		super.onStart();
	}

	/**
	 * Returns this so the titles and listener can be set in one chain.
	 */
	public CommunitySingleSelectDialog setTitles(String[] titles) {
		mTitles = titles;
		return this;
	}

	public CommunitySingleSelectDialog setOnClickItemListener(IOnClickItemListener onClickItemListener) {
		mOnClickItemListener = onClickItemListener;
		return this;
	}

	public interface IOnClickItemListener {
		void onClickItem(int position);
	}
}
