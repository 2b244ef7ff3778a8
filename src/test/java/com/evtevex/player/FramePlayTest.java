/*
 * Builds a frame-mode chapter container in memory and opens it in the P2F player as a downloaded
 * chapter. The container is a little-endian byte layout holding a file table, a pages.json
 * description and identical 160x120 PNG pages. shownWidth reads the width of the bitmap the frame
 * view currently shows, which tells apart a single panel from a whole page. The second test
 * attaches page counters to a paged layout and checks how many pages the frame view ends up with.
 */
package com.evtevex.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.evtevex.P2fPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

import unnamed.FramePlayView;
import unnamed.LoadingLayout;
import unnamed.PageCounterLayout;
import unnamed.PagedLayout;

/** J22: a playMode-0 chapter plays frame by frame: each panel of a page, then the next page. */
public class FramePlayTest extends PlayerTestSupport {
    /**
     * The chapter id under which the generated container is stored as downloaded.
     */
    private static final String CHAPTER = "060000101003";

    @Test
    public void aFrameByFrameChapterShowsEachPanelInTurn() throws Exception {
        // page 1 in two panels, 60 and 100 pixels wide; page 2 without panels
        P2fPlayerActivity player = Robolectric.buildActivity(P2fPlayerActivity.class, downloadedChapter(CHAPTER,
                frameChapter(new String[] {"f1.png", "f2.png"},
                        new String[] {"{\"rect\":\"0,0,60,120\"},{\"rect\":\"60,0,160,120\"}", ""}))).setup().get();
        // The first panel spans x from 0 to 60, so its bitmap is 60 wide.
        waitFor("the first panel", () -> shownWidth(player) == 60);
        assertEquals(0, player.getPagePosition());
        assertEquals("1/2", player.pageIndicator.getText().toString());

        // Forward within a page moves to its next panel, x 60 to 160, so the width is 100 while
        // the position stays 0.
        tap(player.pageView.getChildAt(0), 0.9f);
        assertEquals(100, shownWidth(player));
        assertEquals(0, player.getPagePosition());
        tap(player.pageView.getChildAt(0), 0.9f);
        // Page 2 has no panels, so it shows whole, at 160 wide.
        waitFor("the second page, whole", () -> shownWidth(player) == 160);
        assertEquals(1, player.getPagePosition());
        assertEquals("2/2", player.pageIndicator.getText().toString());
        // back from a page goes to the last panel of the page before
        tap(player.pageView.getChildAt(0), 0.1f);
        // Going back from page 2 lands on page 1's last panel (width 100), not its first.
        assertEquals(100, shownWidth(player));
        assertEquals(0, player.getPagePosition());
    }

    @Test
    public void aPageCounterGivesTheFrameViewTheCountedPages() throws Exception {
        P2fPlayerActivity player = Robolectric.buildActivity(P2fPlayerActivity.class, downloadedChapter(CHAPTER,
                frameChapter(new String[] {"f1.png", "f2.png"}, new String[] {"", ""}))).setup().get();
        // With no panels, the first page shows whole.
        waitFor("the first page", () -> shownWidth(player) == 160);
        FramePlayView frames = (FramePlayView) player.pageView.getChildAt(0);
        // Three plain child views stand for three pages.
        PagedLayout pager = new PagedLayout(player);
        for (int i = 0; i < 3; i++) {
            pager.addView(new View(player));
        }
        new PageCounterLayout(player, frames).attach(pager);
        // The count comes from the pager's 3 children, not from the chapter's 2 pages.
        assertEquals(3, frames.getPageCount());
        // made from a layout file: no frame view to count for, no page factory for the loading layout
        AttributeSet attributes = Robolectric.buildAttributeSet().build();
        // Built from attributes, the counter has no frame view, and attach must still complete.
        new PageCounterLayout(player, attributes).attach(pager);
        assertNotNull(new LoadingLayout(player, attributes).getPageView());
    }

    private static int shownWidth(P2fPlayerActivity player) {
        // -1 means nothing is shown yet, which keeps waitFor polling.
        if (player.pageView == null || player.pageView.getChildCount() == 0) {
            return -1;
        }
        // Expects the loading layout as the first child of the page view's first child.
        LoadingLayout loading = (LoadingLayout) ((android.view.ViewGroup) player.pageView.getChildAt(0)).getChildAt(0);
        ImageView frame = loading.getPageView();
        return frame.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) frame.getDrawable()).getBitmap().getWidth() : -1;
    }

    /** A playMode-0 container as ComicPageView.parseHeader reads it, with 160x120 PNG pages. */
    private static byte[] frameChapter(String[] names, String[] frames) {
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            // Panels are counted by their "},{" separators: the two-rect string gives 2, and an
            // empty string gives 0.
            int count = frames[i].isEmpty() ? 0 : frames[i].split("\\},\\{").length;
            pages.append(i == 0 ? "" : ",").append("{\"frameNum\":").append(count).append(",\"desc\":\"null\",")
                    .append("\"fileName\":\"").append(names[i]).append("\",\"frame\":[").append(frames[i]).append("]}");
        }
        // A single group covers every page, from 0 to pageNum minus 1.
        byte[] json = ("{\"header\":{\"pageNum\":" + names.length + "},\"pageGroup\":{\"groupNum\":1,\"group\":"
                + "[{\"rangeFrom\":0,\"rangeTo\":" + (names.length - 1) + ",\"name\":\"g\"}]},\"page\":[" + pages + "]}")
                .getBytes(StandardCharsets.UTF_8);
        // Every page uses the same image bytes.
        byte[] image = png(160, 120);
        // The file table begins at offset 36 with a 4-byte entry count, so the entries start at
        // 40.
        int tableEnd = 40;
        for (String name : names) {
            // Each entry is a 4-byte name length, the name, a 4-byte offset and a 4-byte size: 12
            // bytes plus the name's length.
            tableEnd += 12 + name.length();
        }
        // With f1.png and f2.png, tableEnd is 40 + 18 + 18 + 22 = 98.
        tableEnd += 12 + "pages.json".length();
        // The json is preceded by its 4-byte length and followed by another 4-byte word, so in
        // that example the json starts at 102 and the images start at 102 + json length + 4.
        int dataStart = tableEnd + 4 + json.length + 4;
        // Sized to fit the header, table, json and images exactly; an offset worked out wrongly
        // here ends in a BufferOverflowException.
        ByteBuffer out = ByteBuffer.allocate(dataStart + names.length * image.length).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt(9, 0);
        out.position(36);
        // One entry per page, plus one for pages.json.
        out.putInt(names.length + 1);
        // The pages.json entry comes first; its offset of tableEnd + 4 skips the length word
        // written just before the json.
        out.putInt(10).put("pages.json".getBytes(StandardCharsets.UTF_8)).putInt(tableEnd + 4).putInt(json.length);
        for (int i = 0; i < names.length; i++) {
            out.putInt(names[i].length()).put(names[i].getBytes(StandardCharsets.UTF_8));
            // Page i starts at dataStart plus i image lengths, in the order the names were given.
            out.putInt(dataStart + i * image.length).putInt(image.length);
        }
        // Writes the length-prefixed json at tableEnd, then the trailing word, then the images
        // back to back.
        out.putInt(json.length).put(json).putInt(image.length + 1);
        for (int i = 0; i < names.length; i++) {
            out.put(image);
        }
        // The backing array is returned whole, since the buffer was filled exactly.
        return out.array();
    }

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes a blank bitmap, so each page decodes to the requested size.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
