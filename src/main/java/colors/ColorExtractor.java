package colors;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.palette.graphics.Palette;

/**
 * The colour an image is mostly made of (the home header takes it as the page colour behind the
 * header image); white when the image gives none.
 */
public final class ColorExtractor {
    private ColorExtractor() {
    }

    public static int extractColor(Bitmap bitmap) {
        // A recycled bitmap has no pixels to read, and Palette would reject it.
        if (bitmap == null || bitmap.isRecycled()) {
            return Color.WHITE;
        }
        // White also when Palette finds no swatch.
        return Palette.from(bitmap).generate().getDominantColor(Color.WHITE);
    }
}
