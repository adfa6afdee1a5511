/*
 * Shows the app-upgrade dialog as the view half of a presenter pair. The fragment creates an
 * AppUpgradePresenter in onCreateView, starts it, and destroys it together with the view. The
 * presenter then moves the dialog through its states via init, downloadApp, downloadProgress,
 * downloadSuccess or downloadFail, storageFew and upgradeApp, while button taps and the back key
 * come back to it as onSure and onCancel. Installing may first need the install-unknown-apps
 * permission, which is requested at runtime and, if refused, sought through the system settings
 * screen.
 */
package com.melsatra.insta360go.app.upgrade;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.app.GoApplication;

import java.io.File;

public class AppUpgradeDialog extends DialogFragment implements AppUpgradeContract.View {

    private static final Logger sLogger = Logger.getLogger(AppUpgradeDialog.class);

    /**
     * Request codes that let onRequestPermissionsResult and onActivityResult tell which request a
     * callback answers.
     */
    private static final int INSTALL_PACKAGES_REQUEST_CODE = 111;
    private static final int GET_UNKNOWN_APP_SOURCES = 112;

    private AppUpgradeContract.Presenter mPresenter;
    private LinearLayout mDialogContent;
    private CheckBox mNotPromptCb;
    private ImageView mImage;
    private TextView mMessageTextView;
    private TextView mTitleTextView;
    private Button mCancel;
    private View mLine;
    private ProgressBar mProgressbarUpdate;
    private Button mConfirm;
    /**
     * Path of the downloaded package, kept so the install can run after the permission or settings
     * round trip.
     */
    private String mPath;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Neither an outside tap nor the back key closes the dialog on its own; back is routed to
        // the presenter below.
        Dialog dialog = new Dialog(getActivity(), R.style.air_confirm_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both key-down and key-up so the default cancel never runs.
                // onCancel fires only on ACTION_UP, so one press is reported once, and other keys
                // keep their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        mPresenter.onCancel();
                    }
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mDialogContent = (LinearLayout) inflater.inflate(R.layout.dialog_app_upgrade, container, false);

        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_titleTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_messageTextView)).setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_net_promp));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_not_prompt_cb)).setText(FrameworksStringUtils.getInstance().getString(R.string.not_prompt));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_sure_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.download_install));
        ((TextView) mDialogContent.findViewById(R.id.app_upgrade_cancel_btn_update)).setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));

        mImage = (ImageView) mDialogContent.findViewById(R.id.app_upgrade_image);
        mTitleTextView = (TextView) mDialogContent.findViewById(R.id.app_upgrade_titleTextView);
        mLine = mDialogContent.findViewById(R.id.app_upgrade_line);
        mProgressbarUpdate = (ProgressBar) mDialogContent.findViewById(R.id.app_upgrade_progressbar_update);
        mMessageTextView = (TextView) mDialogContent.findViewById(R.id.app_upgrade_messageTextView);
        mNotPromptCb = (CheckBox) mDialogContent.findViewById(R.id.app_upgrade_not_prompt_cb);
        mConfirm = (Button) mDialogContent.findViewById(R.id.app_upgrade_sure_btn_update);
        mCancel = (Button) mDialogContent.findViewById(R.id.app_upgrade_cancel_btn_update);

        // mPresenter is assigned only in setPresenter, so start() relies on this constructor
        // having called it. Start also comes after the view lookups because the presenter's
        // callbacks write to those fields.
        new AppUpgradePresenter(this);
        mPresenter.start();

        return mDialogContent;
    }

    @Override
    public void onDestroyView() {
        // Destroy runs before super.onDestroyView, while the view fields still point at live
        // views.
        mPresenter.destroy();
        super.onDestroyView();
    }

    @Override
    public void setPresenter(AppUpgradeContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void init(boolean isForce, boolean isAutoDownload, String upgradeVersion, String message, long bytes) {
        // A forced upgrade gets a fixed title and message, Cancel relabelled as quit, and no
        // don't-prompt box. An optional one shows the version, the given message and the box.
        if (isForce) {
            mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_title));
            mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_upgrade_message));
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.quit_app));
            mNotPromptCb.setVisibility(View.GONE);
        } else {
            mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.find_app_version, "v" + upgradeVersion));
            mMessageTextView.setText(message);
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
            mNotPromptCb.setVisibility(View.VISIBLE);
        }
        mImage.setImageResource(R.drawable.dialog_ic_problem_old);

        // The size on the button is rounded to two decimals: for example, 12.3456 becomes
        // Math.round(1234.56) = 1235, which is then 12.35.
        float mb = FrameworksSystemUtils.convertStorageUnit(bytes, FrameworksSystemUtils.StorageUnit.MB);
        mb = (Math.round(mb*100))/100f;
        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.at_noce_down, mb));
        //立即下载
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onSure();
            }
        });
        // Both listeners stay attached through every later state, so any confirm tap, whether
        // labelled download, retry or install, goes to onSure, and any cancel tap goes to
        // onCancel. This means init must run before the other state methods.
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onCancel();
            }
        });
    }

    @Override
    public void downloadApp(boolean isForce) {
        // Starts the progress state at 0. Confirm is made INVISIBLE rather than GONE so it keeps
        // its space in the layout, while the line and message are removed.
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.down_value, 0));
        //隐藏confirm
        mConfirm.setVisibility(View.INVISIBLE);
        if (isForce) {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel_quit));
        } else {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        }
        mLine.setVisibility(View.GONE);
        mMessageTextView.setVisibility(View.GONE);
        mProgressbarUpdate.setVisibility(View.VISIBLE);
    }

    @Override
    public void downloadProgress(int progress) {
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.down_value, progress));
        mProgressbarUpdate.setProgress(progress);
    }

    @Override
    public void downloadSuccess(boolean isForce) {
        // Replaces the bar with the success icon and turns confirm into the install button; the
        // message stays hidden, as downloadApp left it.
        mProgressbarUpdate.setVisibility(View.GONE);
        mImage.setImageResource(R.drawable.dialog_ic_success_old);
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.download_completed));
        mLine.setVisibility(View.GONE);
        mConfirm.setVisibility(View.VISIBLE);
        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.installation));
        if (isForce) {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.quit_app));
        } else {
            mCancel.setText(FrameworksStringUtils.getInstance().getString(R.string.cancel));
        }
    }

    @Override
    public void downloadFail() {
        // Brings back the message that downloadApp hid and relabels confirm as retry; cancel keeps
        // the label downloadApp gave it.
        mProgressbarUpdate.setVisibility(View.GONE);
        mImage.setImageResource(R.drawable.dialog_ic_problem_old);
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.download_fail));
        mMessageTextView.setVisibility(View.VISIBLE);
        mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_down_fail));
        mConfirm.setVisibility(View.VISIBLE);
        mConfirm.setText(FrameworksStringUtils.getInstance().getString(R.string.retry));
    }

    @Override
    public void upgradeApp(String path) {
        // The path is stored first because the install may resume later from
        // onRequestPermissionsResult or onActivityResult, both of which reach installApk.
        mPath = path;
        checkIsAndroidO();
    }

    @Override
    public void storageFew() {
        mTitleTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.phone_storage_few));
        mMessageTextView.setText(FrameworksStringUtils.getInstance().getString(R.string.app_clear_phone));
    }

    @Override
    public boolean isNotPromptCheckboxChecked() {
        // 勾选框不可见时视为未勾选
        return mNotPromptCb.getVisibility() == View.VISIBLE ? mNotPromptCb.isChecked() : false;
    }

    /**
     * From Android O onward, installing a package needs the install-unknown-apps grant. The
     * install goes ahead only when canRequestPackageInstalls is true; otherwise a permission
     * request is sent, and its answer arrives in onRequestPermissionsResult.
     */
    private void checkIsAndroidO() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (FrameworksApplication.getInstance().getPackageManager().canRequestPackageInstalls()) {
                installApk();
            } else {
                requestPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_PACKAGES_REQUEST_CODE);
            }
        } else {
            installApk();
        }
    }


    private void installApk() {
        // A null or empty path, as before upgradeApp runs, ends the call without installing or
        // telling the user.
        if (TextUtils.isEmpty(mPath)) {
            return;
        }
        File apkFile = new File(mPath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // setFlags replaces any flags, so each branch sets exactly one: the read grant for the
        // content URI or NEW_TASK for the file URI. getUriForFile throws unless the authority
        // matches a FileProvider the app declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//版本在7.0以上是不能直接通过uri访问的
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri contentUri = FileProvider.getUriForFile(FrameworksApplication.getInstance(),
                    "com.melsatra.insta360go.fileprovider",//包名 + fileprovider
                    apkFile);//共享的文件
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == INSTALL_PACKAGES_REQUEST_CODE) {
            // An empty result array counts as a refusal. A refusal opens this app's
            // unknown-sources settings screen, whose result comes back to onActivityResult.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk();
            } else {
                Uri packageURI = Uri.parse("package:" + GoApplication.getInstance().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, GET_UNKNOWN_APP_SOURCES);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reruns the check, which then installs or asks again; any other result
        // leaves the dialog as it is.
        if (requestCode == GET_UNKNOWN_APP_SOURCES && resultCode == Activity.RESULT_OK) {
            checkIsAndroidO();
        }
    }
}
