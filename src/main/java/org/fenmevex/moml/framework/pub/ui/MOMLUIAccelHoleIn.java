/*
 * Runs a tilt game inside an image control. Child HOLE, GOAL and OBJECT elements become items,
 * each with its own hidden ImageView added to this layout. While running, accelerometer events go
 * to a listener built around this view. Images are requested under index-based keys, and
 * updateImage uses the same keys to send each loaded drawable to its item. start puts the object
 * item back at its configured position and registers the listener, while stop and hidden
 * visibility unregister it. Static accessors expose the items, the running flag, the sensor
 * manager and the image cache to other classes.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.ImageTarget;
import org.fenmevex.moml.core.framework.WindowElement;
import org.fenmevex.moml.core.framework.AccelHoleInSensorListener;
import org.fenmevex.moml.core.framework.AccelHoleInItem;
import org.fenmevex.moml.core.framework.ControlHost;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.util.MOMLMisc;

public class MOMLUIAccelHoleIn extends MOMLUIImage{
	private AccelHoleInItem objectImage = new AccelHoleInItem(this,10,10,10,10,"#FF0000");
	/**
	 * Holds AccelHoleInItem entries; a list index is also the suffix of that item's image key.
	 */
	private ArrayList holeImages = new ArrayList();
	private ArrayList goalImages = new ArrayList();	
	private SensorManager sensorManager;
	private Sensor sensor;
	private boolean running;
	private int sensorDelay = SensorManager.SENSOR_DELAY_GAME;
	/**
	 * Start position taken from the OBJECT layout; every start copies it back into the object
	 * item.
	 */
	private float objectX;
	private float objectY;
	/**
	 * One listener instance is kept so that every unregister call matches the earlier register
	 * call.
	 */
	private SensorEventListener sensorListener = new AccelHoleInSensorListener(this);
	
	
	public MOMLUIAccelHoleIn(MOMLContext context, MOMLUIFrameLayout parent, WindowElement windowElement) {
		super(context, parent, windowElement);
		
	}
	
	private String resolvePath(String path) {
		// Null or empty paths become "", and any other path is resolved against this element's
		// relative path.
		if (!MOMLMisc.isNotEmpty(path))
			return "";
		
		return MOMLMisc.resolveUrl(uiElement.getRelativePath(), path);
	
	}
	
	@Override
	protected final void onInitialUpdate() {
		sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// start needs the sensorManager and sensor set just above, so this call must stay after
		// them.
		start();
		
	}
	
	@Override
	public void remove() {
		// Unregisters the sensor before the view is torn down, so no further events arrive for a
		// removed control.
		stop();
		super.remove();
	}
	
	@Override
	protected final void requestImageLoading() {
		super.requestImageLoading();
		// Keys are "holeImg" or "goalImg" plus the list index; updateImage rebuilds the same
		// strings, so the list order must not change while loads are pending.
		for (int i = 0; i < holeImages.size(); i++)
			((AccelHoleInItem) holeImages.get(i)).requestImage("holeImg" + i);
		
		for (int i = 0; i < goalImages.size(); i++)
			((AccelHoleInItem) goalImages.get(i)).requestImage("goalImg" + i);
		
		objectImage.requestImage("objectImg");
		
	}
	
	@Override
	public void setChildElement(WindowElement we, String itemName, int groupIndex) {
		
	
		// Group-level handlers, used as the fallback when an item has no handler of its own.
		String holeInEvt = we.getAttrValue("onHoleIn");
		String goalInEvt = we.getAttrValue("onGoalIn");
		
		for (int i = 0; i < we.getItemSize(); i++) {
			WindowElement item = (WindowElement) we.getItem(i);			
			// Expects "left,top,width,height"; for example, "10,20,30,40" gives left 10, top 20,
			// width 30 and height 40, and fewer than four values or a non-number throws here.
			String[] vals = item.getAttrValue("layout").split(",");
			float left = Float.parseFloat(vals[0]);
			float top = Float.parseFloat(vals[1]);
			float width = Float.parseFloat(vals[2]);
			float height = Float.parseFloat(vals[3]);
			String defaultImg = item.getAttrValue("defaultImg");
			String imagePath = resolvePath(defaultImg);
			
			AccelHoleInItem imageItem = new AccelHoleInItem(this, left, top, width, height, imagePath);
			
			String tolerance = item.getAttrValue("tolerance");
			// Tolerance defaults to 3 when the attribute is empty.
			imageItem.tolerance = MOMLMisc.isNotEmpty(tolerance) ? Float.parseFloat(tolerance) : 3;
			
			if (item.getName().equals("HOLE")) {
				holeImages.add(imageItem);
				imageItem.event = item.getAttrValue("onHoleIn");
				if (!MOMLMisc.isNotEmpty(imageItem.event))
					imageItem.event = holeInEvt;
				
			}else if (item.getName().equals("GOAL")) {
				goalImages.add(imageItem);
				imageItem.event = item.getAttrValue("onGoalIn");
				if (!MOMLMisc.isNotEmpty(imageItem.event))
					imageItem.event = goalInEvt;
				
			}else if (item.getName().equals("OBJECT")) {
				// If there are several OBJECT children, the last one wins and its position becomes
				// the start position.
				objectImage = imageItem;
				objectX = imageItem.x;
				objectY = imageItem.y;
				
			}else {
				// Unknown child names are skipped before a view is created, so they add nothing to
				// the layout.
				continue;
			}
			
			AccelHoleInItem.setImageView(imageItem, new ImageView(getContext()));
			AccelHoleInItem.getImageView(imageItem).setVisibility(View.INVISIBLE);
			addView(AccelHoleInItem.getImageView(imageItem));
		}
	}
	
	@Override
	protected void setMOMLAttribute() {
		super.setMOMLAttribute();
		
	}
	
	@Override
	public void setPreVisibility(ControlHost sender, int layoutVisibility, int preWindowVisibility, int preLayoutVisibility) {
		super.setPreVisibility(sender, layoutVisibility, preWindowVisibility, preLayoutVisibility);
		
		// Before the initial update sensorManager is still null, so visibility changes are ignored
		// until then.
		if (!this.isInitialUpdated)
			return;
		
		// Registers only when the control, its window and its layout are all visible. A hidden
		// state unregisters but leaves running true, so play resumes when the control is shown
		// again.
		if (layoutVisibility == View.VISIBLE && preWindowVisibility == View.VISIBLE && preLayoutVisibility == View.VISIBLE) {
			if (this.running) {
				sensorManager.registerListener(sensorListener, sensor, sensorDelay);
				
			}
		} else {
			if (this.running) {
				sensorManager.unregisterListener(sensorListener);
			}
		}
		
	}
	
	@Override
	public float getMOMLAutoSize(int autosizeType) { //autosizeType 2면 이미지 너비, 3이면 이미지 높이
		float autoSize = super.getMOMLAutoSize(autosizeType);
		switch (autosizeType) {
		case 2:
			// Measured sizes are 0 until the image view has gone through a measure pass.
			return getImgView().getMeasuredWidth();
            
		case 3:
			return getImgView().getMeasuredHeight();                                                                                               
		}
		
		return autoSize;
    }
	
	public void start() {
		running = true;
		objectImage.x = objectX;
		objectImage.y = objectY;
		// Unregistering first means that calling start again leaves the listener registered once,
		// not twice.
		sensorManager.unregisterListener(sensorListener);
		sensorManager.registerListener(sensorListener, sensor, sensorDelay);
		
	}
	
	public void stop() {		
		running = false;
		// The null check lets stop run from remove even if onInitialUpdate never ran.
		if (sensorManager != null)
			sensorManager.unregisterListener(sensorListener);
		
	}
	
	@Override
	public void updateImage(String key, Drawable img, String path) {
		// The drawable is rounded once, and the same object goes to the base image and to the
		// matching item view.
		img = super.roundCornerImage(img);
		
		super.updateImage(key, img, path);
		
		for (int i = 0; i < holeImages.size(); i++) {
			if (key.equals("holeImg" + i))
				AccelHoleInItem.getImageView(((AccelHoleInItem) holeImages.get(i))).setBackgroundDrawable(img);
			
		}
		
		for (int i = 0; i < goalImages.size(); i++) {
			if (key.equals("goalImg" + i))
				AccelHoleInItem.getImageView(((AccelHoleInItem) goalImages.get(i))).setBackgroundDrawable(img);
			
		}
		
		if (key.equals("objectImg") == true) {
			AccelHoleInItem.getImageView(objectImage).setBackgroundDrawable(img);
			
		}
		
	}
	
	public static ObjectApiInfo objApiInfo = null;

	public static ObjectApiInfo getObjectApiInfo() {
		if (objApiInfo != null)
			return objApiInfo;

		// Built lazily once and then cached; it names MOMLUIImage as the parent type and registers
		// start and stop, both taking no arguments.
		objApiInfo = ObjectApiInfo.createObjectApiInfo("ACCELHOLEIN","1.1.0.dev", "1.1.0", "",  MOMLUIAccelHoleIn.class.getSuperclass());
					
		objApiInfo.registerMethod("start", null, 0, "1.1.0.dev", "1.1.0", "");
		objApiInfo.registerMethod("stop", null, 0, "1.1.0.dev", "1.1.0", "");
		
		return objApiInfo;
	}	
	
	public static AccelHoleInItem getObjectImage(MOMLUIAccelHoleIn holeIn) {
		return holeIn.objectImage;
	}
	
	public static ArrayList getHoleImages(MOMLUIAccelHoleIn holeIn) {
		return holeIn.holeImages;
	}
	
	public static ArrayList getGoalImages(MOMLUIAccelHoleIn holeIn) {
		return holeIn.goalImages;
	}
	
	public static void markStopped(MOMLUIAccelHoleIn holeIn){
		// Clears only the flag and leaves the listener registered; a later hidden state then skips
		// unregistering.
		holeIn.running = false;
	}
	
	public static boolean isRunning(MOMLUIAccelHoleIn holeIn){	
		return holeIn.running;
	}
	
	public static SensorManager getSensorManager(MOMLUIAccelHoleIn holeIn){
		return holeIn.sensorManager;
	}
	
	public static ImageTarget getImgCache(MOMLUIAccelHoleIn holeIn){
		return holeIn.imgCache;
	}
}
