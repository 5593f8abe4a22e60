package rhpa.SearchGhost3D;

/*
 * Display stand-in for the tests: Robolectric's own SurfaceView holder gives no canvas, so this
 * SurfaceHolder draws every frame into a Bitmap that a test can read under the holder's lock.
 */

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

class BitmapDisplay implements SurfaceHolder {
	final Bitmap bitmap;
	volatile int frames;

	BitmapDisplay(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	public Canvas lockCanvas() {
		return new Canvas(bitmap);
	}

	public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	public void unlockCanvasAndPost(Canvas canvas) {
		frames++;
	}

	public Rect getSurfaceFrame() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public void addCallback(Callback callback) {}
	public void removeCallback(Callback callback) {}
	public boolean isCreating() { return false; }
	public void setType(int type) {}
	public void setFixedSize(int width, int height) {}
	public void setSizeFromLayout() {}
	public void setFormat(int format) {}
	public void setKeepScreenOn(boolean screenOn) {}
	/**
	 * getSurface gives null here, unlike a real SurfaceHolder, which returns its Surface.
	 */
	public Surface getSurface() { return null; }
}
