/*
 * Base for the app object. Each construction copies the static activity, handler provider and
 * properties into the new instance and records it as the shared instance. Those statics must
 * therefore be set before a subclass is built.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.view.Menu;

import java.util.Properties;

public abstract class AppBase {

    public static AppBase instance = null;

    public static HandlerProvider defaultHandlerProvider = null;

    public static Activity currentActivity = null;

    public static Properties sharedProperties = null;

    private Menu menu = null;
    
    private Activity activity = null;
    
    private HandlerProvider handlerProvider = null;
    
    private Properties properties = null;
    
    protected AppBase() {
        this.activity = currentActivity;
        this.handlerProvider = defaultHandlerProvider;
        this.properties = sharedProperties;
        instance = this;
    }

    public Menu getMenu() {
        return this.menu;
    }
    
    /**
     * Stores the menu, then lets the VibrationHelper for this app fill it through its MenuBuilder,
     * if there is one.
     */
    public void setMenu(Menu aMenu) {
    	menu = aMenu;
    	VibrationHelper vHelper = VibrationHelper.getInstance(this);
    	MenuBuilder menuCreator = vHelper.getMenuBuilder();
    	if(menuCreator != null) {
    		menuCreator.buildMenu(vHelper);
    	}
    }

    public Handler getHandler() {
        return handlerProvider.getHandler();
    }

    /**
     * @return the activity
     */
    public Activity getActivity() {
        return activity;
    }

}
