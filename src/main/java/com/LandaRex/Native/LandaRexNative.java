/*
 * Thin Java wrapper over static native methods for opening a file, zooming, converting between
 * view and document coordinates, drawing tag images and running commands. Every call passes the
 * same callback object, m_nc, so native code can report command events back into Java. That
 * callback reacts to command 11 by calling this same wrapper again, so native calls can re-enter
 * it.
 */
package com.LandaRex.Native;

import android.os.Environment;
import android.util.Log;

public class LandaRexNative
{
	public interface natCal
	{
		void ImplementCommandEvent(int i);
	}
	/**
	 * Callback handed to every native call; it keeps the owning wrapper so that an event can
	 * trigger further native calls.
	 */
	class MxNativeCall implements natCal
{
	private LandaRexNative m_native;
	public MxNativeCall(LandaRexNative na)
	{
		m_native=na;
	}
	public void ImplementCommandEvent(int iCommand)
	{
		Log.e("asddddd",iCommand+"");
		// Only command 11 is acted on; every other code is just logged. Command 11 draws the tag
		// image at document point (100, 200) with scale 1, then zooms by a factor of 2.
		if (iCommand==11)
		{
			m_native.DrawTag(Environment.getExternalStorageDirectory().getPath()+"/LandaRex60/tag.png",100.0f,200.0f,1.0f);
			m_native.zoomScale(2.0f);
		}
	}
}

	public LandaRexNative() 
	{
	}
	/**
	 * Field initializers run before the constructor body, so every instance has its callback ready
	 * before any native call.
	 */
	private MxNativeCall m_nc=new MxNativeCall(this);
	/**
	 * A native result of 1 means success; any other value, including 0, yields false.
	 */
	public boolean openFile(String filePath,int iRegen)
	{
		int iRet=nativeOpenFile(m_nc,filePath,iRegen,0);
		return iRet==1;
	}
	public void sendStringToExecute(String execute)
	{
		nativeSendStringToExecute(m_nc,execute);
	}
	public void AddOpenFile(String fileName)
	{
		nativeAddOpenFile(m_nc,fileName);
	}
	public void InitWorkDir(String workDir)
	{
		nativeInitWorkDir(m_nc,workDir);
	}
	/**
	 * The native zoom functions return an int that these wrappers discard.
	 */
	public void zoomAll()
	{
		nativeZoomAll(m_nc);
	}
	public void zoomW(float dLBx,float dLBy,float dRTx,float dRTy)
	{
		nativeZoomW(m_nc,dLBx,dLBy,dRTx,dRTy);
	}
	public void zoomCenter(float dCenterX,float dCenterY)
	{
		nativeZoomCenter(m_nc,dCenterX,dCenterY);
	}
	public void zoomScale(float dScale)
	{
		nativeZoomScale(m_nc,dScale);
	}
	public float[] ViewToDoc(float dVx,float dVy)
	{
		return nativeViewToDoc(m_nc,dVx,dVy);
	}
	public float[] DocToView(float dDx,float dDy)
	{
		return nativeDocToView(m_nc,dDx,dDy);
	}
	public long DrawTag(String imageFile,float dDx,float dDy,float dScale)
	{
		return nativeDrawTag(m_nc,imageFile,dDx,dDy,dScale);
	}
	public void DeleteObject(long lId)
	{
		nativeDeleteObject(m_nc,lId);
	}
	public void DoCommand(int lId)
	{
		nativeDoCommand(m_nc,lId);
	}
	private static native int nativeOpenFile(natCal classPoint,String filePath,int iRegen, int iFlag);
	private static native void nativeSendStringToExecute(natCal classPoint,String execute);
	private static native void nativeAddOpenFile(natCal classPoint,String fileName);
	private static native void nativeInitWorkDir(natCal classPoint,String workDir);
	private static native int nativeZoomAll(natCal classPoint);
	private static native int nativeZoomW(natCal classPoint,float dLBx,float dLBy,float dRTx,float dRTy);
	private static native int nativeZoomCenter(natCal classPoint,float dCenterX,float dCenterY);
	private static native int nativeZoomScale(natCal classPoint,float dScale);
	//return float{Dx,Dy};
	private static native float[] nativeViewToDoc(natCal classPoint,float dVx,float dVy);
	private static native float[] nativeDocToView(natCal classPoint,float dDx,float dDy);
	private static native long nativeDrawTag(natCal classPoint,String imageFile,float dDx,float dDy,float dScale);
	private static native void nativeDeleteObject(natCal classPoint,long lId);
	private static native void nativeDoCommand(natCal classPoint,int lId);
}
