/*
 * Supplies the Android Handler on which callers post work.
 */
package unnamed;

import android.os.Handler;

public interface HandlerProvider {
    Handler getHandler();
}
