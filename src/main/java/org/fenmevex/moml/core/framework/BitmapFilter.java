/*
 * Turns a source bitmap into a filtered copy with rounded corners. filterBitmap and filterDrawable
 * store the source in the shared bitmap field and hand it to the FilterEffectDrawView. applyEffect
 * then picks a view by filter name and renders it into a new bitmap of the same size, and
 * applyCornerMask clips that result to a rounded rectangle. applyEffect, createHdrView and
 * createMonoPlusView all read the bitmap field, so it must be set before they run. Static helpers
 * also build gradient and pressed-state drawables.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

import org.fenmevex.moml.framework.pub.util.MOMLColor;
import org.fenmevex.moml.framework.ui.imagefilter.FilterEffectDrawView;

public final class BitmapFilter{
	
	private Context context = null;
	private FilterEffectDrawView filterView = null;
	/**
	 * Source image for the current call. Each filterBitmap or filterDrawable call overwrites it,
	 * and AUTO_BALANCE replaces it with a contrast-stretched copy.
	 */
	private Bitmap bitmap = null;


	public BitmapFilter(Context context) {
		this.context = context;
		filterView  = new FilterEffectDrawView(context);
	}


	/*Util*/
	
    private static int scaleValue(int color, float amount) {
        // Scales only the HSV value (brightness), so a value of 0.8 with amount 0.5 becomes 0.4.
        // HSVToColor(float[]) returns an opaque color, so the input's alpha is dropped.
        final float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= amount;
        return Color.HSVToColor(hsv);
    }
    
    /**
     * Paints a mask, then draws the source through it. The radius is in dp and is scaled by
     * display density, so radius 8 at density 2.0 gives 16 px. The source is drawn at 0,0 without
     * scaling.
     */
    private static Bitmap applyCornerMask(Context context, Bitmap source, int radius, int width, int height,
    							boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight)
    {
    	Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(output);
    	
    	final float densityMultiplier = context.getResources().getDisplayMetrics().density;

        // With SRC_IN only the mask's alpha matters, since the source pixels replace its colors.
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        final float roundPx = radius * densityMultiplier;

        paint.setAntiAlias(true);
        // Leaves everything outside the rounded rectangle transparent, so the source is dropped
        // there.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        
        // Square off the corners that should not be rounded
        if(!topLeft)
        	canvas.drawRect(0, 0, width/2, height/2, paint);
        
        // Each unrounded corner is covered by a full quadrant. For a 100x60 bitmap, the top-right
        // quadrant spans x 50..100 and y 0..30.
        if(!topRight)
        	canvas.drawRect(width/2, 0, width, height/2, paint);
        
        if(!bottomLeft)
        	canvas.drawRect(0, height/2, width/2, height, paint);
        
        if(!bottomRight)
        	canvas.drawRect(width/2, height/2, width, height, paint);
        
        // SRC_IN keeps source pixels only where the mask was painted.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        
    	return output;
    }
 
	/**
	 * Stretches the drawable to fill width by height.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
	    Bitmap mutableBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(mutableBitmap);
	    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
	    drawable.draw(canvas);
	    return mutableBitmap;
	}
	
	/**
	 * Each recognized name resets the filter view before a view is fetched. AUTO_BALANCE first
	 * replaces the bitmap field with a contrast-stretched copy and passes that on. A null value
	 * throws NullPointerException at the first equals, which is why callers check for null.
	 */
	private Bitmap applyEffect(String value){
		Bitmap bmp = null;
		View view = null;
		boolean flag = true;
		Canvas canvas = null;
		
		if(value.equals("NONE")){
			filterView.resetView();
			view = filterView.getNoneView();
		}else if(value.equals("GRAY_SCALE")){
			filterView.resetView();
			view = filterView.getGrayScaleView();
		}else if(value.equals("SEPIA")){
			filterView.resetView();
			view = filterView.getSepiaView();
		}else if(value.equals("COLOR_BALANCE")){
			filterView.resetView();
			view = filterView.getColorBalanceView();
		}else if(value.equals("VIGNETTE")){
			filterView.resetView();
			view = filterView.getVignetteView();
		}else if(value.equals("VINTAGE")){
			filterView.resetView();
			view = filterView.getVintageView();
		}else if(value.equals("BLUR")){
			filterView.resetView();
			view = filterView.getBlurView();
		}else if(value.equals("COLORFUL")){
			filterView.resetView();
			view = filterView.getColorfulView();
		}else if(value.equals("HDR")){
			filterView.resetView();
			view = createHdrView();
		}else if(value.equals("LOMO")){
			filterView.resetView();
			view = filterView.getLomoView();
		}else if(value.equals("MONOPLUS")){
			filterView.resetView();
			view = createMonoPlusView();
		}else if(value.equals("AUTO_BALANCE")){
			filterView.resetView();
			ContrastStretcher contrast = new ContrastStretcher(bitmap);
			contrast.stretchContrast();
			bitmap = contrast.toBitmap();
			view = filterView.getAutoBalanceView(bitmap);
		}else{
			// A filter name not in the list leaves the bitmap as it is.
			flag = false;
			// Returns the source object itself, not a copy.
			bmp = bitmap;
		}
		
		if(flag){
			try {
				bmp = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			} catch (Exception e) {
				e.toString();
			}
			canvas = new Canvas(bmp);
			// Laying the view out at the bitmap's size makes it draw at exactly that size.
			view.layout(0, 0, bitmap.getWidth(), bitmap.getHeight());
			view.draw(canvas);
		}
		
		return bmp;
	}
	
	/*View*/
	
	public static GradientDrawable createGradientDrawable(String color, String brightness) {
		// A missing brightness defaults to 1, giving two equal stops. "0.5" makes the bottom stop
		// half as bright in HSV value.
		if(brightness == null || brightness.isEmpty()){
			brightness = "1";
		}
		
    	GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
        int[] colors = { MOMLColor.parseColor(color), 
        		scaleValue(MOMLColor.parseColor(color), Float.parseFloat(brightness))};
        GradientDrawable backgroundDrawable = new GradientDrawable(orientation, colors);
        backgroundDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return backgroundDrawable;
    }
	
	/**
	 * A negative attribute matches the not-pressed state, so the default bitmap shows whenever the
	 * view is not pressed.
	 */
	public static StateListDrawable createStateDrawable(Bitmap defaultBitmap,Bitmap pressedBitmap) {
 
		BitmapDrawable pressed = new BitmapDrawable(pressedBitmap);
		BitmapDrawable unpressed = new BitmapDrawable(defaultBitmap);
 
		StateListDrawable bg = new StateListDrawable();
		// Pressed
		bg.addState(new int[]{android.R.attr.state_pressed}, pressed);	
		// Not pressed
		bg.addState(new int[]{-android.R.attr.state_pressed}, unpressed);
 
		return bg;
    }
	
	/**
	 * Copies the pixels into an int array, sharpens them with ImageFilter, and rebuilds a bitmap
	 * with the source's size and config for the HDR view.
	 */
	private View createHdrView(){
  	  	View view = null;
  	  
    	int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        Bitmap.Config config = bitmap.getConfig();
        
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        ImageFilter imageFilter = new ImageFilter(imageWidth, imageHeight,pixels);
        imageFilter.applySharpen();
     
        pixels = (int[])imageFilter.getPixels();
        Bitmap filtered = Bitmap.createBitmap(pixels, 0, imageWidth, imageWidth, imageHeight, config);

        view = filterView.getHdrView(filtered);
    	
    	return view;
    }
	
	/**
	 * Follows the same path as createHdrView, but applies ImageFilter's sepia step before building
	 * the mono-plus view.
	 */
	private View createMonoPlusView(){
  	  	View view = null;
  	  
    	int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        int[] pixels = new int[imageWidth * imageHeight];
        Bitmap.Config config = bitmap.getConfig();
        
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        ImageFilter imageFilter = new ImageFilter(imageWidth, imageHeight,pixels);
        imageFilter.applySepia();
     
        pixels = (int[])imageFilter.getPixels();
        Bitmap filtered = Bitmap.createBitmap(pixels, 0, imageWidth, imageWidth, imageHeight, config);

        view = filterView.getMonoPlusView(filtered);
    	
    	return view;
    }
	
	/**
	 * The radius must parse as an int, in dp. The corners array is read as top-left, top-right,
	 * bottom-left and bottom-right, and needs at least four entries. Boolean.valueOf is true only
	 * for "true" in any case, so any other entry leaves that corner square.
	 */
	public final Bitmap filterBitmap(Bitmap bitmap, String radius, String[] corners, String filter){

		this.bitmap = bitmap;
		filterView.setBitmap(this.bitmap);
		filterView.setSize(this.bitmap.getWidth(), this.bitmap.getHeight());
		
		if(filter != null && !filter.equals("")){
			// Only the local parameter is reassigned, so the mask is sized from the filtered
			// bitmap, which matches the source size.
			bitmap = applyEffect(filter);
		}

		return applyCornerMask(context, bitmap, Integer.parseInt(radius), bitmap.getWidth(), bitmap.getHeight(), 
				Boolean.valueOf(corners[0]), Boolean.valueOf(corners[1]), Boolean.valueOf(corners[2]), Boolean.valueOf(corners[3]));
	}
	
	/**
	 * The drawable must be a BitmapDrawable, otherwise the cast throws ClassCastException.
	 */
	public final Drawable filterDrawable(Drawable drawable, String radius, 
									String[] corners, String filter)
	{
		Bitmap src = null;
		
		src = ((BitmapDrawable) drawable).getBitmap();
		bitmap = src;
		
		filterView.setBitmap(bitmap);
		filterView.setSize(bitmap.getWidth(), bitmap.getHeight());
		
		if(filter != null && !filter.equals("")){
			src = applyEffect(filter);
		}else{
			src = ((BitmapDrawable) drawable).getBitmap();
		}

		src = applyCornerMask(context, src, Integer.parseInt(radius), src.getWidth(), src.getHeight(), 
								Boolean.valueOf(corners[0]), Boolean.valueOf(corners[1]), Boolean.valueOf(corners[2]), Boolean.valueOf(corners[3]));
		
		// Wraps the masked bitmap in a new BitmapDrawable rather than changing the drawable that
		// was passed in.
		return new BitmapDrawable(src);
	}
}
