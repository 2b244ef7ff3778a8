/*
 * Keeps one helper per host in a static table and drives the device vibrator for it; the host's
 * menu and handler are reached through getHost.
 */
package unnamed;

import android.content.Context;
import android.os.Vibrator;

import java.util.Hashtable;

public class VibrationHelper {
    private Vibrator vibrator;
    private AppBase host;
    private MenuBuilder menuBuilder;
    private static final Hashtable instances = new Hashtable(1);

    public static VibrationHelper getInstance(AppBase host) {
        VibrationHelper instance = (VibrationHelper) VibrationHelper.instances.get(host);
        if(instance == null) {
            instance = new VibrationHelper(host);
            VibrationHelper.instances.put(host, instance);
        }

        return instance;
    }

    private VibrationHelper(AppBase host) {
        super();
        this.host = host;
        // The vibrator comes from the current activity, not from the host passed in.
        this.vibrator = (Vibrator)AppBase.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public MenuBuilder getMenuBuilder() {
        return this.menuBuilder;
    }

    public AppBase getHost() {
        return this.host;
    }

    public boolean vibrate( int millis) {
        // Zero cancels any running vibration; the result is true in both cases.
        if(millis == 0) {
            this.vibrator.cancel();
        }
        else {
            this.vibrator.vibrate(millis);
        }

        return true;
    }
}
