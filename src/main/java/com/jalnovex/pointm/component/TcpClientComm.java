/*
 * Script-facing TCP component that sends through the process-wide TcpClientSocket instead of its
 * parent's per-instance socket. sendMsg and sendMsg2 forward to that singleton, with sendMsg
 * fixing port 27100; listen and removeAllListen choose which views receive the singleton's
 * callbacks; stop closes the singleton's socket. recvMsg still uses the parent's own socket and
 * read loop, only started from a new thread.
 */
package com.jalnovex.pointm.component;

import android.content.Context;

import org.fenmevex.moml.component.DefaultObjectComponent;
import org.fenmevex.moml.framework.pub.core.MOMLObject;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.object.MOMLComponent;
import org.fenmevex.moml.framework.pub.objectapi.ObjectApiInfo;

public class TcpClientComm extends S_TcpClientComm {
	private Context mContext;
	/**
	 * Fetched at construction, so every instance shares one connection; it hides the parent's
	 * private field of the same name.
	 */
	TcpClientSocket mSocket;
	
	public TcpClientComm() {
		mSocket = TcpClientSocket.getInstance();
	}
	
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
		objectApiInfoRet.registerMethod("sendMsg2", null, 4, "1.0.0", "1.0.0", "");
		objectApiInfoRet.registerMethod("recvMsg", null, 2, "1.0.0", "1.0.0", "");		
		objectApiInfoRet.registerMethod("listen", null, 1, "1.0.0", "1.0.0", "");		
		objectApiInfoRet.registerMethod("removeAllListen", null, 0, "1.0.0", "1.0.0", "");		
		objectApiInfoRet.registerMethod("stop", null, 0, "1.0.0", "1.0.0", "");
		
		return objectApiInfoRet;
	}
	
	public MOMLView getMomlView() {
		return (MOMLView)userObj;
	}
	
	/**
	 * Duplicate registrations are ignored by addMOMLView.
	 */
	public void listen(boolean able) {
		if(able) {
			mSocket.addMOMLView(getMomlView());
		}else {
			mSocket.removeMOMLView(getMomlView());
		}
	}
	
	public void removeAllListen() {
		mSocket.removeAllMOMLView();
	}
	
	public void stop(){
		// Overrides the parent's stop, so the socket opened by super.recvMsg is not closed here.
		mSocket.stop();
	}
	
	// S_TcpClientComm connects on the calling thread; scripts run on the main thread.
	public void recvMsg(final String ipAddress, final String callback){
		new Thread(() -> super.recvMsg(ipAddress, callback)).start();
	}
	
	public void sendMsg2(final String ipAddress, final int port, final String msg, String callback){
		mSocket.sendMsg(ipAddress,port,msg,callback);
	}
	
	public void sendMsg(final String ipAddress, final String msg, String callback){
		// The callback also overwrites the singleton's shared callback name, which all registered
		// views receive.
		mSocket.sendMsg(ipAddress,27100,msg,callback);
	}
	public String isExist()
	{
		return "YES";
	}
}
