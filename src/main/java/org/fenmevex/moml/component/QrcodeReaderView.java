/*
 * MOML UI component that shows a continuously decoding camera barcode view and hands each scan to
 * a script function. createView builds the view. onInitialUpdate then reads the onResult property
 * and the cameraType attribute and starts the camera. Every decoded frame calls the script
 * function with the text and a Base64 PNG of the frame. A static map from MOMLView to instance
 * lets getObject find the reader: initBase adds the entry, and the ondestroy event pauses the
 * camera and removes it. torch, resume and pause are registered as API methods.
 */
package org.fenmevex.moml.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.jalnovex.pointm.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;

import org.fenmevex.moml.framework.pub.core.IMOMLBaseActivityProxy;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;
import org.fenmevex.moml.framework.pub.ui.MOMLUIComponent;

public class QrcodeReaderView  extends DefaultUIComponent
{
	/**
	 * Holds one reader per MOMLView, so a second reader registered on the same view replaces the
	 * first. When userObj is not an IMOMLBaseActivityProxy, the key is null, which HashMap
	 * accepts.
	 */
	private static HashMap<MOMLView, QrcodeReaderView> objectMap = new HashMap<MOMLView, QrcodeReaderView>();
    private DecoratedBarcodeView barcodeView;
    /**
     * Script function name with the "function." text removed; it stays null until onInitialUpdate
     * finds an onResult property.
     */
    private String callbackFunc;

	public static QrcodeReaderView getObject(MOMLView momlView) 
	{
		return objectMap.get(momlView);
	}

	@Override
	public void initBase(final Context context, MOMLComponent baseComponent, Object userObj, MOMLObject obj) {
		super.initBase(context, baseComponent, userObj, obj);

		// Lets getObject return this reader for its view until the ondestroy event removes the
		// entry.
		objectMap.put(this.getMomlView(), this);
	}
	@Override
	public ObjectApiInfo createObjectApiInfo()
	{
		// Registers torch, resume and pause under the QRCODEREADER API, matching the public
		// methods of the same names below.
		ObjectApiInfo objectApiInfo = ObjectApiInfo.createObjectApiInfo("QRCODEREADER", "1.0.0", "1.0.0", "", this.getBase().getObjectApiInfo());
		objectApiInfo.registerMethod("torch", null, 1, "1.0","1.0", "");
		objectApiInfo.registerMethod("resume", null, 0, "1.0","1.0", "");
		objectApiInfo.registerMethod("pause", null, 0, "1.0","1.0", "");

		return objectApiInfo;
	}
	/**
	 * This accessor and getMomlView both return null when userObj is not of the type they check
	 * for.
	 */
	public Activity getActivity()
	{
		if (this.userObj instanceof Activity)
			return (Activity)this.userObj;
		else
			return null;
	}
	public MOMLView getMomlView()
	{
		if (this.userObj instanceof IMOMLBaseActivityProxy)
			return ((IMOMLBaseActivityProxy)this.userObj).getMomlView();
		else
			return null;
	}

	@Override
	public void onInitialUpdate()
	{
		super.onInitialUpdate();
		CameraSettings cameraSettings = new CameraSettings();

		// Every "function." substring is removed from the value, so "function.onScan" becomes
		// "onScan"; an empty or missing value leaves callbackFunc unchanged.
		String tmpCallback = (String)this.uiObj.getProperty("onResult");
		if(tmpCallback != null && !tmpCallback.isEmpty()){
			this.callbackFunc = tmpCallback.replace("function.","");

		}
		// Only the attribute value "front", in any case, selects camera id 1. Every other value
		// selects camera 0.
		if(this.uiObj.getAttribute("cameraType").equalsIgnoreCase("front")){
			cameraSettings.setRequestedCameraId(1);
		}else{
			cameraSettings.setRequestedCameraId(0);
		}
		// createView must have run first, because barcodeView is only assigned there. The settings
		// are applied before resume so the camera opens with the chosen id.
		this.barcodeView.getBarcodeView().setCameraSettings(cameraSettings);
		this.barcodeView.resume();
	}


    /**
     * Shared callback handed to decodeContinuous in createView; it reads callbackFunc each time it
     * runs, so it uses whatever value onInitialUpdate set.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
		@Override
		public void barcodeResult(BarcodeResult result) {

			// Runs for each decoded result because the view decodes continuously, so a code held
			// in front of the camera can fire this repeatedly.
			String barcode = result.getText();

			Log.d("D/MOML", "barcode result" + barcode);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The frame is encoded as PNG, which is lossless, so Android ignores the quality value
			// 60.
			result.getBitmap().compress(Bitmap.CompressFormat.PNG, 60, stream);
			byte[] byteArray = stream.toByteArray();

			// Base64.DEFAULT inserts line breaks, so the string passed to the script contains
			// newlines.
			String barcodeImgBase64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

			if (callbackFunc != null && !callbackFunc.isEmpty()){
				// Runs "function.<name>" against the root of MainActivity.momlView with two
				// arguments: the decoded text, then the Base64 image.
				MOMLHelper.runFunction(MainActivity.momlView.getRoot(), "function." + callbackFunc,  barcode,  barcodeImgBase64);
			}

		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {

		}
	};

    @Override
    public View createView(final Context context) {

        barcodeView = new DecoratedBarcodeView(context);

        // Continuous mode keeps decoding after each result instead of stopping after the first.
        barcodeView.decodeContinuous(callback);

        // Clears the status line that DecoratedBarcodeView draws over the preview.
        barcodeView.setStatusText("");

        return barcodeView;
    }

    @Override
    public String onEvent(String eventName, String... parameters)
    {
        // The name is matched ignoring case. The map entry is removed only while it still points
        // at this instance, so a newer reader registered on the same view stays findable. In every
        // case the event is then passed on to the base component.
        if (eventName.equalsIgnoreCase("ondestroy")) {
            barcodeView.pause();
            if (objectMap.get(getMomlView()) == this) {
                objectMap.remove(getMomlView());
            }
        }

        return ((MOMLUIComponent) this.baseComponent).onEvent(eventName, parameters);
    }


    // Use these methods to stop and start scanning when activity is paused/unpaused

	public void torch(boolean onoff){
		// Needs createView to have run, because barcodeView is used here without the null check
		// that resume and pause have.
		if(onoff) {
			barcodeView.setTorchOn();
		}
		else {
			barcodeView.setTorchOff();
		}
	}

    /**
     * Does nothing until createView has built the view.
     */
    public void resume() {
	    if (barcodeView != null)
	    {
            barcodeView.resume();
        }
    }

    /**
     * Same guard as resume: before createView there is nothing to pause.
     */
    public void pause() {
	    if (barcodeView != null)
        {
            barcodeView.pause();
        }
    }

}
