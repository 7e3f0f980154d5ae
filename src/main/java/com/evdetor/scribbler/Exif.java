/*
 * Rotates bitmaps by building a rotation Matrix and letting Bitmap.createBitmap produce a new,
 * filtered bitmap of the turned pixels.
 */
package com.evdetor.scribbler;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class Exif {

	/** Returns the bitmap turned by degrees; the same object for a null bitmap or no turn. */
	public static Bitmap rotate(Bitmap b, int degrees) {
		// degrees % 360 is also 0 for 360, -720 and so on, so full turns skip the copy too.
		if (b == null || degrees % 360 == 0)
			return b;
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	}
}
