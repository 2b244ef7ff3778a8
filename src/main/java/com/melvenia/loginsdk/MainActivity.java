/*
 * Shows the main layout as the activity's screen and fills the options menu from the main menu
 * resource, returning true so the menu is displayed.
 */
package com.melvenia.loginsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

public final class MainActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
