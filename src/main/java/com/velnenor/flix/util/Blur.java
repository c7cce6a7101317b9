package com.velnenor.flix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.velnenor.flix.debug.Logx;

/**
 * Blur helpers.
 */
public class Blur {

    private static boolean sLibraryLoaded = false;
    private static boolean sLibraryFailed = false;

    /**
     * Two-pass box blur in place on packed ARGB ints, horizontal then vertical, repeated
     * iterations times. Pixels past an edge are taken as copies of that edge pixel. Needs size >=
     * 1 and width, height >= 1; with height = 1 every column is only one pixel tall.
     */
    public static void boxBlurArgb(int[] pixels, int width, int height, int size, int iterations, float alpha) {
        int[] cache  = new int[size];
        int   size_1 = size-1;
        int   size_2 = size/2;
        int   wsize2 = size_2*width;
        // 16.16 fixed-point reciprocal of size, scaled by the 2*iterations-th root of alpha,
        // because both passes of every iteration apply the factor. Example: size 5, alpha 1 gives
        // 65536/5+1 = 13108, so a sum of 5*200 = 1000 maps to (1000*13108)>>16 = 200.
        int   size_f = (int)(Math.pow(alpha, 0.5 / iterations)*65536.0f)/size+1;
        for(int it = 0; it < iterations; it++)
        {
            // ip is reset to the row start after each row because the inner loop leaves it one
            // past the row end.
            for(int y = 0, ip = 0; y < height; y++, ip = y*width)
            {
                int a = 0, r = 0, g = 0, b = 0, rp = 0;
                // The row's edge pixels are read before any write, so later writes in the row
                // can't change the padding value.
                int pixel_start = pixels[ip]; // Start edge pixel
                int pixel_last  = pixels[ip+width-1]; // End edge pixel
                // Init cache with the start pixel
                for(int k = 0; k < size; k++)
                {
                    cache[k] = pixel_start;
                }
                // Init sum of values in cache
                a += size*(pixel_start>>24&0xff);
                r += size*(pixel_start>>16&0xff);
                g += size*(pixel_start>> 8&0xff);
                b += size*(pixel_start>> 0&0xff);
                for(int x = 0; x < width; x++, ip++)
                {
                    // Remove first element in cache from sum
                    int pixup = cache[rp];
                    a -= pixup>>24&0xff;
                    r -= pixup>>16&0xff;
                    g -= pixup>> 8&0xff;
                    b -= pixup>> 0&0xff;
                    // Put last element in cache on place of first element which is used again
                    pixup = ((x >= width-size_2) ? pixel_last : pixels[ip+size_2]);
                    cache[rp]  = pixup;
                    // Add element in the cache to sum
                    a += pixup>>24&0xff;
                    r += pixup>>16&0xff;
                    g += pixup>> 8&0xff;
                    b += pixup>> 0&0xff;
                    // Store sum of new pixel
                    pixels[ip] = (((a*size_f)>>16)<<24) | (((r*size_f)>>16)<<16) | (((g*size_f)>>16)<<8) | ((b*size_f)>>16);
                    // Increase sum location in cache
                    rp = rp < size_1 ? rp+1 : 0;
                }
            }
            // The vertical pass reads the output of the horizontal pass, so the order of the two
            // passes matters for in-place data.
            for(int x = 0, ip = 0; x < width; x++, ip = x)
            {
                int a = 0, r = 0, g = 0, b = 0, rp = 0;
                int pixel_start = pixels[ip]; // Start edge pixel
                int pixel_last  = pixels[ip+width*(height-1)]; // End edge pixel
                // Init cache with the start pixel
                for(int k = 0; k < size; k++)
                {
                    cache[k] = pixel_start;
                }
                // Init sum of values in cache
                a += size*(pixel_start>>24&0xff);
                r += size*(pixel_start>>16&0xff);
                g += size*(pixel_start>> 8&0xff);
                b += size*(pixel_start>> 0&0xff);
                for(int y = 0; y < height; y++, ip += width)
                {
                    // Remove first element in cache from sum
                    int pixup = cache[rp];
                    a -= pixup>>24&0xff;
                    r -= pixup>>16&0xff;
                    g -= pixup>> 8&0xff;
                    b -= pixup>> 0&0xff;
                    // Put last element in cache on place of first element which is used again
                    pixup = ((y >= height-size_2) ? pixel_last : pixels[ip+wsize2]);
                    cache[rp]  = pixup;
                    // Add element in the cache to sum
                    a += pixup>>24&0xff;
                    r += pixup>>16&0xff;
                    g += pixup>> 8&0xff;
                    b += pixup>> 0&0xff;
                    // Store sum of new pixel
                    pixels[ip] = (((a*size_f)>>16)<<24) | (((r*size_f)>>16)<<16) | (((g*size_f)>>16)<<8) | ((b*size_f)>>16);
                    // Increase sum location in cache
                    rp = rp < size_1 ? rp+1 : 0;
                }
            }
        }
    }

