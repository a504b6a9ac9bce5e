/*
 * Robolectric tests, run with native graphics, of CaremaUtil's photo handling. The first test
 * follows a photo from the camera request through writing, display and clearing. The second test
 * checks the angle read from each EXIF orientation. cameraWrites fakes the camera's output with a
 * real JPEG whose orientation tag is set afterwards, so CaremaUtil reads that file from disk
 * exactly as it would a real photo. Both tests work in the sandbox's external storage.
 */
package apps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaremaUtilTest {

	/** The camera app writes a 40x20 photo, its orientation in EXIF. */
	private static void cameraWrites(String path, int orientation) throws Exception {
		// A landscape 40x20 image, so a 90-degree turn shows up as swapped width and height.
		Bitmap photo = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(path);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The orientation tag is added after compress because compress writes none; saveAttributes
		// rewrites the file in place.
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	@Test
	public void aPhotoIsTakenIntoThePictureFolderShownTurnedAndCleared() throws Exception {
		// External storage is marked as mounted so that cameraMethod can build its path under the
		// external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		// The request code passed in must come back on the started intent, and the returned name
		// is 14 digits followed by ".jpg".
		String name = CaremaUtil.cameraMethod(screen, 7);
		assertTrue(name.matches("\\d{14}\\.jpg"));
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
		assertEquals(7, asked.requestCode);
		Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// strImgPath is static state, set by cameraMethod and read again by cameraWrites and
		// showPic below.
		assertEquals(CaremaUtil.strImgPath, output.getPath());
		assertTrue(output.getPath().startsWith(Environment.getExternalStorageDirectory() + "/Pedometer/approvalPic/"));

		cameraWrites(CaremaUtil.strImgPath, ExifInterface.ORIENTATION_ROTATE_90);
		ImageView view = new ImageView(screen);
		// The encoded PNG is 10 wide, a quarter of the 40-pixel photo. The view's bitmap is 5x10,
		// the same quarter size turned 90 degrees so that width and height swap.
		byte[] png = Base64.decode(CaremaUtil.showPic(screen, new Intent(), view), Base64.DEFAULT);
		assertEquals(10, BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(5, shown.getWidth());
		assertEquals(10, shown.getHeight());

		// The folder must still exist after clearing, since listFiles on a missing folder gives
		// null, and it must be empty.
		CaremaUtil.clearCacheImage();
		assertEquals(0, new File(CaremaUtil.getImagePath()).listFiles().length);
	}

	@Test
	public void exifAnglesAreTheThreeRotationsAndZeroOtherwise() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "exif");
		dir.mkdirs();
		// Only the three rotation values give an angle; a flip and the normal orientation both map
		// to 0.
		int[][] cases = {{ExifInterface.ORIENTATION_ROTATE_180, 180}, {ExifInterface.ORIENTATION_ROTATE_270, 270},
				{ExifInterface.ORIENTATION_FLIP_HORIZONTAL, 0}, {ExifInterface.ORIENTATION_NORMAL, 0}};
		for (int[] c : cases) {
			String path = new File(dir, c[0] + ".jpg").getPath();
			cameraWrites(path, c[0]);
			assertEquals(c[1], CaremaUtil.getBitmapDegree(path));
		}
		// A file that does not exist reads as 0 degrees instead of throwing.
		assertEquals(0, CaremaUtil.getBitmapDegree(new File(dir, "missing.jpg").getPath()));
	}
}
