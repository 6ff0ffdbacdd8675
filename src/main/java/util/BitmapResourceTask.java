package util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

/**
 * Decodes a drawable resource off the UI thread, sampled down to about the given size, and sets it
 * on the ImageView.
 */
public class BitmapResourceTask extends AsyncTask<Integer, Void, Bitmap> {

	private final ImageView mImageView;
	private final Context mContext;
	private final int mWidth;
	private final int mHeight;

	public BitmapResourceTask(ImageView imageView, Context context, int width, int height) {
		mImageView = imageView;
		mContext = context;
		mWidth = width;
		mHeight = height;
	}

	@Override
	protected Bitmap doInBackground(Integer... resIds) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(mContext.getResources(), resIds[0], options);
		// Halves the sample size while the result would still cover the requested size.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= mWidth && options.outHeight / (sample * 2) >= mHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeResource(mContext.getResources(), resIds[0], options);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		mImageView.setImageBitmap(bitmap);
	}
}
