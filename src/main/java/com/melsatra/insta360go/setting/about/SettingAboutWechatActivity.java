/*
 * Shows the official WeChat QR code page and lets the user save the bundled QR image to the device
 * gallery. A tap on the save button decodes the drawable and inserts it through MediaStore. On
 * success it requests a media scan and shows a success toast; a failed insert returns without any
 * message.
 */
package com.melsatra.insta360go.setting.about;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.view.HeaderBar;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360go.R;

/**
 * 官方微信公众号
 */
public class SettingAboutWechatActivity extends FrameworksActivity {

    public static void launch(FrameworksActivity activity) {
        Intent intent = new Intent();
        intent.setClass(activity, SettingAboutWechatActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreateByFrameworks(Bundle savedInstanceState) {
        super.onCreateByFrameworks(savedInstanceState);

        setContentView(R.layout.activity_setting_about_wechat);
        TextView saveButton = findViewById(R.id.setting_about_contact_wechat_saveButton);
        saveButton.setText(FrameworksStringUtils.getInstance().getString(R.string.setting_about_wechat_save_qr));
        HeaderBar headerBar = findViewById(R.id.setting_about_contact_wechat_headerBar);
        headerBar.setTitle(FrameworksStringUtils.getInstance().getString(R.string.setting_about_wechat_header_title));
        findViewById(R.id.setting_about_contact_wechat_saveButton).setOnClickListener(v -> {
            // The bitmap is decoded again on each tap from the bundled drawable.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_setting_about_contact_wechat_qr_code);
            // insertImage returns the new image's content location as a string, or null if the
            // insert failed.
            String savedUrl = MediaStore.Images.Media.insertImage(getContentResolver(), bmp, "camerabrand_official_weixin", "qr_code");
            if (savedUrl == null) {
                return;
            }
            // This asks the media scanner to scan the external storage root so that galleries pick
            // up the new image.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://" + Environment.getExternalStorageDirectory())));
            // The success toast is shown only when insertImage returned a location for the saved
            // image.
            showToast(
                    new InstaToast()
                            .setInfoText(FrameworksStringUtils.getInstance().getString(R.string.setting_about_wechat_save_success))
                            .setType(InstaToast.Type.Success)
            );
        });
    }
}