    /**
     * Same blur as boxBlurArgb with no alpha channel; the output alpha is always forced to 0xFF.
     */
    public static void boxBlurRgb(int[] pixels, int width, int height, int size, int iterations) {
        int[] cache  = new int[size];
        int   size_1 = size-1;
        int   size_2 = size/2;
        int   wsize2 = size_2*width;
        // 16.16 reciprocal of size; the +1 rounds up so a flat colour keeps its value and isn't
        // darkened by truncation.
        int   size_f = 65536/size+1;
        for(int it = 0; it < iterations; it++)
        {
            for(int y = 0, ip = 0; y < height; y++, ip = y*width)
            {
                int r = 0, g = 0, b = 0, rp = 0;
                int pixel_start = pixels[ip]; // Start edge pixel
                int pixel_last  = pixels[ip+width-1]; // End edge pixel
                // Init cache with the start pixel
                for(int k = 0; k < size; k++)
                {
                    cache[k] = pixel_start;
                }
                // Init sum of values in cache
                r += size*(pixel_start>>16&0xff);
                g += size*(pixel_start>> 8&0xff);
                b += size*(pixel_start>> 0&0xff);
                for(int x = 0; x < width; x++, ip++)
                {
                    // Remove first element in cache from sum
                    int pixup = cache[rp];
                    r -= pixup>>16&0xff;
                    g -= pixup>> 8&0xff;
                    b -= pixup>> 0&0xff;
                    // Put last element in cache on place of first element which is used again
                    pixup = ((x >= width-size_2) ? pixel_last : pixels[ip+size_2]);
                    cache[rp]  = pixup;
                    // Add element in the cache to sum
                    r += pixup>>16&0xff;
                    g += pixup>> 8&0xff;
                    b += pixup>> 0&0xff;
                    // Store sum of new pixel
                    pixels[ip] = 0xFF000000 | (((r*size_f)>>16)<<16) | (((g*size_f)>>16)<<8) | ((b*size_f)>>16);
                    // Increase sum location in cache
                    rp = rp < size_1 ? rp+1 : 0;
                }
            }
            for(int x = 0, ip = 0; x < width; x++, ip = x)
            {
                int r = 0, g = 0, b = 0, rp = 0;
                int pixel_start = pixels[ip]; // Start edge pixel
                int pixel_last  = pixels[ip+width*(height-1)]; // End edge pixel
                // Init cache with the start pixel
                for(int k = 0; k < size; k++)
                {
                    cache[k] = pixel_start;
                }
                // Init sum of values in cache
                r += size*(pixel_start>>16&0xff);
                g += size*(pixel_start>> 8&0xff);
                b += size*(pixel_start>> 0&0xff);
                for(int y = 0; y < height; y++, ip += width)
                {
                    // Remove first element in cache from sum
                    int pixup = cache[rp];
                    r -= pixup>>16&0xff;
                    g -= pixup>> 8&0xff;
                    b -= pixup>> 0&0xff;
                    // Put last element in cache on place of first element which is used again
                    pixup = ((y >= height-size_2) ? pixel_last : pixels[ip+wsize2]);
                    cache[rp]  = pixup;
                    // Add element in the cache to sum
                    r += pixup>>16&0xff;
                    g += pixup>> 8&0xff;
                    b += pixup>> 0&0xff;
                    // Store sum of new pixel
                    pixels[ip] = 0xFF000000 | (((r*size_f)>>16)<<16) | (((g*size_f)>>16)<<8) | ((b*size_f)>>16);
                    // Increase sum location in cache
                    rp = rp < size_1 ? rp+1 : 0;
                }
            }
        }
    }

