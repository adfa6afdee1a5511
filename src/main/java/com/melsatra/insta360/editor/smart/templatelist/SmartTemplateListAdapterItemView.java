/*
 * Shows one smart-template list item by inflating its layout into this RelativeLayout and filling
 * it from an ITemplateAdapterItemData. It fills in the name, a formatted material count, a cover
 * image and an animated webp preview, and loads both images with Glide. Every constructor chains
 * into createView, which looks up the four child views once. After that, display can be called any
 * number of times to rebind the same view to new data.
 */
package com.melsatra.insta360.editor.smart.templatelist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsatra.insta360.editor.R;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.PrefixLog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class SmartTemplateListAdapterItemView extends RelativeLayout {

    private static final PrefixLog sLogger = new PrefixLog(true, PrefixLog.PrefixEnum.SMART_PROJECT, "AdapterItemView");

    /**
     * These four views are set once in createView; display only null-checks the cover view before
     * using all of them.
     */
    private ImageView mImageCoverView;
    private ImageView mImageWebpView;
    private TextView mNameTv;
    private TextView mMaterialCountTv;


    public SmartTemplateListAdapterItemView(Context context) {
        this(context, null);
    }

    public SmartTemplateListAdapterItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * createView runs after super on every construction path, because the two shorter constructors
     * delegate here.
     */
    public SmartTemplateListAdapterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public void display(ITemplateAdapterItemData param) {
        // When param or the cover view is null, the method only logs an error and rebinds nothing,
        // so the item keeps whatever it showed last.
        if (param == null || mImageCoverView == null) {
            sLogger.e("param is null");
            return;
        }
        mNameTv.setText(param.getName());
        // The count is passed as a one-element argument array to the item-count string resource.
        mMaterialCountTv.setText(FrameworksStringUtils.getInstance().getString(R.string.editor_smart_template_list_item_count, new Object[]{param.getTemplateMaterialCount()}));
        Glide.with(mImageCoverView.getContext())
                .load(param.getImageCoverUrl())
                .into(mImageCoverView);
        // The transparent placeholder and error colour keep this image view transparent while the
        // webp is loading and when loading fails.
        Glide.with(mImageWebpView.getContext())
                .load(param.getVideoWebp())
                .apply(RequestOptions
                        .placeholderOf(R.color.transparent)
                        .error(R.color.transparent)
                )
                .into(mImageWebpView);
    }

    private void createView() {
        // Because this is passed as the root, the inflated views are attached as children of this
        // layout, and the returned view is this layout itself.
        View mRootView = LayoutInflater.from(getContext()).inflate(R.layout.editor_smart_template_list_adapter_item, this);
        mImageCoverView = mRootView.findViewById(R.id.template_item_content_thumb_iv);
        mImageWebpView = mRootView.findViewById(R.id.template_item_content_webp_iv);
        mNameTv = mRootView.findViewById(R.id.template_item_content_name_tv);
        mMaterialCountTv = mRootView.findViewById(R.id.template_item_content_material_count_tv);
    }

}
