package com.evtevex.player;

import static com.evtevex.player.PlayerTestSupport.firstStartIntent;
import static com.evtevex.player.PlayerTestSupport.tap;
import static com.evtevex.player.PlayerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.evtevex.P2fPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J17: the P2F player opens a chapter container and pages through it. */
@RunWith(RobolectricTestRunner.class)
public class P2fPlayerTest {

    @Test
    public void theBundledChapterOpensAndPagesForwardAndBack() {
        Intent intent = firstStartIntent();
        assertEquals(P2fPlayerActivity.class.getName(), intent.getComponent().getClassName());
        P2fPlayerActivity player = Robolectric.buildActivity(P2fPlayerActivity.class, intent).setup().get();
        // the reading view replaces the loading screen with the first of the three pages
        waitFor("the first page", () -> player.state == 2 && "1/3".contentEquals(player.pageIndicator.getText()));
        View pages = player.pageView.getChildAt(0);
        tap(pages, 0.9f);
        waitFor("the second page", () -> player.getTotalPages() == 1 && !player.isPlaying());
        assertEquals("2/3", player.pageIndicator.getText().toString());
        tap(pages, 0.1f);
        waitFor("the first page again", () -> player.getTotalPages() == 0);
        assertEquals("1/3", player.pageIndicator.getText().toString());
    }
}
