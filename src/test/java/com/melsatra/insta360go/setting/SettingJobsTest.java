/*
 * Robolectric tests of the settings tab of MainActivity and of the screens its rows open. Before
 * each test openSettingsTab builds the main screen, selects the settings tab and runs pending
 * fragment transactions so the list exists. Helpers lay lists out tall enough to attach every row,
 * find a row by its texts, read the next started Intent from the application shadow, and click a
 * dialog's primary button by fragment tag. Tests then build the started screen from that Intent,
 * or check preferences, files, the clipboard, content resolver calls and broadcasts. Tests that
 * change global state (login, language, the identify task) undo it themselves at the end.
 */
package com.melsatra.insta360go.setting;

import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melsatra.insta360.account.model.LoginUser;
import com.melsatra.insta360.account.mvp.View.v2.login.AccountV2SignInIndexActivity;
import com.melsatra.insta360.album.activity.AlbumRecycleBinActivityGo;
import com.melsatra.insta360.community.CommunityLeftoverJobsTest;
import com.melsatra.insta360.community.ui.user.UserHomeActivity;
import com.melsatra.insta360.editor.single.model.WorkStatusController;
import com.melsatra.insta360.editor.single.model.data.WorkStatus;
import com.melsatra.insta360.editor.smart.choose.ai.AiMgr;
import com.melsatra.insta360.frameworks.ServerTest;
import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.ViewTexts;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.model.Language;
import com.melsatra.insta360.frameworks.model.manager.LanguageManager;
import com.melsatra.insta360.frameworks.repository.TestAlbums;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360go.R;
import com.melsatra.insta360go.StartApp;
import com.melsatra.insta360go.app.GoApplication;
import com.melsatra.insta360go.app.MainActivity;
import com.melsatra.insta360go.app.WebviewActivity;
import com.melsatra.insta360go.setting.about.SettingAboutActivity;
import com.melsatra.insta360go.setting.bleRemoteControl.SettingBleRemoteControlAdapter;
import com.melsatra.insta360go.setting.bleRemoteControl.SettingBleRemoteControlAdapter.BleRemoteDeviceItem;
import com.melsatra.insta360go.setting.about.SettingAboutWechatActivity;
import com.melsatra.insta360go.setting.language.SettingSelectionActivity;
import com.melsatra.insta360go.utils.GoPathUtils;
import com.melsatra.onecamera.cameranotification.BTPeripheral;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings tab of the main screen and the screens its rows open (rows that need no camera). */
@RunWith(RobolectricTestRunner.class)
@Config(application = GoApplication.class)
public class SettingJobsTest extends ServerTest {

