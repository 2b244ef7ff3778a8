package com.melvenia.loginsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;

/**
 * Fills the given menu from R.menu.main and always returns true.
 */
public final class MainActivity extends Activity
{

    private void setUpLayout(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    private boolean createMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
