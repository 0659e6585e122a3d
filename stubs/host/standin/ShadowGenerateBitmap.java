package standin;

import com.dalmeren.sdk.function.interboard.GenerateBitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native library libimage_handle: matrixProcess turns w*h ARGB pixels into the
 * printer's raster, one bit a dot, 8 dots a byte, the leftmost dot in the most significant bit,
 * a dark dot set.
 */
@Implements(GenerateBitmap.class)
public class ShadowGenerateBitmap {

    @Implementation
    protected static byte[] matrixProcess(int[] matrix, int w, int h) {
        int rowBytes = (w + 7) / 8;
        byte[] raster = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = matrix[y * w + x];
                int gray = (((argb >> 16) & 0xff) * 30 + ((argb >> 8) & 0xff) * 59 + (argb & 0xff) * 11) / 100;
                boolean dark = ((argb >>> 24) >= 0x80) && gray < 128;
                if (dark) {
                    raster[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        return raster;
    }
}
