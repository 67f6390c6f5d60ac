/*
 * Shows a bitmap decoded from a base64 "base64Stream" attribute in a full-size ImageView, and
 * keeps it in a PNG file in the external storage root while the window is hidden. Each instance
 * names its file after the millisecond time read in setMOMLAttribute. preVisibility saves and
 * frees the bitmap on INVISIBLE and otherwise reloads it from that file. destroyView deletes the
 * file. setMOMLAttribute creates the ImageView, so it must run before setBase64Stream or
 * preVisibility use it.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class MOMLUIBase64Image extends ControlHost {
	public static ObjectApiInfo objApiInfo = null;
	
	private String fileName = null; /*그림파일(base64) 이름*/
	private String filePath = null; /*파일 생성시 사용하는 절대경로*/
	private ImageView imageView;
	private Bitmap bitmap;
	
	public MOMLUIBase64Image(MOMLContext context, MOMLUIFrameLayout parent, WindowElement windowElement) {
		super(context, parent, windowElement);
	}
	/**
	 * The bitmap is written as "<fileName>.png" in the external storage root. Once written it is
	 * recycled and true returned, so the caller must drop its reference; a failed write leaves
	 * the bitmap and no file.
	 */
	private boolean saveBitmap() {
		FileOutputStream fosBitmap = null;
		// saveBitmap, preVisibility and destroyView each build this same path and must stay in
		// step.
		String bitmapFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
		File fileBitmap = new File(bitmapFolder + "/"+fileName+".png");
	        try{
	        	if(bitmap != null){
	        		fosBitmap = new FileOutputStream(fileBitmap);
	        		// PNG is lossless, so the quality value 100 has no effect on the output.
	        		boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fosBitmap);
	        		fosBitmap.close();
	        		if(written){
	        			bitmap.recycle();
	        			return true;
	        		}
	        	}
    	         
	        }catch(Exception e){
	        	e.printStackTrace();
	        	try{ if(fosBitmap != null) fosBitmap.close(); }catch(Exception ignored){}
	        }
	        // Every path that returns false reaches this line, including a null bitmap or a thrown
	        // exception, so a partial or old file is removed.
	        fileBitmap.delete();
	        return false;
	}
	@Override
	public void destroyView(){ /*임시로 저장한 그림 파일 삭제*/
		super.destroyView();
		String bitmapFolder = Environment.getExternalStorageDirectory().getAbsolutePath();
		filePath = bitmapFolder + "/"+fileName+".png";
		File file = new File(filePath);
		if(file.exists()){
			file.delete();
		}
	}
	
	public String getBase64Stream(){
		return null;
	}
	
	@Override
    public float getMOMLAutoSize(int autoSizeType) { /*2면 이미지 너비, 3이면 이미지 높이*/
        float autoSize = super.getMOMLAutoSize(autoSizeType);
        switch(autoSizeType) {
    	case 2:
    		return getImgView().getMeasuredWidth();
            
    	case 3:
    		return getImgView().getMeasuredHeight();                                                                                               
    	}
    	return autoSize;
    }
	
	@Override
	protected final void preVisibility(ControlHost sender, int visibility, int windowVisibility, int parentVisibility) { /*숨겨지면 그림을 파일로 저장하고, 다시 보이면 파일에서 읽어온다*/
		
		super.preVisibility(sender, visibility, windowVisibility, parentVisibility);
		if(bitmap != null){
			// An INVISIBLE window visibility writes the bitmap to file
			// and, once written, frees it. Any other value reloads the bitmap from file, and only when the file
			// exists.
			if(windowVisibility == View.INVISIBLE){
				if(saveBitmap()){
					imageView.setImageBitmap(null);		
					this.bitmap = null;
				}
			}
			else{
				// Reads back the file that an earlier INVISIBLE call wrote; if no save has
				// happened, nothing changes.
				filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+fileName+".png";
				File file = new File(filePath);
				if(!file.exists()){
					return;
				}
				if(bitmap != null){
					imageView.setImageBitmap(null);	
					this.bitmap.recycle();
					this.bitmap = null;		
				}
				// decodeFile returns null for an unreadable file, which leaves both the field and
				// the view empty.
				Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
				this.bitmap = imageBitmap;
				imageView.setImageBitmap(imageBitmap);		
				invalidate();
			}
		}
		else{
			// A null bitmap here usually means an earlier save freed it, and it is restored from
			// the file if the file exists.
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+fileName+".png";
			File file = new File(filePath);
			if(!file.exists()){
				return;
			}
			Bitmap imageBitmap = BitmapFactory.decodeFile(filePath);
			if(bitmap != null){	
				imageView.setImageBitmap(null);		
				this.bitmap.recycle();
				bitmap = null;
			}
			bitmap = imageBitmap;
			imageView.setImageBitmap(imageBitmap);			
			invalidate();
		}
	}
	
	public void setBase64Stream(String stream){
		setAttrValue("base64Stream", "");
		
		// Malformed base64 throws IllegalArgumentException, and bytes that are not an image decode
		// to null and leave the view empty.
		byte[] data = Base64.decode(stream, Base64.DEFAULT);
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		Bitmap imageBitmap = BitmapFactory.decodeStream(bis);
		
		this.bitmap = imageBitmap;
		imageView.setImageBitmap(imageBitmap);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		// FIT_XY stretches the image to the view bounds without keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	}

	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		imageView = new ImageView(getContext());
		// Setting this before any decode or save gives each instance its own file name.
		fileName = Long.toString(System.currentTimeMillis());		
		// Checks that the raw attribute is present but passes its script-evaluated result.
		if(getAttrValue("base64Stream") != null){
			setBase64Stream(getAttrScriptResult("base64Stream"));
		}
		setTouchListener(this);
		this.addView(imageView);
	}
	
	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo != null)
			return objApiInfo;

		// Cached after the first call; registers base64Stream as the only property.
		objApiInfo = ObjectApiInfo.createObjectApiInfo("BASE64IMAGE", "1.1.0", "1.1.0", "", MOMLUIBase64Image.class.getSuperclass());
		objApiInfo.registerProperty("base64Stream", null, "1.1.0", "1.1.0", "");		

		return objApiInfo;
	}
}