    /**
     * @see #boxBlurRgb(int[], int, int, int, int)
     */
    public static void boxBlurRgb(Bitmap bitmap, int size, int iterations) {
		// The native path receives the caller's iterations; the fallback below always runs two
		// iterations.
		if (ensureNativeLibraryLoaded()) {
			nativeBoxBlurRgb(bitmap, size, iterations);
		} else {
			// Slow version

	        int w = bitmap.getWidth();
	        int h = bitmap.getHeight();
	        
	        int[] pixels = new int[w*h];
	        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
	        
	        boxBlurRgb(pixels, w, h, size, 2);
	
	        // Writes the result back into the same bitmap, so the bitmap has to be mutable.
	        new Canvas(bitmap).drawBitmap(pixels, 0, w, 0, 0, w, h, false, null);
		}
    }

    /**
     * @see #boxBlurArgb(int[], int, int, int, int, float)
     */
    public static void boxBlurArgb(Bitmap bitmap, int size, int iterations) {
        boxBlurArgb(bitmap, size, iterations, 1.0f);
    }

    /**
     * @see #boxBlurArgb(int[], int, int, int, int, float)
     */
    public static void boxBlurArgb(Bitmap bitmap, int size, int iterations, float alpha) {
        if (ensureNativeLibraryLoaded()) {
            nativeBoxBlurArgb(bitmap, size, iterations, alpha);
        } else {
			// Slow version

	        int w = bitmap.getWidth();
	        int h = bitmap.getHeight();
	        
	        int[] pixels = new int[w*h];
	        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
	        
	        // Blurring premultiplied values stops colour from fully transparent pixels bleeding
	        // into their neighbours.
	        premultiplyAlpha(pixels);
	        boxBlurArgb(pixels, w, h, size, 2, alpha);
	        unpremultiplyAlpha(pixels);
	
	        // Cleared first because the draw below blends with hasAlpha true, and drawing over the
	        // old contents would mix them in.
	        bitmap.eraseColor(0x00000000);
	        new Canvas(bitmap).drawBitmap(pixels, 0, w, 0, 0, w, h, true, null);
		}
    }
    
    private static void premultiplyAlpha(int[] pixels) {
        int nbrPixels = pixels.length;
        for (int i = 0; i < nbrPixels; ++i) {
            int c = pixels[i];
            int a = c >>> 24;
            if (a != 0xff) {
	            if (a == 0x00) {
	                pixels[i] = 0;
	            } else {
	                int r = c >> 16 & 0x000000ff;
	                int g = c >> 8  & 0x000000ff;
	                int b = c       & 0x000000ff;
	                // Rounded premultiply: (c*a+255)>>8. Example: c = 255, a = 128 gives
	                // (32640+255)>>8 = 128.
	                r = r*a+255 >> 8;
	                g = g*a+255 >> 8;
	                b = b*a+255 >> 8;
	                pixels[i] = a << 24 | r << 16 | g << 8 | b;
	            }
            }
        }
    }

    private static void unpremultiplyAlpha(int[] pixels) {
        int nbrPixels = pixels.length;
        for (int i = 0; i < nbrPixels; ++i) {
            int c = pixels[i];
            int a = c >>> 24;
            if (a != 0xff && a != 0x00) {
                // 16.16 reciprocal of a with 255 folded in. Example: a = 128 gives 16711680/128 =
                // 130560, and 128*130560>>16 = 255.
                int f = 0x00ff0000 / a;
                int r = c >> 16 & 0x000000ff;
                int g = c >> 8  & 0x000000ff;
                int b = c       & 0x000000ff;
                r = r*f >> 16;
                g = g*f >> 16;
                b = b*f >> 16;
                pixels[i] = a << 24 | r << 16 | g << 8 | b;
            }
        }
    }
    
    public static native boolean nativeBoxBlurArgb(Bitmap bitmap, int size, int iterations, float alpha);
    public static native boolean nativeBoxBlurRgb(Bitmap bitmap, int size, int iterations);

    /**
     * Tries to load once. A failure is remembered so the load isn't retried on every call, and
     * later calls take the Java path.
     */
    public static boolean ensureNativeLibraryLoaded() {
        if (!sLibraryLoaded && !sLibraryFailed) {
            try {
                System.loadLibrary("flixnatives");
                sLibraryLoaded = true;
            } catch (Throwable t) {
                sLibraryFailed = true;
                Logx.Short.v("Flix native library not available.");
            }
        }
        return sLibraryLoaded;
    }

}
