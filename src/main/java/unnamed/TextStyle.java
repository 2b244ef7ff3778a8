/*
 * Describes a text look as a Paint plus size flags. create maps face and style codes to a typeface
 * with optional underline, and the flags pick a scale used by getFontSize, measureWidth and
 * Painter.drawText. setPaint caches the paint's integer font metrics.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.Typeface;

public class TextStyle {
    private int flags;
    private Paint.FontMetricsInt fontMetrics;
    private Paint paint;

    public static TextStyle createDefault() {
        return new TextStyle(Typeface.DEFAULT, 0);
    }

    public static TextStyle create(int face, int style, int flags) {
        // The int-only constructor leaves the paint unset until applyFace supplies it.
        return TextStyle.applyFace(new TextStyle(flags), face, style, flags);
    }

    protected static TextStyle applyFace(TextStyle target, int face, int style, int flags) {
        Typeface baseFace;
        switch(face) {
            case 0: {
                baseFace = Typeface.DEFAULT;
                break;
            }
            case 32: {
                baseFace = Typeface.MONOSPACE;
                break;
            }
            case 64: {
                baseFace = Typeface.SANS_SERIF;
                break;
            }
            default: {
                // Any face other than 0, 32 or 64 is rejected.
                throw new IllegalArgumentException("unknown face " + face);
            }
        }

        // bit 1 bold, bit 2 italic, bit 4 underline
        int bold = ((style & 1) != 0) ? Typeface.BOLD : Typeface.NORMAL;
        int paintFlags = ((style & 4)==0) ? 0 : Paint.UNDERLINE_TEXT_FLAG;
        // Example: style 3 gives a bold italic face, style 4 a plain face with underline.
        Typeface typeface = Typeface.create(baseFace, ((style & 2) != 0) ? bold | Typeface.ITALIC : bold);
        Paint paint = new Paint(paintFlags);
        paint.setTypeface(typeface);
        target.setPaint(paint);
        return target;
    }

    private static Paint createPaint( Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        return paint;
    }

    protected TextStyle(int flags) {
        super();
        this.flags = flags;
    }

    protected TextStyle( Typeface typeface, int flags) {
        this(TextStyle.createPaint(typeface), flags);
    }

    protected TextStyle( Paint paint, int flags) {
        super();
        this.setPaint(paint);
        this.flags = flags;
    }

    public float getScale() {
        int flags = this.getFlags();
        // Only exact values count: flags 24 holds both bits yet scales by 1.
        return flags == 16 ? 1.5f : (flags == 8 ? 0.8f : 1f);
    }

    public Paint getPaint() {
        return this.paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
        this.fontMetrics = paint.getFontMetricsInt();
    }

    public int getFontSize() {
        // Example: text size 20 with flags 16 reports 30, with flags 8 reports 16.
        return Math.round(this.paint.getTextSize() * this.getScale());
    }

    public int getFlags() {
        return this.flags;
    }

    public int measureWidth( String text) {
        return Math.round(this.paint.measureText(text) * this.getScale());
    }
}
