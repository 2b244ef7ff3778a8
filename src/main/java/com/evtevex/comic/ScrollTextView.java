/*
 * Text view that lays out its own text into lines and, when those lines are taller than the
 * measured height, scrolls them in a wrap-around loop. setScrollText stores the text and requests
 * layout. onMeasure then fixes the width, splits the text through splitLines and nextLine, sets
 * contentHeight, and starts or stops scrolling. A ScrollTextHandler created in every constructor
 * drives the scrolling through message 0. onDraw places each line at scrollOffset plus its row
 * position, and also draws it one contentHeight lower or higher so the bottom of the text joins
 * the top.
 */
package com.evtevex.comic;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.EmptyScrollHandler;
import unnamed.ScrollTextHandler;

/**
 * 固定大小的滚动文本框
 *
 */
public class ScrollTextView extends TextView {
    /**
     * Text that splitLines breaks into lines; set through setScrollText.
     */
    String text = "";

    /**
     * Width and height under an EXACTLY spec, or -1 after an AT_MOST measurement; onDraw uses
     * exactHeight to find where wrapping begins.
     */
    private int exactWidth = -1, exactHeight = -1;
    /**
     * Vertical shift added to every line in onDraw; reset to 0 on new text and on each
     * measurement.
     */
    public float scrollOffset;
    Handler frameHandler = new EmptyScrollHandler(this);
    /**
     * Filled by splitLines during onMeasure; onDraw reads it, so it depends on a measurement
     * having run first.
     */
    ArrayList lines;
    /**
     * Guards startScroll and stopScroll so that starting twice queues message 0 only once.
     */
    boolean scrolling = false;
    /**
     * Line height times line count plus top and bottom padding; one full wrap cycle in onDraw.
     */
    public float contentHeight = 0;

    public int scrollStep = 10;
    public float scrollRate = 0.25f;
    float pendingOffset = 0;
    public Handler scrollHandler;
    public float baseOffset = 0;
    public float extraOffset = 0;

    public ScrollTextView(Context context) {
        super(context);
        initHandler();
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHandler();
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHandler();
    }

    public void setScrollText(String txt) {
        this.text = txt;
        resetScroll();
    }

    /**
     * scrollOffset is zeroed at once, and onMeasure zeroes it again when layout runs.
     */
    private void resetScroll() {
        requestLayout();
        invalidate();
        scrollOffset = 0;
    }

    void initHandler() {
        scrollHandler = new ScrollTextHandler(this);
    }

    public void startScroll() {
        // Ignored while already scrolling, so repeated measurements queue no extra messages.
        if (scrolling) {
            return;
        }
        scrolling = true;
        scrollHandler.sendEmptyMessage(0);
    }

    public void stopScroll() {
        if (!scrolling) {
            return;
        }
        scrolling = false;
        // Removes any pending message 0 from the handler queue.
        scrollHandler.removeMessages(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(width, heightMeasureSpec);
        setMeasuredDimension(width, height);
        scrollOffset = 0;
        // Scrolls only when the text is taller than the view: 5 lines of 30 px with no padding
        // give contentHeight 150, so a 100 px view scrolls and a 160 px view stops.
        if (height < contentHeight) {
            startScroll();
        } else {
            stopScroll();
        }
    }

    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        // AT_MOST takes the rounded one-line text width, capped at the available size; UNSPECIFIED
        // keeps the spec size.
        if (specMode == MeasureSpec.AT_MOST) {
            int desired = (int) Math.rint(getPaint().measureText(text));
            result = Math.min(desired, specSize);
            exactWidth = -1;
        }
        if (specMode == MeasureSpec.EXACTLY) {
            exactWidth = result = specSize;
        }
        return result;
    }

