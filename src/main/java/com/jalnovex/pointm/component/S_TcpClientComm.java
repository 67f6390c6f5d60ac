/*
 * Gives scripts a newline-terminated TCP client on port 27100: sendMsg writes one message, and
 * recvMsg runs a loop that reads chunks and passes each to a script function. Both share one
 * socket and its reader, which connect opens, with a 5 s timeout, whenever a call finds the socket
 * missing, unconnected or closed. Results reach scripts through MOMLHelper.runFunction posted to
 * the main looper with a 100 ms delay, carrying either the received text or "fail". sendMsg works
 * entirely on a new thread; recvMsg connects on the caller's thread and moves only the read loop
 * to a new one.
 */
package com.jalnovex.pointm.component;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.component.MOMLHelper;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class S_TcpClientComm extends DefaultObjectComponent {

	/**
	 * Replaced by each connect and shared by the sending thread, the read loop and stop.
	 */
	private Socket mSocket;
	// Kept with the socket: a reader reads ahead, so a new one per read would lose what it held.
	private InputStreamReader mReader;
	private Context mContext;
	
	@Override
	public void initBase(Context context, MOMLComponent base, Object userObj,
			MOMLObject momlObject) {
		mContext = context;
		super.initBase(context, base, userObj, momlObject);
	}
	
	@Override
	public ObjectApiInfo createObjectApiInfo() {
		ObjectApiInfo objectApiInfoRet = null;
		
		objectApiInfoRet = ObjectApiInfo.createObjectApiInfo("tcpClientComm", "1.0.0", "1.0.0", "", getBase().getObjectApiInfo());
		objectApiInfoRet.registerMethod("sendMsg", null, 3, "1.0.0", "1.0.0", "");
		objectApiInfoRet.registerMethod("recvMsg", null, 2, "1.0.0", "1.0.0", "");
		
		return objectApiInfoRet;
	}
	
	public MOMLView getMomlView() {
		// userObj must be a MOMLView, because every callback runs on its root.
		return (MOMLView)userObj;
	}
	
	/**
	 * After close, the next sendMsg or recvMsg sees isClosed and connects again.
	 */
	public void stop(){
		try {
			mSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Resolves the host and connects with a 5000 ms timeout, replacing both mSocket and mReader.
	 * On failure it returns false and may leave mSocket unconnected, which the callers' checks
	 * treat as needing a new connect. The reader decodes with the platform default charset.
	 */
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
	
	public void sendMsg(final String ipAddress, final String msg, final String callback){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				if(mSocket == null || !mSocket.isConnected() || mSocket.isClosed()){
					if (!connect(ipAddress, 27100)) {
						if (callback != null) {
							Handler handler = new Handler(Looper.getMainLooper());
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {

									Log.d("D/MOML", "run function:::" + callback);
									MOMLHelper.runFunction(getMomlView().getRoot(), callback, "fail");
								}
							}, 100);
						}
						return;
					}
				}
				
				try {
					OutputStream outputStream = mSocket.getOutputStream();
					// The newline marks the end of one message for the peer.
					String str = msg + "\n";
					
					outputStream.write(str.getBytes());
					outputStream.flush();
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	public void recvMsg(final String ipAddress, final String callback){
		// Runs on the calling thread, so a name lookup and up to a 5 s connect timeout happen
		// before this method returns.
		if(mSocket == null || !mSocket.isConnected() || mSocket.isClosed()){
			if (!connect(ipAddress, 27100)) {
				if (callback != null) {
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {

							Log.d("D/MOML", "run function:::" + callback);
							MOMLHelper.runFunction(getMomlView().getRoot(), callback, "fail");
						}
					}, 100);
				}
				return;
			}
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = true;
				// The loop ends when receive returns false, after a read failure or a lost
				// connection, and sleeps 100 ms between reads.
				while(success){
					Log.d("D/MOML", "receiving.....");
					success = receive(callback);
					
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				
				Log.d("D/MOML", "receiving.....ENDDDDDDDDDDDD");
			}
		}).start();
	}
	
	/**
	 * Reads up to 1024 chars per call, so a long or split message arrives as several callbacks. At
	 * end of stream read returns -1, new String(cbuf, 0, -1) throws, and the catch closes the
	 * socket, reports "fail" and returns false.
	 */
	private boolean receive(final String callback){
		if(mSocket != null && mSocket.isConnected()){
			try {
				char[] cbuf = new char[1024];
				int bytesRead = mReader.read(cbuf);
				final String readData = new String(cbuf, 0, bytesRead);
				Log.d("D/MOML", readData);
				
				if(callback != null){
					Handler handler = new Handler(Looper.getMainLooper());
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Log.d("D/MOML", "run function:::" + callback);
							MOMLHelper.runFunction(getMomlView().getRoot(), callback, readData);
						}
					}, 100);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Dropped or closed: closed here too, so the next call connects again.
				try {
					mSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Log.d("D/MOML", "run function:::" + callback);
						MOMLHelper.runFunction(getMomlView().getRoot(), callback, "fail");
					}
				}, 100);
				
				return false;
			}
			
			return true;
		}else{
			// Without a connected socket the loop is told to stop, and scripts get "fail".
			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.d("D/MOML", "run function:::" + callback);
					MOMLHelper.runFunction(getMomlView().getRoot(), callback, "fail");
				}
			}, 100);
			
			return false;
		}
	}
	
	public long getTimestamp(){
		return System.currentTimeMillis();
	}
	
	public String isExist()
	{
		return "YES";
	}
}
