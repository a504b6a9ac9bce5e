/*
 * Launches the camera so it writes a full-size photo into a timestamped JPEG under an app folder
 * on external storage, then reads that photo back for display and upload. cameraMethod builds the
 * target path through getImgPath, which sets the static strImgPath and saves it in the "image"
 * preferences under sp_string. showPic later decodes from that same static strImgPath, so
 * cameraMethod must have run first. showPic rotates only the displayed copy by the angle from
 * getBitmapDegree and returns the downsampled image as Base64. clearCacheImage empties the folder
 * that getImagePath names.
 */
package apps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import cn.selnorex.pedometer.application.GlobalApp;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import me.drakeet.materialdialog.R;

public class CaremaUtil {
	/**待上传图片的全路径名称*/
	public static String strImgPath ="";
	/**待上传图片的路径不包括图片名称*/
	public static String imgPath ="";
	private static File out;
	/**
	 * sp and editor are assigned only in cameraMethod; getImgPath saves the path only when sp is
	 * non-null, so calling getImgPath before any cameraMethod stores nothing.
	 */
	public static SharedPreferences sp;
	public static SharedPreferences.Editor editor;
	
	public static String sp_string = "pic_url";
	/**
	 * 拍照
	 * @param ctx
	 * @param requestCode 拍照请求码
	 * @return 图片名
	 */
	public static String cameraMethod(Activity ctx,int requestCode) {
		sp = ctx.getSharedPreferences("image", Context.MODE_PRIVATE);
		editor = sp.edit();
		
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String  status=Environment.getExternalStorageState();
		// Only with mounted storage is a target file named and the camera started; otherwise the
		// user sees a toast and no activity result follows.
		if(
		status.equals(Environment.MEDIA_MOUNTED))
		{
			strImgPath =getImgPath();
			File imgFile = new File(strImgPath);
        	// Passing a file Uri as EXTRA_OUTPUT makes the camera write the full-size image to
        	// strImgPath instead of returning a small thumbnail in the result intent.
        	Uri uri = Uri.fromFile(imgFile);
        	Logger.e("", "Uri--->"+uri.toString());
        	imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        	ctx.startActivityForResult(imageCaptureIntent,requestCode);
        	// getImageName reads the clock again, so this logged name can differ from the one
        	// inside strImgPath when a second boundary has passed.
        	Logger.i("", "imageName---"+getImageName());
		}else{
			Toast.makeText(ctx, "没有储存卡", Toast.LENGTH_SHORT).show();
		}
		// The name of the file in strImgPath when the camera was asked, else a new one.
		return status.equals(Environment.MEDIA_MOUNTED) ? new File(strImgPath).getName() : getImageName();
	}
	/**
	 * 采集到的照片保存到相应的文件下
	 * @return 照片的全路径
	 */
	public static String getImgPath(){
		String imageName ="";
		imgPath = getImagePath();
		Logger.i("", imgPath);	
		
		Logger.i("", "图片存放的路径-----"+strImgPath);
		
		// The name is fourteen digits from year down to second plus ".jpg", so two calls within
		// the same second produce the same file name.
		imageName = getImageName();
		Logger.i("", "图片全名路径---"+imageName);
		
		try {
			out = new File(imgPath);
			// mkdirs creates every missing parent folder; its result is only logged, and a failure
			// shows up later when the camera cannot write.
			if(!out.exists()){
				Logger.i("", "該文件不存在，準備新建該文件");
				boolean isCreate =out.mkdirs();
				Logger.i("", "文件創建："+isCreate);
			}else{
				Logger.i("", "該文件已經存在");
			}
			out = new File(imgPath, imageName);//地址
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// imgPath already ends with "/", so plain concatenation gives a valid full path.
		strImgPath = imgPath+imageName;//获取一个全名称
		
		if(null != sp){
			editor.putString(sp_string, strImgPath);
			editor.commit();
		}		
		Logger.i("", strImgPath);
		return strImgPath;
	}
	
	public static String getImagePath() {
		// Needs GlobalApp.globalApp to be set; the trailing "/" is relied on by getImgPath and
		// clearCacheImage.
		String imagePath =  Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+GlobalApp.globalApp.getString(R.string.app_name)+"/approvalPic/";
		 return imagePath;
	}
	
	public static String getImageName() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		String imageName = formatter.format(date)+".jpg";
		return imageName;
	}
	
	/**
	 * Reads the file named by strImgPath, not the image carried in data.
	 */
	public static String showPic(Activity ctx,Intent data, ImageView imageView){
		 String iamgeStr = new String();
		 File file = new  File(strImgPath);
         try { 
        	 Uri uri = Uri.fromFile(file);
        	 BitmapFactory.Options options = new BitmapFactory.Options();     
             // First pass decodes only the bounds; the second pass uses a fixed sample size of 4,
             // so each side shrinks to a quarter, e.g. 4000x3000 becomes 1000x750.
             options.inJustDecodeBounds = true;
             InputStream in = ctx.getContentResolver().openInputStream(uri);
             BitmapFactoryInstrumentation.decodeStream(in, null, options);
             in.close();
             options.inSampleSize = 4;//缩小比例
             options.inJustDecodeBounds = false;
             in = ctx.getContentResolver().openInputStream(uri);
             Bitmap bitmap = BitmapFactoryInstrumentation.decodeStream(in, null, options);
             in.close();
             // Adds the downsampled bitmap to the gallery as a new entry and asks the media
             // scanner to index the full-size file too.
             MediaStore.Images.Media.insertImage(ctx.getContentResolver(), bitmap, null, null);
             ctx.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

             int degree = getBitmapDegree(strImgPath);
             Matrix matrix = new Matrix();
             matrix.postRotate(degree);

             // Rotation applies only to the copy shown in imageView; the Base64 string below is
             // built from the unrotated bitmap.
             Bitmap returnBm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
             imageView.setImageBitmap(returnBm);

             ByteArrayOutputStream baos = new ByteArrayOutputStream();
             // PNG is lossless, so the quality value 100 has no effect, and Base64.DEFAULT inserts
             // line breaks into the output.
             bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
             byte[] bitmapByte = baos.toByteArray();
             iamgeStr = Base64.encodeToString(bitmapByte, Base64.DEFAULT);
             Logger.i("iamgeStr", iamgeStr);
         } catch (FileNotFoundException e) {
             e.printStackTrace();
         }catch (Exception e){
             e.printStackTrace();
         }
         // Any failure leaves the empty string as the result.
         return iamgeStr;
	}
	/**
	 * 清除所有缓存
	 */
	public static void clearCacheImage() {
		File filecache = new File(getImagePath());
		Logger.i("", "filecache---"+filecache.getPath());
		// listFiles returns null when the folder is missing or unreadable; only plain files are
		// deleted and subfolders stay.
		if(filecache != null && filecache.listFiles() != null) {
		for( File file: filecache.listFiles())  {
		    if(file.isFile()) {
		        file.delete();
		        Logger.i("", "删除所有文件");
		    }
		   }
		}
	}
	
    /**
     * Maps the EXIF orientation to clockwise degrees; mirrored orientations, a missing tag and an
     * unreadable file all give 0.
     */
    public static int getBitmapDegree(String path) {
        int degree = 0;
        try {
            // 从指定路径下读取图片，并获取其EXIF信息
            ExifInterface exifInterface = new ExifInterface(path);
            // 获取图片的旋转信息
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.e("jxf", "orientation" + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
