/*
 * Holds a native inference handle, which Face.inference creates only when it is nonzero, and
 * answers face queries against it. Landmark points and Euler angles come back as byte arrays and
 * are decoded by Point3DF and EulerAngleF. Face rectangles are read here from a ParcelEx as four
 * floats. release frees the handle once and zeroes it, with finalize as a fallback.
 */
package com.alvaza.infer.internal.face;

import android.graphics.RectF;

import com.alvaza.infer.entry.FaceInferenceResult;
import com.alvaza.infer.internal.base.EulerAngleF;
import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.Point3DF;

/**
 * 人脸识别结果封装类
 * @hide
 */
public class FaceInferResult implements FaceInferenceResult {

    private long nativeContext;

    public FaceInferResult(long nativeContext){
        this.nativeContext = nativeContext;
    }

    @Override
    public void finalize() throws Throwable{
        try{
            release();
        }finally {
            super.finalize();
        }
    }

    @Override
    public int getNumFace() {
        return nativeGetNumFace(nativeContext);
    }

    @Override
    public int getNumLandmark(int faceIndex) {
        return nativeGetNumLandmark(nativeContext,faceIndex);
    }

    @Override
    public FaceLandmarkPoint3D getLandmarkPoint(int faceIndex, int pointIndex) {
        // A null array gives null; a non-null array is decoded by the Point3DF constructor.
        byte[] data = nativeGetLandmarkPoint(nativeContext,faceIndex,pointIndex);
        if(null != data){
            return new Point3DF(data);
        }else {
        	return null;
		}
    }

    @Override
    public EulerAngle getEulerAngles(int faceIndex) {
    	
    	byte[] data = nativeGetEulerAngles(nativeContext, faceIndex);
		
    	if (null != data) {
			
			return new EulerAngleF(data);
		}
		else {
			
			return null;
		}
    }

		@Override
		public RectF getFaceRect(int faceIndex) {
	    	byte[] data = nativeGetFaceRect(nativeContext, faceIndex);
			
	    	if (null != data) {

				ParcelEx p = ParcelEx.obtain();
				
				try {

					p.unmarshallAndReset(data, 0, data.length);

					// Java evaluates the constructor arguments left to right, so the four floats
					// fill left, top, right and bottom in the order the bytes hold them.
					RectF rect = new RectF(p.readFloat(), p.readFloat(), p.readFloat(), p.readFloat());

					return rect;
				} finally {
					
					p.recycle();
				}
			}
			else {
				
				return null;
			}
		}      

    public void release(){
        // Zeroing after the native release means a second call, for example from finalize after an
        // explicit release, does nothing.
        if(nativeContext != 0){
            nativeRelease(nativeContext);
            nativeContext = 0;
        }
    }
    
    /**
    * native 函数
    */

    private static native int nativeGetNumFace(long nativeContext);
    
    private static native int nativeGetNumLandmark(long nativeContext, int index);
    
    private static native byte[] nativeGetLandmarkPoint(long nativeContext, int faceIndex, int pointIndex);
        
    private static native byte[] nativeGetEulerAngles(long nativeContext, int index);
    
    private static native byte[] nativeGetFaceRect(long nativeContext, int index);
    private static native boolean nativeRelease(long nativecontext);  
}
