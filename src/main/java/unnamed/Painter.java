/*
 * Draws rectangles, bitmaps and text onto a canvas with one shared Paint whose typeface and
 * underline come from a TextStyle. The constructor saves the canvas once, and clipRect restores to
 * that save each time, so clips replace each other rather than narrow. drawImageClipped relies on
 * this to limit one draw and then put the earlier clip back.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

public class Painter {
    public Canvas canvas;
    private TextStyle style;
    private Bitmap bitmap;
    private Paint drawPaint;
    private int offsetY;
    private int offsetX;

    public Painter(Bitmap bitmap) {
        this(new Canvas(bitmap), bitmap);
    }

    public Painter(Canvas canvas, Bitmap bitmap) {
        super();
        // Runs before the canvas is set. It only builds drawPaint from the default style.
        this.setStyle(TextStyle.createDefault());
        this.canvas = canvas;
        this.bitmap = bitmap;
        canvas.save();
    }

    public int getClipLeft() {
        return this.canvas.getClipBounds().left;
    }

    public int getClipTop() {
        return this.canvas.getClipBounds().top;
    }

    public int getClipWidth() {
        return this.canvas.getClipBounds().width();
    }

    public int getClipHeight() {
        return this.canvas.getClipBounds().height();
    }

    public void setColor( int argb) {
        // Alpha is forced to full, so 0x00FF0000 and 0x80FF0000 both paint opaque red.
        this.drawPaint.setColor(argb | 255 << 24);
    }

    public void fillRect( int x,  int y,  int width,  int height) {
        this.canvas.drawRect(((float)x), ((float)y), ((float)(x + width)), ((float)(y + height)), this.drawPaint);
    }

    /**
     * Example with anchor 4|16: srcX 10, srcY 20 at dest (100, 50) draws the whole image at (90,
     * 30), and the width-by-height clip at (100, 50) shows only the chosen region.
     */
    public void drawImageClipped( BitmapHolder image, int srcX,  int srcY,  int width,  int height, int transform,  int destX,  int destY,  int anchor) {
        int left = this.getClipLeft();
        int top = this.getClipTop();
        int w = this.getClipWidth();
        int h = this.getClipHeight();
        this.clipRect(destX, destY, width, height);
        this.drawImage(image, destX - srcX, destY - srcY, anchor);
        this.clipRect(left, top, w, h);
    }

    /**
     * Example: a 100 by 40 image at (200, 100) with anchor 64|32 has its top-left at (150, 80);
     * with anchor 0 its bottom-right corner sits at (200, 100).
     */
    public void drawImage( BitmapHolder image, int x,  int y,  int anchor) {
        // 4 left, 64 horizontal center, else right; 16 top, 32 vertical center, else bottom
        int left;
        if((anchor & 4) != 0) {
            left = x;
        }
        else if((anchor & 64) != 0) {
            left = x - image.getWidth() / 2;
        }
        else {
            left = x - image.getWidth();
        }

        if((anchor & 16) != 0) {
            y = y;
        }
        else if((anchor & 32) != 0) {
            y -= image.getHeight() / 2;
        }
        else {
            y -= image.getHeight();
        }

        this.canvas.drawBitmap(image.getBitmap(), ((float)left), ((float)y), null);
    }

    public void strokeRect( int x,  int y,  int width,  int height) {
        // Draws with a copy so drawPaint keeps its fill style.
        Paint paint = new Paint(this.drawPaint);
        paint.setStyle(Paint.Style.STROKE);
        this.canvas.drawRect(((float)x), ((float)y), ((float)(x + width)), ((float)(y + height)), paint);
    }

    public void setStyle( TextStyle style) {
        // A first call copies the whole style paint; later calls take only typeface and underline,
        // so the colour set by setColor is kept.
        Paint paint = style.getPaint();
        if(this.drawPaint != null) {
            this.drawPaint.setTypeface(paint.getTypeface());
            this.drawPaint.setUnderlineText(paint.isUnderlineText());
        }
        else {
            this.drawPaint = new Paint(paint);
        }

        this.style = style;
    }

    public void drawText(String text, int x, int y, int alignment) {
        // Bit 64 centres text on x, bit 8 right-aligns it, and centring wins when both are set.
        Paint.Align align = (alignment & 64) != 0 ? Paint.Align.CENTER : ((alignment & 8) != 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        this.drawPaint.setTextAlign(align);
        this.canvas.save();
        float scale = this.style.getScale();
        this.canvas.scale(scale, scale);
        // Coordinates are divided by the scale so the scaled canvas maps them back; with scale
        // 1.5, x 30 becomes 20 and lands at 30 while the glyphs grow by half.
        this.canvas.drawText(text, x / scale, y / scale, this.drawPaint);
        this.canvas.restore();
    }

    public void clipRect( int x,  int y,  int width,  int height) {
        this.canvas.restore();
        this.canvas.save();
        this.canvas.translate(((float)this.offsetX), ((float)this.offsetY));
        this.canvas.clipRect(((float)x), ((float)y), ((float)(x + width)), ((float)(y + height)));
    }
}
