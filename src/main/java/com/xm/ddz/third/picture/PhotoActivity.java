/*
 * Lets the user pick a photo from the gallery or take one with the camera. The photo is then
 * cropped square to the size given by ThirdAliYunData and written to that class's upload path in
 * the configured format and quality. After the file is saved, ThirdAliYunSdk is initialised.
 * Static fields me, bIsShowItem and bIsFinishPhotoActivity keep a single live instance: onCreate
 * continues only when no chooser is showing and the previous instance has finished.
 * finishPhotoActivityMe resets the flags and finishes me. Request codes are 0 for gallery, 1 for
 * camera, 4 for cropping a gallery image and 5 for cropping a camera image.
 */
package com.xm.ddz.third.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.xm.ddz.utils.PackageNameChange;
import com.xm.ddz.xiaomi.mi.XMDdz;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class PhotoActivity extends Activity{
	
    // 自定义一个返回码，用来调用照相activity和图片剪切activity 
    private static final int REQUEST_CODE_GETIMAGE_BYSDCARD = 0;  
    private static final int REQUEST_CODE_GETIMAGE_BYCAMERA = 1;
    
    /**
     * MIME type used both for the gallery pick and for the crop intents.
     */
    public static final String IMAGE_UNSPECIFIED = "image/*";
	
	
	/**
	 * The instance currently running the chooser; finishPhotoActivityMe sets it back to null.
	 */
	public static PhotoActivity me = null;
	
	/**
	 * True when no instance is active; onCreate sets it to false when it takes over.
	 */
	public static boolean bIsFinishPhotoActivity = true;
	/**
	 * True from the moment the chooser dialog is shown until finishPhotoActivityMe runs.
	 */
	public static boolean bIsShowItem = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Both flags must be in their idle state. Otherwise a second launch ends at once instead
		// of opening a second chooser.
		if(bIsShowItem == false && bIsFinishPhotoActivity == true)
		{
			me = this;
			bIsFinishPhotoActivity = false;
			// requestWindowFeature has to run before setContentView, which Android requires for
			// window features.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,	WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);   
			setContentView(PackageNameChange.getLayout("userinfo"));
			
			
			// The indices 0, 1 and 2 of this array are what the click handler below tests.
			CharSequence[] items = { "手机相册", "手机拍照" ,"取消"};
			imageChooseItem(items);
			
		}
		else
		{
			// This acts on the instance stored in me; this new one finishes too.
			finishPhotoActivityMe();
			finish();
		}
		
	}
	
    /** 
     * 选择图片页面 
     *  
     * @param items 
     */  
    
	public void imageChooseItem(CharSequence[] items) {  
        
		// The dialog is built on me, and bIsShowItem prevents a second chooser while one is open.
		if(bIsShowItem == false && me != null && !me.isFinishing())
		{

			AlertDialog imageDialog = new AlertDialog.Builder(me).setTitle("获取图片").setItems(items,
	                new DialogInterface.OnClickListener() { 
	            public void onClick(DialogInterface dialog, int item) { 
	                // 这里item是选择的方式在items数组里的下标，相册为0，拍照为1 
	                dialog.dismiss();
	                
	                if (item == 0) { 
	                    Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);  
	                    imageIntent.setType(IMAGE_UNSPECIFIED);  
	                    // The gallery result comes back with request code 0 and the chosen image's
	                    // Uri in getData.
	                    startActivityForResult(imageIntent, REQUEST_CODE_GETIMAGE_BYSDCARD);  
	                } else if (item == 1) { 
	                    Intent imageCaptureIntent = new Intent(  
	                            MediaStore.ACTION_IMAGE_CAPTURE);  
	                    // The camera writes the full photo to temp.jpg in external storage, and
	                    // onActivityResult reads it back from the same path.
	                    imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT,  
	                            Uri.fromFile(new File(Environment  
	                                    .getExternalStorageDirectory(), "temp.jpg")));  
	                    startActivityForResult(imageCaptureIntent,  
	                            REQUEST_CODE_GETIMAGE_BYCAMERA);  
				} else {
					// Index 2 is "取消" (cancel), which ends the activity.
					finishPhotoActivityMe();
				}
	            } 
	        }).create();
			
			// Back or an outside tap cancels the dialog without a click, so this listener also
			// ends the activity.
			imageDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finishPhotoActivityMe();
				}
			});
			
			imageDialog.show();
			
			// This is set only after show, and it is the flag that finishPhotoActivityMe requires
			// to be true.
			bIsShowItem = true;
		}
    } 
    
    /** 
     * 打開相冊或相机返回数据的处理方法
     *  
     * @param requestCode 
     * @param resultCode 
     * @param imageReturnIntent 
     */  
    @Override  
    protected void onActivityResult(int requestCode, int resultCode,  
            Intent imageReturnIntent) {  
        // 相册返回的,再调用图片剪辑程序去修剪图片
        if (requestCode == REQUEST_CODE_GETIMAGE_BYSDCARD) {
        	// A gallery pick that was cancelled gives a null intent. That case falls through to
        	// the RESULT_CANCELED check at the end.
        	if(null != imageReturnIntent)
        	{
        		Uri selectedImage = imageReturnIntent.getData();
                if (selectedImage != null) {  
                    // The crop result returns with request code 4 and is handled further down in
                    // this method.
                    Intent intent = new Intent("com.android.camera.action.CROP");  
                    intent.setDataAndType(selectedImage, "image/*");  
                    intent.putExtra("crop", "true");  
                    intent.putExtra("aspectX", 1);  
                    intent.putExtra("aspectY", 1);  
                    intent.putExtra("outputX",ThirdAliYunData.mThirdAliYunData.getPFileWidth());  
                    intent.putExtra("outputY", ThirdAliYunData.mThirdAliYunData.getPFileHeight());  
                    // return-data true asks the crop activity to return the bitmap in the "data"
                    // extra, which the code reads when request code 4 or 5 comes back.
                    intent.putExtra("return-data", true);  
                    startActivityForResult(intent, 4);  
                }
        	}
            
        }  
  
        // 如果是调用相机拍照时  
        if (requestCode == REQUEST_CODE_GETIMAGE_BYCAMERA) {  
        	// Any camera result other than RESULT_OK ends the activity here.
        	if (resultCode == RESULT_OK) {
        		File temp = new File(Environment.getExternalStorageDirectory()  
        				+ "/temp.jpg");  
        		// The camera path goes through startPhotoZoom, so its crop result returns with
        		// code 5 rather than 4.
        		startPhotoZoom(Uri.fromFile(temp));  
        	}
        	else
        	{
        		finishPhotoActivityMe();
        		return ;
        	}
      
        }  
  
        // 取得裁剪后的图片  
        if (requestCode == 4) {  
            /** 
             * 非空判断一定要做：剪裁后不满意而放弃时， 
             * 返回的数据为空，不判断会报NullException 
             */  
        	if(null != imageReturnIntent)
        	{
            	// The cropped bitmap is read from the "data" extra set up by return-data.
            	Bitmap bmp = imageReturnIntent.getParcelableExtra("data");  
                ByteArrayOutputStream stream = new ByteArrayOutputStream();   
                  
                bmp.compress(Bitmap.CompressFormat.JPEG, ThirdAliYunData.mThirdAliYunData.getCompressQuality(), stream);
               
                // The file written to disk is the one GetandSaveCurrentImage encodes, with format
                // and quality from ThirdAliYunData.
                GetandSaveCurrentImage(bmp);
        	}   
        }  
        else if(requestCode == 5)
        {
        	if(null != imageReturnIntent)
        	{
        		Bundle extras = imageReturnIntent.getExtras();
        		if (extras != null) {
        			// This mirrors the code-4 branch for the camera path, with an extra check that
        			// the intent carries extras.
        			Bitmap bmp = imageReturnIntent.getParcelableExtra("data");  
        			ByteArrayOutputStream stream = new ByteArrayOutputStream();   
        			
                   bmp.compress(Bitmap.CompressFormat.JPEG, ThirdAliYunData.mThirdAliYunData.getCompressQuality(), stream);
        			
                   GetandSaveCurrentImage(bmp);
             }	
        	}
        }
        
        // Cancelling at any step ends the activity.
        if(resultCode == RESULT_CANCELED)
        {
        	finishPhotoActivityMe();
        	return ;
        }
    }  
    /** 
     * 调用图片剪辑程序 
     *  
     * @param uri 
     */  
    public void startPhotoZoom(Uri uri) {  
        Log.i("","UserInfoActivity uri = " +uri);
        Intent intent = new Intent("com.android.camera.action.CROP");  
        intent.setDataAndType(uri, "image/*");  
        // crop为true是设置在开启的intent中设置显示的view可以剪裁  
        intent.putExtra("crop", "true");  
  
        // aspectX aspectY 是宽高的比例  
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
  
        // outputX outputY 是剪裁图片的宽高  
        intent.putExtra("outputX", ThirdAliYunData.mThirdAliYunData.getPFileWidth());  
        intent.putExtra("outputY", ThirdAliYunData.mThirdAliYunData.getPFileHeight());  
        intent.putExtra("return-data", true);  
        // Request code 5 marks a crop that started from a camera photo.
        startActivityForResult(intent, 5);  
        
    }  
    
    
    /** 
     * 保存裁剪之后的图片数据 
     */  
    private void GetandSaveCurrentImage(Bitmap mBitmap) {  
        // The folder and the file name both come from ThirdAliYunData, giving the path SavePath +
        // "/" + getOssFileName().
        String SavePath = ThirdAliYunData.mThirdAliYunData.getUploadFilePath();  
        Log.i("","UserInfoActivity SavePath = " +SavePath);
       
        //保存Bitmap  
        try {  
            File path = new File(SavePath);  
            //文件   
            String filepath = SavePath + "/" + ThirdAliYunData.mThirdAliYunData.getOssFileName() ;  
            Log.i("","UserInfoActivity filepath = " +filepath);
            File file = new File(filepath);  
            // The folder is created before the file, because createNewFile fails when the parent
            // folder is missing.
            if(!path.exists())  
            {  
                path.mkdirs();  
            }  
            if(!file.exists())  
            {  
                    file.createNewFile();  
            }  
              
            FileOutputStream fos = new FileOutputStream(file);  
            if (null != fos)  
            {  
            	// A format of "1" selects PNG and any other value selects JPEG. PNG is lossless,
            	// so Android ignores the quality value for it.
            	if (ThirdAliYunData.mThirdAliYunData.getCompressFormat().equals("1"))
            	{
            		mBitmap.compress(Bitmap.CompressFormat.PNG, ThirdAliYunData.mThirdAliYunData.getCompressQuality(), fos);  
        		}
        		else
        		{
        			mBitmap.compress(Bitmap.CompressFormat.JPEG, ThirdAliYunData.mThirdAliYunData.getCompressQuality(), fos);  
        		}

                fos.flush();  
                fos.close();  
                
                if (XMDdz.mContext != null)
                {
                	// The AliYun SDK is initialised only after the file is flushed and closed, and
                	// only when XMDdz.mContext is set.
                	ThirdAliYunSdk.initAliYunSdk(XMDdz.mContext);
                }
            }  

        } catch (Exception e) {  
            // Any I/O error is printed, the AliYun SDK is not started and the activity closes.
            e.printStackTrace();  
            finishPhotoActivityMe();
        }  
       
        
    }  
    @SuppressLint("NewApi")
	public long getBitmapsize(Bitmap bitmap) {
        // getByteCount exists from API 12 (HONEYCOMB_MR1) onward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getByteCount();
        }
        // Pre HC-MR1 
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
	   
    /**
     * All four conditions must hold, so a repeat call, or a call made while no chooser is showing,
     * does nothing.
     */
    public static void finishPhotoActivityMe()
    {
    	if(me != null && bIsShowItem == true && bIsFinishPhotoActivity == false && !me.isFinishing())
    	{
    		bIsShowItem = false;
    		bIsFinishPhotoActivity = true;
    		// The flags are reset before me.finish, and me is then set to null, so the next launch
    		// of this activity passes the onCreate check.
    		me.finish();
    		me = null;
    		
    		
    	}
    }

}
