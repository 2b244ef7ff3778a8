/*
 * Wraps an Android bitmap that is created blank, decoded from bytes or passed in, and hands it to
 * Painter for drawing until recycle frees it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.reflect.Field;

public class BitmapHolder {
    public Bitmap bitmap;

    public static BitmapHolder createEmpty( int width,  int height) {
        // RGB_565 stores no alpha, so the blank bitmap is fully opaque.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        return new BitmapHolder(bitmap);
    }

    public static BitmapHolder decodeBytes( byte[] data, int offset, int length) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        try {
            // The purgeable option is set by reflection; where the field cannot be set, the trace
            // is printed and decoding goes on with default options.
            Field field = options.getClass().getField("inPurgeable");
            field.setBoolean(options, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // If the bytes cannot be decoded this is null, and the size getters would then throw.
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, offset, length, options);

        return new BitmapHolder(bitmap);
    }

    public BitmapHolder(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getWidth() {
        return this.bitmap.getWidth();
    }

    public int getHeight() {
        return this.bitmap.getHeight();
    }

    public Painter createPainter() {
        return new Painter(this.bitmap);
    }

    public final void recycle() {
        // Clearing the field makes a second call do nothing.
        if(this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
    }
}
