package com.melvenia.loginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.TextView;

import com.brinevik.encryptlib.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J31: the EncryptLib screen shows the user key that the native library gives. */
@RunWith(RobolectricTestRunner.class)
public class EncryptLibScreenTest {

    @Test
    public void theScreenShowsTheUserKey() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shown = ((TextView) main.findViewById(com.brinevik.encryptlib.R.id.key_text_view)).getText().toString();
        assertFalse(shown.isEmpty());
        assertEquals(System.getenv("ENCRYPTLIB_USER_KEY"), shown);
    }
}
