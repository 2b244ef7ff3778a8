/*
 * Drives the update flow from HelpActivity: a click on the update item asks the portal for the
 * latest version, a dialog offers it, and the download button fetches the APK by ranges into a
 * cache folder named after AppConfig.contentId before starting an install intent. dialogWith
 * returns the latest dialog only while it is showing and contains the given view, so waits end
 * once the right dialog is up. portal records the paths it served.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.evtevex.HelpActivity;
import com.evtevex.R;
import com.evtevex.TestSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J16: the update check from the settings screen, the APK download by ranges and the install prompt. */
public class UpdateManagerTest extends TestSupport {

    static Dialog dialogWith(int viewId) {
        // ShadowDialog keeps the most recently shown dialog; a hidden one, or one without the
        // view, yields null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    @Test
    public void anOlderAppIsOfferedTheUpdateWhoseRangedDownloadEndsWithTheInstallPrompt() throws Exception {
        // Mounted storage makes getBaseDir the external directory that the APK is written under.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.contentId = "060000101";
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // An earlier try left the first 120 bytes: the download goes on from there.
        byte[] apk = Files.readAllBytes(new File("stubs/portal/data/res/comic-1.0.1.apk").toPath());
        // The file lives under the content id and is named by version; true creates it.
        File file = CacheManager.getCacheFile(CacheManager.getBaseDir() + "060000101/1.0.1.apk", true);
        FileOutputStream out = new FileOutputStream(file);
        // The 120 bytes written here must be continued, not duplicated, for the finished file to
        // equal the whole APK.
        out.write(apk, 0, 120);
        out.close();

        activity.findViewById(R.id.updateitem).performClick();
        waitFor("the update dialog", () -> dialogWith(R.id.dialog_update_detail_button_download) != null);
        Dialog offer = dialogWith(R.id.dialog_update_detail_button_download);
        String text = ((TextView) offer.findViewById(R.id.dialog_update_detail_message)).getText().toString();
        // The message is passed as the assertion text so a failure shows what the dialog said.
        assertTrue(text, text.contains("1.0.1") && text.contains("修正已知问题"));

        offer.findViewById(R.id.dialog_update_detail_button_download).performClick();
        // peek leaves the intent in place for the next line to take.
        waitFor("the install prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install points at the same cache file the download resumed.
        assertEquals(file.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(portal.requests().contains("/update/services/singleVersion/nsvsx"));
        assertTrue(portal.requests().toString(), portal.requests().contains("/res/comic-1.0.1.apk"));
    }

    @Test
    public void anUpdateOfferArrivingAfterTheLastScreenClosedIsStillShown() {
        AppConfig.contentId = "060000101";
        ActivityController<HelpActivity> settings = Robolectric.buildActivity(HelpActivity.class).setup();
        settings.get().findViewById(R.id.updateitem).performClick();
        // The settings screen is destroyed before the reply arrives, so the dialog has to appear
        // with no screen left.
        settings.pause().stop().destroy();
        waitFor("the update dialog", () -> dialogWith(R.id.dialog_update_detail_button_download) != null);
    }
}
