package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.evtevex.HelpActivity;
import com.evtevex.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import portal.PortalServer;

/** J16: the update check from the settings screen, the APK download by ranges and the install prompt. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private static PortalServer portal;

    @BeforeClass
    public static void startPortal() {
        System.setProperty("server.host", "127.0.0.1");
        portal = PortalServer.start();
    }

    @AfterClass
    public static void stopPortal() {
        portal.stop();
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    static Dialog dialogWith(int viewId) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(viewId) != null ? dialog : null;
    }

    @Test
    public void anOlderAppIsOfferedTheUpdateWhoseRangedDownloadEndsWithTheInstallPrompt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppConfig.loginName = "060000101";
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class).setup().get();

        // An earlier try left the first 120 bytes: the download goes on from there.
        byte[] apk = Files.readAllBytes(new File("stubs/portal/data/res/comic-1.0.1.apk").toPath());
        File file = CacheManager.getCacheFile(CacheManager.getBaseDir() + "060000101/1.0.1.apk", true);
        FileOutputStream out = new FileOutputStream(file);
        out.write(apk, 0, 120);
        out.close();

        activity.findViewById(R.id.updateitem).performClick();
        waitFor("the update dialog", () -> dialogWith(R.id.dialog_update_detail_button_download) != null);
        Dialog offer = dialogWith(R.id.dialog_update_detail_button_download);
        String text = ((TextView) offer.findViewById(R.id.dialog_update_detail_message)).getText().toString();
        assertTrue(text, text.contains("1.0.1"));

        offer.findViewById(R.id.dialog_update_detail_button_download).performClick();
        waitFor("the install prompt", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(portal.requests().contains("/update/services/singleVersion/nsvsx"));
        assertTrue(portal.requests().toString(), portal.requests().contains("/res/comic-1.0.1.apk"));
    }
}
