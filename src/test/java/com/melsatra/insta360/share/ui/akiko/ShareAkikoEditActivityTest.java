package com.melsatra.insta360.share.ui.akiko;

import com.melsatra.insta360.frameworks.ServerTest;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melsatra.insta360.frameworks.StartedTestApplication;
import com.melsatra.insta360.frameworks.model.work.WorkManager;
import com.melsatra.insta360.frameworks.ui.base.FrameworksActivity;
import com.melsatra.insta360.frameworks.ui.player.image.SimpleImageParams;
import com.melsatra.insta360.share.DefaultShareApiImpl;
import com.melsatra.insta360.share.IShareApi;
import com.melsatra.insta360.share.MediaScannerShadow;
import com.melsatra.insta360.share.R;
import com.melsatra.insta360.share.TestShareDependency;
import com.melsatra.insta360.share.event.ShareResultEvent;
import com.melsatra.insta360.share.model.ShareManager;
import com.melsatra.insta360.share.ui.akiko.shareType.preSet.ResolutionPreset;
import com.melsatra.insta360.share.util.SharePathUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The export/share editor for one photo: its presets (the photo's own size, no effect), then the export at that preset. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StartedTestApplication.class, shadows = MediaScannerShadow.class)
public class ShareAkikoEditActivityTest extends ServerTest {

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    @Test
    public void photoIsExportedAtItsOriginPreset() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
        EventBus.getDefault().post(new ShareResultEvent(0));
        IShareApi api = new DefaultShareApiImpl(new TestShareDependency());
        File photo = mFolder.newFile("IMG_20240102_030405_00_002.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(640, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SimpleImageParams params = new SimpleImageParams(WorkManager.getInstance().createByUrl("", photo.getPath()));
        FrameworksActivity host = Robolectric.buildActivity(FrameworksActivity.class).setup().get();

        api.shareAkikoSingle(host, params, "harbour");
        Intent launch = shadowOf(host).getNextStartedActivity();
        ActivityController<ShareAkikoEditActivity> controller = Robolectric.buildActivity(ShareAkikoEditActivity.class, launch).setup();
        ShareAkikoEditActivity activity = controller.get();

        List<ResolutionPreset> presets = ShareManager.getInstance().getResolutionPresetList();
        assertEquals(1, presets.size());
        assertEquals("Origin", presets.get(0).paramsName);
        assertEquals(params.getWidth(), presets.get(0).width);
        assertEquals(params.getHeight(), presets.get(0).height);
        assertEquals("EmptyEffect", ShareManager.getInstance().getEffectPresetList().get(0).paramsName);
        ViewGroup tags = activity.findViewById(R.id.share_akiko_edit_tags_container_fl);
        assertEquals("#harbour", ((TextView) tags.getChildAt(0)).getText().toString());

        File[] before = new File(SharePathUtils.getDCIMFolder()).listFiles();
        controller.windowFocusChanged(true); // the export starts once the screen has focus
        View result = activity.findViewById(R.id.share_akiko_edit_share_export_result_iv);
        await(() -> result.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.share_simple_edit_export_success_title),
                ((TextView) activity.findViewById(R.id.share_akiko_edit_share_export_title_tv)).getText().toString());
        assertEquals(presets.get(0), ShareManager.getInstance().getCurrentResolutionPreset());
        File[] after = new File(SharePathUtils.getDCIMFolder()).listFiles();
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
        ViewGroup platforms = activity.findViewById(R.id.share_akiko_edit_share_target_container_fl);
        assertTrue(platforms.getChildCount() > 0);
        assertTrue(platforms.getChildAt(0).isEnabled());
    }
}
