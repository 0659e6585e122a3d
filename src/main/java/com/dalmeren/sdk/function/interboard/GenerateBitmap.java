/*
 * Renders text, asset images or bitmaps onto a white canvas 384 pixels wide and turns the result
 * into printer bytes. Each draw method builds that canvas, draws its content at a horizontal
 * position and ends in Bitmap2BinaryBytes, which reads the ARGB pixels and hands them with width
 * and height to the native matrixProcess. Image paths first go through gray2Binary, which forces
 * every pixel to pure black or white; text paths skip that step. The native library is loaded once
 * at class initialisation, and every native call depends on it.
 */
package com.dalmeren.sdk.function.interboard;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GenerateBitmap {
    /**
     * Canvas width in pixels for every generated image; only the height varies with content.
     */
    private final int WIDTH = 384;//打印纸页宽
    
    /**
     * Keeps an x position within 0..WIDTH, e.g. -10 becomes 0 and 500 becomes 384.
     */
    private int clampPosition(int pos){
	if(pos<0)
	    pos = 0;
	else 
	    if(pos >WIDTH)
		pos = WIDTH;
	return pos;
    }
    
    public byte[] drawText(ArrayList<String> data, Typeface typeface, int textSize, Paint.Align align,int pos) {
	
	Paint paint = new Paint();
	paint.setTextSize(textSize);
	paint.setTypeface(typeface);
	paint.setColor(Color.BLACK);
	paint.setTextAlign(align);
	Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();    
	// Each line gets a row of height bottom - top, so with top -24 and bottom 6 a three-line list
	// gives a 90-pixel bitmap; an empty list asks for height zero, which Bitmap.createBitmap
	// rejects with an exception.
	Bitmap bitmap = Bitmap.createBitmap(WIDTH, (fontMetrics.bottom - fontMetrics.top)*(data.size()), Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(bitmap);
	canvas.drawColor(Color.WHITE);
	pos = clampPosition(pos);
	for(int i=0;i < data.size();i++){
	    // The baseline is the row's lower edge minus bottom, e.g. 30*(0+1)-6 = 24 for the first
	    // line, so descenders stay inside their own row.
	    canvas.drawText(data.get(i), pos, (fontMetrics.bottom - fontMetrics.top)*(i+1)-fontMetrics.bottom, paint);
	}
	return Bitmap2BinaryBytes(bitmap);
    }
    
    /**
     * The x anchor comes from the alignment rather than from the caller: CENTER uses 192 and RIGHT
     * uses 384, and the Paint alignment measures text from that point.
     */
    public byte[] drawText(Typeface typeface, ArrayList<String> data, int textSize,Paint.Align align) {
	
	Paint paint = new Paint();
	paint.setTextSize(textSize);
	paint.setTypeface(typeface);
	paint.setColor(Color.BLACK);
	paint.setTextAlign(align);
	Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();    
	Bitmap bitmap = Bitmap.createBitmap(WIDTH, (fontMetrics.bottom - fontMetrics.top)*(data.size()), Bitmap.Config.ARGB_8888);
	Canvas canvas = new Canvas(bitmap);
	canvas.drawColor(Color.WHITE);
	int x = 0;
	switch (align) {
	case CENTER:
	    x = WIDTH / 2;
	    break;
	case LEFT:
	    x = 0;
	    break;
	case RIGHT:
	    x = WIDTH;
	    break;

	default:
	    break;
	}
	for(int i=0;i < data.size();i++){
	    canvas.drawText(data.get(i), x, (fontMetrics.bottom - fontMetrics.top)*(i+1)-fontMetrics.bottom, paint);
	}
	return Bitmap2BinaryBytes(bitmap);
    }

    
    public byte[] drawAssestsPicture(InputStream is) {
	Bitmap assestBitmap = BitmapFactory.decodeStream(is);
	// The output keeps the decoded image's height and config but is always 384 wide, so wider
	// images are cropped on the right and narrower ones padded with white.
	Bitmap bitmap = Bitmap.createBitmap(WIDTH, assestBitmap.getHeight(), assestBitmap.getConfig());
	Canvas canvas = new Canvas(bitmap);
	canvas.drawColor(Color.WHITE);
	try {
	    // The caller's stream is closed here, so it must not be reused; a close failure is only
	    // printed.
	    is.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	canvas.drawBitmap(assestBitmap, 0, 0, null);
	bitmap = gray2Binary(bitmap);
	return Bitmap2BinaryBytes(bitmap);
    }    

    public byte[] drawAssestsPicture(InputStream is,int pos) {
	Bitmap assestBitmap = BitmapFactory.decodeStream(is);
	Bitmap bitmap = Bitmap.createBitmap(WIDTH, assestBitmap.getHeight(), assestBitmap.getConfig());
	Canvas canvas = new Canvas(bitmap);
	canvas.drawColor(Color.WHITE);
	try {
	    is.close();
	} catch (IOException e) {
	    e.printStackTrace();
	}
	pos = clampPosition(pos);
	// The image's left edge goes at the clamped x, so whatever extends past 384 is cut off.
	canvas.drawBitmap(assestBitmap, pos, 0, null);
	bitmap = gray2Binary(bitmap);
	return Bitmap2BinaryBytes(bitmap);
    }
    
    public byte[] drawBitmap(Bitmap _bitmap,int pos) {
	Bitmap bitmap = Bitmap.createBitmap(WIDTH, _bitmap.getHeight(), _bitmap.getConfig());
	Canvas canvas = new Canvas(bitmap);
	canvas.drawColor(Color.WHITE);
	pos = clampPosition(pos);
	canvas.drawBitmap(_bitmap, pos, 0, null);
	bitmap = gray2Binary(bitmap);
	return Bitmap2BinaryBytes(bitmap);
    }

    public byte[] drawBitmap(Bitmap _bitmap) {
	Bitmap bitmap = Bitmap.createBitmap(WIDTH, _bitmap.getHeight(), _bitmap.getConfig());
	Canvas canvas = new Canvas(bitmap);
	canvas.drawColor(Color.WHITE);
	canvas.drawBitmap(_bitmap, 0, 0, null);
	bitmap = gray2Binary(bitmap);
	return Bitmap2BinaryBytes(bitmap);
    }
    
    /**
     * The pixel array is row-major, and its width and height go with it so the native side can
     * interpret it.
     */
    private byte[] Bitmap2BinaryBytes(Bitmap bitmap) {
	byte[] b = matrixProcess(getColors(bitmap), bitmap.getWidth(),
		bitmap.getHeight());
	return b;
    }

    static {
	// If the library cannot be loaded, class initialisation fails and no method of this class can
	// be used.
	System.loadLibrary("image_handle");
    }

    private static native int[] binarization(int[] matrix, int w, int h);
    
    private static native int[] binarization2(int[] matrix, int w, int h);
    
    private static native byte[] matrixProcess(int[] matrix, int w, int h);

    private Bitmap createBitmap(int[] colors, int w, int h) {
	Bitmap img = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	img.setPixels(colors, 0, w, 0, 0, w, h);
	return img;
    }
    
    private Bitmap gray2Binary(Bitmap mBitmap) {
	int width = mBitmap.getWidth();
	int height = mBitmap.getHeight();
	// Works on a mutable ARGB_8888 copy and leaves the input bitmap unchanged.
	Bitmap binarymap = mBitmap.copy(Bitmap.Config.ARGB_8888, true);
	for (int i = 0; i < width; i++) {
	    for (int j = 0; j < height; j++) {
		int col = binarymap.getPixel(i, j);
		int alpha = col & 0xFF000000;
		int red = (col & 0x00FF0000) >> 16;
		int green = (col & 0x0000FF00) >> 8;
		int blue = (col & 0x000000FF);
		// 用公式X = 0.3×R+0.59×G+0.11×B计算出X代替原来的RGB
		int gray = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
		// Luminance of 95 or less becomes black and anything higher becomes white, e.g. R=G=B=100
		// gives 100 (white) while pure red gives 76 (black).
		gray = gray<=95?0x00:0xff;
		// The source alpha is kept and only the three colour channels are replaced.
		int newColor = alpha | (gray << 16) | (gray << 8) | gray;
		binarymap.setPixel(i, j, newColor);
	    }
	}
	return binarymap;
    }

    private int[] getColors(Bitmap mBitmap) {
	// Pixel (x, y) lands at index y*width + x.
	int[] pix = new int[mBitmap.getWidth() * mBitmap.getHeight()];
	mBitmap.getPixels(pix, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(),
		mBitmap.getHeight());
	return pix;
    }
}
