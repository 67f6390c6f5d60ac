/*
 * Holds one TCP connection for the whole process and delivers every result to all registered
 * MOMLViews rather than to one caller. sendMsg connects on a worker thread when no connected
 * socket exists, and after a new connect it starts recvMsg, whose single read loop, guarded by
 * isReceiving, passes received text through receive. The script function name lives in the static
 * mFunCallback, which sendMsg, recvMsg and receive all overwrite; posted callbacks read it when
 * they run, not when they are posted. Write errors and the end of the read loop both close the
 * socket and set it to null, so the next sendMsg reconnects.
 */
package com.jalnovex.pointm.component;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLView;

public class TcpClientSocket {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static TcpClientSocket instance = null;
	
	private Socket mSocket;
	// Kept with the socket: a reader reads ahead, so a new one per read would lose what it held.
	private InputStreamReader mReader;
	/**
	 * The last writer wins: a callback queued with a 100 ms delay runs whatever name is stored
	 * when it fires.
	 */
	private static String mFunCallback;
	private ArrayList<MOMLView> momlViews = new ArrayList<MOMLView>();
	/**
	 * True from recvMsg until its loop thread finishes cleanup; a recvMsg call while it is set
	 * returns without touching mFunCallback.
	 */
	private boolean isReceiving = false;
	private TcpClientSocket() {		
	}
	
	public static TcpClientSocket getInstance() {
		if(instance == null) {
			instance = new TcpClientSocket();
		}
		return instance;
	}
	
	/**
	 * Uses equals, so adding the same view twice keeps one entry and each view gets one callback
	 * per result.
	 */
	public void addMOMLView(MOMLView momlView) {
		for(MOMLView view : momlViews){
			if(view.equals(momlView)){
				return;
			}
		}
		momlViews.add(momlView);
	}
	
	/**
	 * Removes only the first equal entry; the break also stops iteration right after the list is
	 * modified.
	 */
	public void removeMOMLView(MOMLView momlView) {
		for(MOMLView view : momlViews){
			if(view.equals(momlView)){
				momlViews.remove(view);
				break;
			}
		}
	}
	
	public void removeAllMOMLView() {
		momlViews.clear();
	}
	
	/**
	 * Closing makes a read blocked in receive throw, which ends the read loop and runs its
	 * cleanup.
	 */
	public void stop(){
		try {
			if (mSocket != null) mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private boolean connect(String addr, int port) { 
        try { 
        	InetSocketAddress inetSoketAddress = new InetSocketAddress(InetAddress.getByName(addr), port);
        	mSocket = new Socket();
        	mSocket.connect(inetSoketAddress, 5000);
        	mReader = new InputStreamReader(mSocket.getInputStream());
        	
        	return true;
        } catch (IOException e) { 
            System.out.println(e); 
            e.printStackTrace();
            return false;
        } 
    }
	
	public void sendMsg(final String ipAddress, final int port, final String msg, String callback){
		mFunCallback = callback;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(mSocket == null || !mSocket.isConnected()){
					if (!connect(ipAddress, port)) {
						if (mFunCallback != null) {
							Handler handler = new Handler(Looper.getMainLooper());
							handler.postDelayed(() -> {

									Log.d("D/MOML", "run function:::" + mFunCallback);
									for(MOMLView view : momlViews){
										MOMLHelper.runFunction(view.getRoot(), mFunCallback, "fail");	
									}
								}, 100);
						}
						return;
					}else {
						// The read loop starts right after a new connect so replies reach the
						// views; if a loop is already running, recvMsg returns at once.
						recvMsg(ipAddress, mFunCallback);
					}
				}
				
				try {
					if (mSocket != null) {
						OutputStream outputStream = mSocket.getOutputStream();
						String str = msg + "\n";
						
						outputStream.write(str.getBytes());
						outputStream.flush();
					}
				} catch (IOException e) {
					// Closes streams and socket and sets mSocket to null, so the next sendMsg
					// takes the reconnect path.
					if (mSocket != null) {
						try {
							if (mSocket.getOutputStream() != null) {
								mSocket.getOutputStream().close();
							}
							if (mSocket.getInputStream() != null) {
								mSocket.getInputStream().close();
							}
							mSocket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}

						mSocket = null;
					}
					e.printStackTrace();
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(() -> {
							Log.d("D/MOML", "run function:::" + mFunCallback);
							for(MOMLView view : momlViews){
								MOMLHelper.runFunction(view.getRoot(), mFunCallback, "fail");	
							}
					}, 100);
					
				}
			}
		}).start();
	}
	
	public void recvMsg(final String ipAddress, String callback){
		if (isReceiving) {
			return;
		}
		isReceiving = true;
		
		mFunCallback = callback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = true;
				while(success){
					Log.d("cgy1", "receiving.....");
					success = receive(mFunCallback);
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				// Clears the connection so sendMsg's null check reconnects later.
				if (mSocket != null) {
					try {
						if (mSocket.getOutputStream() != null) {
							mSocket.getOutputStream().close();
						}
						if (mSocket.getInputStream() != null) {
							mSocket.getInputStream().close();
						}
						mSocket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					mSocket = null;
				}

				// Cleared last, so a new loop can only start after cleanup is done.
				isReceiving = false;
				Log.d("cgy1", "receiving.....ENDDDDDDDDDDDD");
			}
		}).start();
	}
	
	private boolean receive(String callback){
		Log.d("cgy1", "receiving.....start");
		mFunCallback = callback;
		if(mSocket != null && mSocket.isConnected()){
			Log.d("cgy1", "receiving.....connected");
			try {
				char[] cbuf = new char[1024];
				// At end of stream read returns -1, and new String(cbuf, 0, -1) throws into the
				// catch, which reports "fail" and stops the loop. A message over 1024 chars
				// arrives in several pieces.
				int bytesRead = mReader.read(cbuf);
				final String readData = new String(cbuf, 0, bytesRead);
				Log.d("cgy1", "receiving....." + readData);
				
				if(callback != null){
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d("cgy1", "run function:::" + mFunCallback);
							for(MOMLView view : momlViews){
								// Every registered view runs the same function with the same text.
								MOMLHelper.runFunction(view.getRoot(), mFunCallback, readData);	
							}
						}
					}, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
				
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("cgy1", "exception run function:::" + mFunCallback);
						for(MOMLView view : momlViews){
							MOMLHelper.runFunction(view.getRoot(), mFunCallback, "fail");	
						}
					}
				}, 100);
				
				return false;
			}
			
			return true;
		}else{
			Log.d("cgy1", "receiving.....not connected");
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("D/MOML", "run function:::" + mFunCallback);
					for(MOMLView view : momlViews){
						MOMLHelper.runFunction(view.getRoot(), mFunCallback, "fail");	
					}
				}
			}, 100);
			
			return false;
		}
	}
}
