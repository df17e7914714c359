/*
 * Prepares camera photos. getPhotoUri names a target file, and decodeScaledBitmap loads it with
 * its longer side at maxImageSize, turned upright by its EXIF orientation. compressToJpeg turns
 * the result into bytes, and getRealPathFromUri maps a content URI to a file path through the
 * _data column.
 */
package de.rennotia.android.services;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class PhotoUtils
{
	public static int maxImageSize = 1024;
	public static int maxSampleSize = 1024;

	public static Uri getPhotoUri(Context context)
	{
		File file = createPhotoFile(context);
		if(file == null)
			return null;
		else
			return Uri.fromFile(file);
	}

	@SuppressLint({"WorldWriteableFiles"})
	@TargetApi(Build.VERSION_CODES.FROYO)
	private static File createPhotoFile(Context context)
	{
		File file;
		boolean exists;
		// With mounted external storage on API 8 or later, the photo goes to the public Pictures
		// folder, named by the time to the second, so two calls in the same second share a name.
		// Otherwise it goes to an internal file named image.
		if("mounted".equals(Environment.getExternalStorageState()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			File picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "");
			exists = picturesDir.exists();
			file = null;
			if(exists || picturesDir.mkdirs())
				file = new File((new StringBuilder()).append(picturesDir.getPath()).append(File.separator).append("IMG_").append((new SimpleDateFormat("yyyyMMdd_HHmmss")).format(new Date())).append(".jpg").toString());
		} else
		{
			File internalFile = new File((new StringBuilder()).append(context.getFilesDir()).append("/image").toString());
			try
			{
				// The internal file is private to the app.
				context.openFileOutput("image", Context.MODE_PRIVATE).close();
				file = internalFile;
			}
			catch(FileNotFoundException fileNotFoundException)
			{
				file = null;
			}
			catch(IOException ioException)
			{
				file = null;
			}
		}
		return file;
	}

	public static Bitmap decodeScaledBitmap(String path)
	{
		Bitmap bitmap;
		try
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This first pass reads only the width and height, without allocating pixels.
			BitmapFactory.decodeFile(path, options);
			int height = options.outHeight;
			int width = options.outWidth;
			int maxDimension = width;
			if(width <= height)
				maxDimension = height;
			int orientation = (new ExifInterface(path)).getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);
			float rotation;
			if(orientation == ExifInterface.ORIENTATION_ROTATE_90)
				rotation = 90F;
			else
			if(orientation == ExifInterface.ORIENTATION_ROTATE_180)
				rotation = 180F;
			else
			if(orientation == ExifInterface.ORIENTATION_ROTATE_270)
				rotation = 270F;
			else
				rotation = 0.0F;
			// Largest power of two that keeps the sampled image at least maxSampleSize.
			options.inSampleSize = (int)Math.pow(2D, (int)Math.floor(Math.log((double)maxDimension / (double)maxSampleSize) / Math.log(2D)));
			options.inJustDecodeBounds = false;
			// For a 4000×3000 photo, 4000/1024 ≈ 3.9 and log2 ≈ 1.97, which floors to 1 for a
			// sample size of 2, so a 2000×1500 bitmap is decoded. Below 1024 the exponent is
			// negative and the cast gives 0, which BitmapFactory treats as 1.
			Bitmap decoded = BitmapFactory.decodeFile(path, options);
			Matrix matrix = new Matrix();
			// The longer side is scaled to exactly maxImageSize, so 2000×1500 becomes 1024×768,
			// and smaller images are scaled up.
			if(width > height)
				matrix.postScale((1.0F * (float)maxImageSize) / (float)decoded.getWidth(), (1.0F * (float)maxImageSize) / (float)decoded.getWidth());
			else
				matrix.postScale((1.0F * (float)maxImageSize) / (float)decoded.getHeight(), (1.0F * (float)maxImageSize) / (float)decoded.getHeight());
			// Rotation follows scaling, so a 90° or 270° turn swaps the final width and height.
			matrix.postRotate(rotation);
			bitmap = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}

	public static byte[] compressToJpeg(Bitmap bitmap)
	{
		ByteArrayOutputStream outputStream;
		outputStream = new ByteArrayOutputStream();
		// Quality 30 trades detail for smaller output.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 30, outputStream);
		return outputStream.toByteArray();
	}

	public static String getRealPathFromUri(Activity activity, Uri uri)
	{
		String pathString = null;
		Cursor cursor = activity.managedQuery(uri, new String[] {
			"_data"
		}, null, null, null);
		if(cursor != null)
		{
			// Only the first row is read.
			cursor.moveToFirst();
			pathString = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		}
		return pathString;
	}
}