    /**
     * Gives each test a fresh folder that is deleted afterwards; the identify test uses it as the
     * phone's DCIM folder.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private MainActivity mMain;

    @Before
    public void openSettingsTab() {
        GoApplication.getInstance().mIsAppProcessLaunchedSuccessfully = true;
        // A new main screen is built for every test, so no test sees another's screen.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mMain.findViewById(R.id.main_tab_setting).performClick();
        // Without this the settings fragment's views might not exist yet when the tests look up
        // setting_recycle.
        mMain.getSupportFragmentManager().executePendingTransactions();
    }

    private static Intent nextStarted() {
        // getNextStartedActivity removes the Intent it returns, so each call gives the next
        // started screen and null when none is left, which the current-language test relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(int id) {
        // Strings come from FrameworksStringUtils, so they are in the app's current language and
        // match what the rows display.
        return FrameworksStringUtils.getInstance().getString(id);
    }

    /** The rows of a list laid out tall enough to hold them all. */
    private static List<View> rows(RecyclerView list) {
        // An exact 1080 by 20000 size lets the RecyclerView attach a child for every row that fits
        // in 20000 px, so getChildAt covers the whole list, not just what fits the real screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        // This layout is off the window's real size, so the tap helpers lay the list out again
        // before tapping at a row's place.
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static View row(RecyclerView list, String title) {
        for (View row : rows(list)) {
            // The first row whose texts include the title wins; a later row with the same title is
            // never returned.
            if (ViewTexts.texts(row).contains(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private View row(int title) {
        return row((RecyclerView) mMain.findViewById(R.id.setting_recycle), text(title));
    }

    private static void clickDialogPrimary(FragmentActivity host, String tag) {
        // Idling 100 ms lets the dialog fragment's transaction run; looked up before that, the
        // fragment is null and the cast and click fail.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        DialogFragment dialog = (DialogFragment) host.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(com.melsatra.insta360.frameworks.R.id.dialog_confirm_btn_primary).performClick();
    }

    @Test
    public void settingsTabListsItsRows() {
        ViewTexts.tap(mMain.findViewById(R.id.setting_fragment_service_iv)); // the messenger: no keys, a no-op client
        List<String> texts = new ArrayList<>();
        for (View row : rows(mMain.findViewById(R.id.setting_recycle))) {
            texts.addAll(ViewTexts.texts(row));
        }
        for (int title : new int[]{R.string.setting_group_title_account, R.string.setting_camera_button_settings_title,
                R.string.setting_item_title_gyro_calibration, R.string.setting_item_title_flicker_reduction,
                R.string.setting_item_title_micro_sd_card_management, R.string.setting_item_title_auto_download_camera_file,
                R.string.setting_item_title_delete_camera_files_after_downloaded, R.string.recycle_bin,
                R.string.setting_item_title_language_switch, R.string.setting_item_title_clear_cache,
                R.string.setting_item_title_video_water_mark, R.string.setting_item_title_about_insta,
                R.string.reIdentify_result, R.string.clear_identify_result}) {
            // The title is the failure message, so a missing row is named.
            assertTrue(text(title), texts.contains(text(title)));
        }
        // The language row shows the current language, English when the tests start.
        assertTrue(texts.contains(Language.ENGLISH.getLanguageText()));
    }

    /** Scrolls the settings list until the row shows on the screen, then taps its switch where it shows. */
    private void tapSwitch(int title) {
        RecyclerView list = mMain.findViewById(R.id.setting_recycle);
        // The position comes from the tall layout; scrolling to it and laying out again at the
        // real size puts the row where a tap actually lands.
        int position = list.getChildAdapterPosition(row(title));
        list.scrollToPosition(position);
        list.requestLayout(); // laid out on the screen again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The switch itself is tapped, not the row, since only the switch toggles the setting.
        ViewTexts.tap(list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.setting_item_switch));
    }

    /** Scrolls a list until the row shows on the screen, checks it is a finger's height, then taps it at its place. */
    private static void tapRow(RecyclerView list, String title) {
        int position = list.getChildAdapterPosition(row(list, title));
        list.scrollToPosition(position);
        list.requestLayout(); // laid out on the screen again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // 48 px equals 48 dp at Robolectric's default density, the usual minimum height for a
        // touch target.
        assertTrue(title + " row is 48dp high", row.getHeight() >= 48);
        ViewTexts.tap(row);
    }

    /** The view that shows the text, shown inside the screen. */
    private static View onScreen(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the given text, ignoring case,
        // and only the first match is checked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        int[] at = new int[2];
        found.get(0).getLocationInWindow(at);
        // The view must be visible, with its top at or below y 0 and its bottom within the root
        // view's height.
        assertTrue(text, found.get(0).isShown() && at[1] >= 0 && at[1] + found.get(0).getHeight() <= root.getRootView().getHeight());
        return found.get(0);
    }

    /** The account row at the list's top (the avatar at its size, its word) and the rows below it, on the screen. */
    private void accountRowShows(String png, String word) throws Exception {
        // Captures the screen under the given name before the sizes are checked.
        StartApp.Host.capture(mMain, png);
        View avatar = mMain.findViewById(com.melsatra.insta360.community.R.id.iv_user_avatar);
        // The avatar must be shown at 48 by 48.
        assertTrue(avatar.isShown() && avatar.getWidth() == 48 && avatar.getHeight() == 48);
        onScreen(mMain.findViewById(R.id.setting_recycle), word);
        onScreen(mMain.findViewById(R.id.setting_recycle), text(R.string.setting_camera_button_settings_title));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void accountRowOpensSignInOrTheOwnHome() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the avatar's placeholder is loaded
        accountRowShows("settings-signed-out", text(R.string.login));
        ViewTexts.tap(mMain.findViewById(com.melsatra.insta360.community.R.id.ll_user));
        // While signed out, tapping the account row opens the sign-in screen.
        assertEquals(AccountV2SignInIndexActivity.class.getName(), nextStarted().getComponent().getClassName());
        try {
            // signIn returns the signed-in user's id, which the user home Intent must carry.
            int id = CommunityLeftoverJobsTest.signIn();
            TextView name = mMain.findViewById(com.melsatra.insta360.community.R.id.tv_user_name);
            await(() -> name.getText().toString().startsWith("u")); // the user's name, from the server
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            accountRowShows("settings-signed-in", name.getText().toString());
            ViewTexts.tap(mMain.findViewById(com.melsatra.insta360.community.R.id.ll_user));
            Intent home = nextStarted();
            assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
            // The id travels as the int extra community_post_list_user_id; 0 is the default, so a
            // missing extra fails.
            assertEquals(id, home.getIntExtra("community_post_list_user_id", 0));
        } finally {
            // Runs even when an assertion fails, so later tests start signed out.
            LoginUser.clean();
        }
    }

    @Test
    public void switchRowsKeepTheirChoice() {
        List<String> switchRows = new ArrayList<>();
        for (View row : rows(mMain.findViewById(R.id.setting_recycle))) {
            View switchContainer = row.findViewById(R.id.setting_item_switch_container);
            // A row counts when its switch container is shown; its first text is taken as its
            // title.
            if (switchContainer != null && switchContainer.isShown()) switchRows.add(ViewTexts.texts(row).get(0));
        }
        // Exactly these three rows, in this order, carry switches.
        assertEquals(Arrays.asList(text(R.string.setting_item_title_auto_download_camera_file),
                text(R.string.setting_item_title_delete_camera_files_after_downloaded), text(R.string.setting_item_title_video_water_mark)), switchRows);
        tapSwitch(R.string.setting_item_title_auto_download_camera_file);
        tapSwitch(R.string.setting_item_title_delete_camera_files_after_downloaded);
        tapSwitch(R.string.setting_item_title_video_water_mark);
        // Each default passed to getBoolean is the opposite of the expected value, so a preference
        // that was never written fails the check; the first two switches start off and the
        // watermark starts on.
        assertTrue(SharedPreferenceUtils.getBoolean("setting_auto_download_camera_file", false));
        assertTrue(SharedPreferenceUtils.getBoolean("setting_auto_delete_camera_files_after_downloaded", false));
        assertFalse(SharedPreferenceUtils.getBoolean("setting_export_watermark", true));
    }

    @Test
    public void recycleBinRowOpensTheBin() {
        row(R.string.recycle_bin).performClick();
        Intent bin = nextStarted();
        assertEquals(AlbumRecycleBinActivityGo.class.getName(), bin.getComponent().getClassName());
        // The bin screen is built from the captured Intent and must stay open rather than finish
        // at once.
        assertFalse(Robolectric.buildActivity(AlbumRecycleBinActivityGo.class, bin).setup().get().isFinishing());
    }

    @Test
    public void languageChoiceRelaunchesTheMainScreenOnSettings() {
        row(R.string.setting_item_title_language_switch).performClick();
        SettingSelectionActivity selection = Robolectric.buildActivity(SettingSelectionActivity.class, nextStarted()).setup().get();
        // tapRow also checks that the German row is at least 48 high.
        tapRow(selection.findViewById(R.id.setting_selection_recyclerView), Language.GERMAN.getLanguageText());
        assertEquals(Language.GERMAN, LanguageManager.getInstance().getCurrentLanguage());
        // A language change finishes the main screen and starts a new one that opens on the
        // settings tab.
        assertTrue(mMain.isFinishing());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(MainActivity.TabType.SETTING, main.getSerializableExtra(MainActivity.MAIN_ACTIVITY_SWITCH_TO_TAB));
        // Puts English back for later tests; it is reached only if the assertions above pass.
        LanguageManager.getInstance().setCurrentLanguage(Language.ENGLISH);
    }

    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // A 4096-byte file in the cache folder must be removed by the clear cache row once the
        // dialog is confirmed.
        File cached = new File(GoPathUtils.getCacheDir(), "thumb.jpg");
        Files.write(cached.toPath(), new byte[4096]);
        row(R.string.setting_item_title_clear_cache).performClick();
        clickDialogPrimary(mMain, "dialog_clear_cache");
        assertFalse(cached.exists());
    }

    @Test
    public void aboutShowsTheVersionCopiesTheUidAndOffersTheUpdate() {
        GoApplication app = GoApplication.getInstance();
        // Runs the update check and waits for its result, so the About screen has update data when
        // it is built.
        app.checkAppUpdate();
        await(() -> app.mAppUpgradeResultData != null);
        row(R.string.setting_item_title_about_insta).performClick();
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, nextStarted()).setup().get();
        View update = row(about.findViewById(R.id.setting_about_list), text(R.string.app_update));
        // The update row shows the app's version name.
        assertTrue(ViewTexts.texts(update).contains(FrameworksSystemUtils.getAppVersionName()));

        View logo = about.findViewById(R.id.setting_about_head_logo);
        // Three taps on the logo copy the app's local id to the clipboard and show a toast.
        logo.performClick();
        logo.performClick();
        logo.performClick();
        ClipboardManager clipboard = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(app.getFrameworksConfig().getAppLocalId(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(text(R.string.setting_uid_copy_to_clipboard), ShadowToast.getTextOfLatestToast());

        update.performClick();
        // Confirming the upgrade dialog opens the download address as the started Intent's data.
        clickDialogPrimary(about, "dialog_app_upgrade_official");
        assertEquals("https://www.vendor.example/download/app", nextStarted().getDataString());
    }

    /** A screen's header (the WeChat page's, its title long at a larger font size): the title keeps to one line, cut short,
     *  clear of back and the bar's right-hand room; a tap at back's centre leaves the screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    @Config(fontScale = 1.3f) // the phone's larger font size
    public void headerBackButtonLeavesTheScreen() {
        row(R.string.setting_item_title_about_insta).performClick();
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, nextStarted()).setup().get();
        row(about.findViewById(R.id.setting_about_list), text(R.string.setting_about_item_title_official_wechat)).performClick();
        SettingAboutWechatActivity wechat = Robolectric.buildActivity(SettingAboutWechatActivity.class, nextStarted()).setup().get();
        // Idling runs layout, so the title's position and text layout are ready to read.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView back = wechat.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_back);
        TextView title = wechat.findViewById(com.melsatra.insta360.frameworks.R.id.headerBar_title);
        int[] at = new int[2];
        title.getLocationInWindow(at);
        // The title must start past the back button's width and end before the same width from the
        // right edge.
        assertTrue(at[0] >= back.getWidth() && at[0] + title.getWidth() <= title.getRootView().getWidth() - back.getWidth());
        // A single line with a non-zero ellipsis count means the long title was cut short, not
        // wrapped.
        assertTrue(title.getLayout().getLineCount() == 1 && title.getLayout().getEllipsisCount(0) > 0);
        // The back button must have an image to show.
        assertNotNull(back.getDrawable());
        ViewTexts.tap(back);
        assertTrue(wechat.isFinishing());
    }

    /** About's header shows its title; its rows are a finger's height and open from a tap at their place. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutIsTitledAndItsRowsOpenFromTheirPlace() throws Exception {
        row(R.string.setting_item_title_about_insta).performClick();
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class, nextStarted()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.Host.capture(about, "about");
        onScreen(about.findViewById(R.id.setting_about_headerBar), text(R.string.setting_about_title)); // in the header
        tapRow(about.findViewById(R.id.setting_about_list), text(R.string.setting_about_item_title_official_wechat));
        assertEquals(SettingAboutWechatActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    /** The QR code, decoded for real (NATIVE graphics), is written to the image store and kept there. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aboutWechatRowOpensTheQrPageThatSavesTheCode() {
        // About is built without an Intent here, straight rather than from the settings row.
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class).setup().get();
        row(about.findViewById(R.id.setting_about_list), text(R.string.setting_about_item_title_official_wechat)).performClick();
        Intent page = nextStarted();
        assertEquals(SettingAboutWechatActivity.class.getName(), page.getComponent().getClassName());
        SettingAboutWechatActivity wechat = Robolectric.buildActivity(SettingAboutWechatActivity.class, page).setup().get();
        // The save button writes the QR image to the media store.
        wechat.findViewById(R.id.setting_about_contact_wechat_saveButton).performClick();
        ShadowContentResolver store = shadowOf(wechat.getContentResolver());
        // The first insert names the image camerabrand_official_weixin.
        assertEquals("camerabrand_official_weixin", store.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertEquals(1, store.getUpdateStatements().size()); // published once the JPEG is written
        // No delete means the entry was kept.
        assertTrue(store.getDeleteStatements().isEmpty());
        // The first broadcast asks the media scanner to scan the file.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void identifyRowsClearTheResultsAndStartAgain() throws Exception {
        // A 256-byte file named like a camera video in a temporary DCIM folder becomes the phone
        // album's only item once the folder is set and the albums refreshed.
        File phone = mFolder.newFolder("DCIM");
        Files.write(new File(phone, "VID_20240102_030405_00_001.mp4").toPath(), new byte[256]);
        TestAlbums.usePhoneFolder(phone);
        TestAlbums.refresh();
        // The gallery list's first item is that video.
        IWork video = AiMgr.INSTANCE.getCurGalleryList().get(0);
        WorkStatus status = WorkStatusController.getInstance().queryWorkStatus(video);
        // An identify result is stored first, so the clear row's effect can be seen.
        status.setIdentifyResultJson("{\"faces\":1}");
        WorkStatusController.getInstance().saveWorkStatus(video, status);

        row(R.string.clear_identify_result).performClick();
        // Clearing leaves the result as an empty string.
        assertEquals("", WorkStatusController.getInstance().queryWorkStatus(video).getIdentifyResultJson());

        // Total memory is reported as 4 GiB (4L << 30 = 4294967296 bytes) before the re-identify
        // row is tapped.
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memory(4L << 30));
        row(R.string.reIdentify_result).performClick();
        // One second of main looper time lets the identify task be created.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(AiMgr.INSTANCE.getIdentifyTask());
        // Stops the gallery identify task so it does not run into later tests.
        AiMgr.INSTANCE.stopIdentifyAlbumIfNeed("gallery");
    }

    private static ActivityManager.MemoryInfo memory(long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Only the total is set; every other field keeps its default.
        info.totalMem = total;
        return info;
    }

    /** The address the footer's link (0 terms, 1 privacy) opens in the in-app browser. */
    private String footerLink(int index) {
        TextView footer = null;
        for (View row : rows(mMain.findViewById(R.id.setting_recycle))) {
            // Keeps the first footer found; later rows do not replace it, and it stays null if no
            // row has one.
            footer = footer != null ? footer : row.findViewById(R.id.setting_item_footer_content);
        }
        ((Spanned) footer.getText()).getSpans(0, footer.length(), ClickableSpan.class)[index].onClick(footer);
        Intent page = nextStarted();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // The page address travels as the WEBVIEW_PAGE_URL string extra.
        return page.getStringExtra(WebviewActivity.WEBVIEW_PAGE_URL);
    }

    @Test
    public void footerLinksOpenTermsAndPrivacyInTheBrowser() {
        assertEquals("https://support.example/supportcourse?post_id=4742", footerLink(0));
        assertEquals("https://support.example/supportcourse?post_id=4745", footerLink(1));
    }

    @Test
    public void footerOpensThePagesTheServerNamesAndTheBuiltInOneForAnEmptyName() {
        GoApplication app = GoApplication.getInstance();
        // Loads the server's page names and waits for the result before editing it.
        app.updateWebPages();
        await(() -> app.mUpdateWebPagesResultData != null);
        // With this entry emptied, link 0 is expected to open the built-in page file, while link 1
        // keeps its address.
        app.mUpdateWebPagesResultData.pages.put("privacy_policy_en", "");
        assertTrue(footerLink(0).endsWith("/pages/service_agreement_en.html"));
        assertEquals("https://support.example/supportcourse?post_id=4745", footerLink(1));
    }

    @Test
    public void aRemoteMarkedConnectedIsTheOnlyOneShowingTheConnectedIcon() {
        // Two remotes are listed and the first is marked connected.
        SettingBleRemoteControlAdapter adapter = new SettingBleRemoteControlAdapter();
        adapter.setData(new ArrayList<>(Arrays.asList(new BleRemoteDeviceItem(new BTPeripheral("Remote A", "A".getBytes())),
                new BleRemoteDeviceItem(new BTPeripheral("Remote B", "B".getBytes())))));
        RecyclerView list = new RecyclerView(mMain);
        list.setLayoutManager(new LinearLayoutManager(mMain));
        list.setAdapter(adapter);
        adapter.setConnected(0);
        // rows() attaches both items, so each one's icon can be checked.
        List<View> rows = rows(list);
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.ble_remote_device_connected).getVisibility());
        // GONE, not INVISIBLE, for the remote that is not connected.
        assertEquals(View.GONE, rows.get(1).findViewById(R.id.ble_remote_device_connected).getVisibility());
    }

    @Test
    public void choosingTheCurrentLanguageKeepsTheScreens() {
        row(R.string.setting_item_title_language_switch).performClick();
        SettingSelectionActivity selection = Robolectric.buildActivity(SettingSelectionActivity.class, nextStarted()).setup().get();
        // English is already the current language, so choosing it keeps the main screen open and
        // starts nothing.
        row(selection.findViewById(R.id.setting_selection_recyclerView), Language.ENGLISH.getLanguageText()).performClick();
        assertFalse(mMain.isFinishing());
        assertNull(nextStarted());
    }
}