    private int measureHeight(int width, int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        int result = specSize;
        // Lines are split at the final width before contentHeight is derived from them.
        splitLines(width);
        contentHeight = getLineHeight() * lines.size() + getPaddingBottom()
                + getPaddingTop();
        if (specMode == MeasureSpec.AT_MOST) {
            // AT_MOST shrinks the view to the content height when it fits, so no scrolling starts
            // in that case.
            result = (int) Math.min(contentHeight, specSize);
            exactHeight = -1;
        }
        if (specMode == MeasureSpec.EXACTLY) {
            exactHeight = result = specSize;
        }
        return result;
    }

    boolean isWordStart(String text, int i) {
        // A character begins a word at index 0 or right after a space.
        return i == 0 || text.charAt(i - 1) == ' ';
    }

    /**
     * Returns the longest prefix that fits the width, and at least its first character when
     * nothing fits. CJK characters and mid-word characters go one at a time. A word at its start
     * goes whole with its trailing space if it fits, otherwise letter by letter.
     */
    private String nextLine(int width, String text) {

        StringBuffer sb = new StringBuffer();
        StringBuffer lineText = new StringBuffer();

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            String word = "";
            if (isCjkChar(ch) || !isWordStart(text, i)) {
                word = word + ch;
            } else {
                int spaceIdx = indexOfSpace(i, text);
                if (spaceIdx > -1) {
                    word = text.substring(i, spaceIdx) + " ";
                    float wordWidth = getPaint().measureText(word);
                    if (wordWidth > width) {
                        word = "" + ch;
                    } else {
                        // Jumps to the space; the loop's i++ then moves past it.
                        i = spaceIdx;
                    }
                } else {
                    word = word + ch;
                }
            }
            lineText.append(word);
            float w = getPaint().measureText(lineText.toString());
            // The first piece is always kept even when it is too wide, so each call returns at
            // least one character and splitLines always advances.
            if (w > width && sb.length() > 0) {
                break;
            }
            sb.append(word);

        }
        return sb.toString();
    }

    int indexOfSpace(int start, String text) {
        // Index of the first space at or after start, or -1 when there is none.
        for (int i = start; i < text.length(); i++) {
            if (text.charAt(i) == ' ') {
                return i;
            }
        }
        return -1;
    }

    public void splitLines(int width) {
        lines = new ArrayList();
        String txt = text;
        // Each pass cuts the returned line off the front; empty text gives no lines.
        while (!txt.equals("")) {
            String nextLine = nextLine(width, txt);
            lines.add(nextLine);
            txt = txt.substring(nextLine.length(), txt.length());
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float x = getPaddingLeft();
        float y = getPaddingTop();
        float sh = getLineHeight();
        // The first baseline is the text size, replacing the top padding; x still uses the left
        // padding.
        y = getPaint().getTextSize();

        for (int i = 0; i < lines.size(); ++i) {
            float textY = scrollOffset + (sh * i + y);
            float beginY = 0;

            if (exactHeight > -1) {
                // A fixed height shorter than the content gives a negative start (a 100 px view
                // over 150 px of content gives -50); otherwise it stays 0.
                beginY = Math.min(0, exactHeight - contentHeight);
            }

            // Lines above beginY move down one contentHeight; a line inside the top band is also
            // drawn a second time one contentHeight lower.
            if (textY < beginY) {
                textY = contentHeight + textY;
            } else if (textY >= beginY && textY < beginY + y) {
                canvas.drawText((String) lines.get(i), x, contentHeight + textY, getPaint());

            }
            // Lines past contentHeight are drawn in place and again one cycle higher, so the text
            // wraps in both directions.
            if (textY >= contentHeight) {
                canvas.drawText((String) lines.get(i), x, textY, getPaint());
                textY = textY - contentHeight;
            }

            canvas.drawText((String) lines.get(i), x, textY, getPaint());
        }
    }

    /**
     * CJK ideographs, punctuation and full-width forms count as single break points, so lines may
     * break at any of them.
     */
    private static final boolean isCjkChar(char c) {
        Character.UnicodeBlock block = Character.UnicodeBlock.of(c);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.GENERAL_PUNCTUATION
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

}
