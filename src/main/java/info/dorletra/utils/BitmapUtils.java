package info.dorletra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picture shrinking before upload.
 */
public class BitmapUtils {

	/** Longest side, in pixels, kept when decoding. */
	private static final int MAX_SIDE = 1280;

	/**
	 * Decodes srcPath (scaled down to at most MAX_SIDE pixels a side), compresses it as JPEG with
	 * falling quality until it is at most maxSize KB (or the quality floor is reached) and writes
	 * it to dstPath. Throws IllegalArgumentException when srcPath is no picture and
	 * IllegalStateException when dstPath cannot be written.
	 */
	public static void compressImage(String srcPath, String dstPath, int maxSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// A bounds-only decode. For a file that is not a picture, outWidth stays -1, so sample
		// stays 1 and the full decode below returns null.
		BitmapFactory.decodeFile(srcPath, opts);
		int sample = 1;
		// Sample doubles because BitmapFactory rounds inSampleSize down to a power of 2. For
		// example, 4000x3000 ends at 4 and decodes to 1000x750.
		while (opts.outWidth / sample > MAX_SIDE || opts.outHeight / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
		if (bitmap == null) {
			throw new IllegalArgumentException("not a picture: " + srcPath);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 90;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps 90, 80, …, 10 and stops at 10 even if still too big. A maxSize of 150
		// means 153600 bytes.
		while (baos.size() > maxSize * 1024 && quality > 10) {
			quality -= 10;
			baos.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		// Safe to recycle here because all compress passes are done and the bytes are already held
		// in baos.
		bitmap.recycle();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dstPath);
			baos.writeTo(out);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write " + dstPath, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
