/*
 * Shows a one-choice list of the app's supported languages and switches the app language when a
 * different one is tapped. launch stores TYPE_LANGUAGE under the "setting_selection_type" extra.
 * onCreateByFrameworks reads that extra in initView, then builds the list in initRecyclerView,
 * whose getItemList branches on the type and retitles the header. Picking another language saves
 * it through LanguageManager, closes every activity tracked by FrameworksApplication and reopens
 * MainActivity on its settings tab, so screens are rebuilt in the new language.
 */
package com.melsatra.insta360go.setting.language;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.MainActivity;
import com.melsatra.insta360go.setting.SettingAdapter;
import com.melsatra.insta360go.setting.item.SelectionSettingItem;
import com.melsatra.insta360go.setting.item.SettingItem;

import java.util.ArrayList;
import java.util.List;

public class SettingSelectionActivity extends FrameworksActivity {

    private RecyclerView mRecyclerView;
    private SettingAdapter mAdapter;
    private HeaderBar mHeaderBar;

    /**
     * Read from the intent in initView, and getItemList switches on it, so it must be set before
     * initRecyclerView runs.
     */
    private OperateType mListType;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SettingSelectionActivity.class);
        // This key must match the one read back in initView; the enum is Serializable, so it
        // travels as a serializable extra.
        intent.putExtra("setting_selection_type", OperateType.TYPE_LANGUAGE);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);
        setContentView(R.layout.activity_setting_selection);

        // Order matters: initView sets mListType and mHeaderBar, and getItemList uses both during
        // initRecyclerView.
        initView();
        initRecyclerView();
    }

    private void initView() {
        mHeaderBar = findViewById(R.id.setting_selection_headerBar);
        mRecyclerView = findViewById(R.id.setting_selection_recyclerView);

        // Default title; getItemList replaces it with the language title for TYPE_LANGUAGE.
        mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting));

        // get list type
        mListType = (OperateType) getIntent().getSerializableExtra("setting_selection_type");

    }

    private void initRecyclerView(){
        mAdapter = new SettingAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        List<SettingItem> list = getItemList();
        mAdapter.setDataList(list);
        mRecyclerView.setAdapter(mAdapter);
    }

    private List<SettingItem> getItemList() {
        switch (mListType) {
            case TYPE_LANGUAGE:
                mHeaderBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.language));
                return getLanguageItemList();
        }
        // Reached only for a type with no case, in which case the adapter gets null instead of a
        // list.
        return null;
    }

    private List<SettingItem> getLanguageItemList() {
        List<SettingItem> languageItemList = new ArrayList<>();
        // 点击切换语言
        for (Language language : LanguageManager.getInstance().getSupportedLanguages()) {
            SelectionSettingItem item = new SelectionSettingItem();
            item.setPrimaryText(language.getLanguageText());

            if (language.equals(LanguageManager.getInstance().getCurrentLanguage())) {
                item.setChecked(true);
            } else {
                item.setChecked(false);
            }

            // The lambda captures this iteration's language, so each row switches to its own
            // language; the position argument is not used.
            item.setOnItemClickListener(position -> {
                changeLanguageIfNeed(language);
            });

            languageItemList.add(item);
        }
        return languageItemList;
    }

    /**
     * The check against the current language makes a tap on the already checked row do nothing, so
     * no activities are closed or reopened.
     */
    private void changeLanguageIfNeed(Language language) {
        if (LanguageManager.getInstance().getCurrentLanguage().equals(language)) {
            return;
        }

        // change language
        LanguageManager.getInstance().setCurrentLanguage(language);

        // destroy all activity
        FrameworksApplication.getInstance().destroyAllActivities();

        // back to setting fragment page
        MainActivity.launch(SettingSelectionActivity.this, MainActivity.TabType.SETTING, null, null);
    }

    public enum OperateType {
        TYPE_LANGUAGE
    }

}
