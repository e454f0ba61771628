package com.alvaza.infer.internal.face;

import com.alvaza.infer.image.InferImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 人脸封装类 处理图片，返回{@link FaceInferResult}识别结果 内部集成了人脸美容的功能
 *
 * @hide
 */
public class Face {
	
	static {
        // Runs once when the class loads, before any instance calls nativeCreate.
        nativeInit();
    }
	
	/**
     * 重置全部状态。
     */  
	public static final int RESET_STATUS_ALL  = 0; 

    public static final int RESET_STATUS_LEVEL_1 = 1;

    /**
     * Feature id that reset() passes to nativeApplyFeature; the status value travels in the long
     * argument.
     */
    private static final int APPLIED_FEATURE_RESET_STATUS = 1;
	
	private final ArrayList<FaceEffectBase> mFaceEffects;

    private long mNativeContext;
	
	private static Object postEventFromNative(Object face_ref, int what,
            long arg1, long arg2, Object pRef) {
		
		Face face = (Face) ((WeakReference) face_ref).get();
        
        return null;
    }
	
	private static native void nativeInit();
	
	private static native long nativeCreate(Object face_this);
	
	private static native boolean nativeInitialize(long nativeContext,byte[] data);
	
	private static native void nativeRelease(long nativeContext);
	
	private static native boolean nativeSetOutputSize(long nativeContext,int width, int height);
	
	private static native boolean nativeProcessTexture(long nativeContext,int inTex, int rotate, long ts);
	
	private static native long nativeEffectCreateAndGet(long nativeContext,String typeName,long nativeAfterEffect);
	
	private static native boolean nativeEffectRemove(long nativeContext,long nativeEffect);

    private static native boolean nativeEffectRemoveAll(long nativeContext);
	
	private static native long nativeInference(long nativeContext, Object[] image,long timestamp);

    
    private static native Object nativeApplyFeature(long nativeContext,int featureName,
                                                   long outVal,long ts,Object inoutVal);
    
    public Face(){
    	mFaceEffects = new ArrayList<FaceEffectBase>();
    	 // The native side gets only a WeakReference, so the handle it holds does not by itself
    	 // keep this Face reachable.
    	 mNativeContext = nativeCreate(new WeakReference<Face>(this));
    }

    @Override
    public void finalize() throws Throwable{
        try{
        	release();
        }finally {
            super.finalize();
        }
    }
	
	/**
	 * 初始化人脸属性
	 * @param options
	 * @return
	 */
	public boolean initialize(FaceOptions options){
		
		if (options == null) {
			
			throw new NullPointerException(
					"Invalid options while initalize Face");
        }
		
		boolean ret = nativeInitialize(mNativeContext, options.marshall());
		
		return ret;
	}
	
	/**
	 * 人脸识别
	 * @param image
	 * @param timestamp
	 * @return
	 */
    public synchronized FaceInferResult inference(InferImage image, long timestamp) {

		// image must not be null. A zero handle means no result and yields null. Otherwise the
		// returned FaceInferResult owns the native result and frees it in release().
		long infer_ret = nativeInference(mNativeContext, image.getImageProperties(), timestamp );
		
        if(0 != infer_ret){
            return new FaceInferResult(infer_ret);
        }
        
        return null;
    }

    
    public void setOutputSize(int width, int height) {
    	nativeSetOutputSize(mNativeContext, width, height);
    }
    
    /**
     * 处理美容效果的Texture
     * @param textureId
     * @param rotate
     * @param timeStampUs
     * @return
     */
    public synchronized boolean processTexture(int textureId, int rotate,long timeStampUs) {
        return nativeProcessTexture(mNativeContext, textureId, rotate, timeStampUs);
    }
		
   /**
    * 重置人脸识别feature的状态
    */
    public void reset(int status) {
        // After release() the handle is 0, so reset does nothing.
        if(0 != mNativeContext){
            nativeApplyFeature(mNativeContext,
                    APPLIED_FEATURE_RESET_STATUS, status, 0, null);
        }
    }

    public synchronized void release() {
        // Zeroing the handle makes a second call, including the one from finalize, a no-op.
        if(mNativeContext != 0){
            nativeRelease(mNativeContext);
            mNativeContext = 0;
        }
    }

    /**
     * Gets the number of {@link FaceEffectBase}s.
     *
     * @return An int giving the number of {@link FaceEffectBase}s.
     */
    public synchronized int getEffectSize() {
        return mFaceEffects.size();
    }

    /**
     * Gets the {@link FaceEffectBase} at the given index.
     *
     * @param index The index of {@link FaceEffectBase}
     * @return The {@link FaceEffectBase} at that index.
     */
    public synchronized FaceEffectBase getEffectAt(int index) {
        return mFaceEffects.get(index);
    }

    /**
     * 创建人脸效果
     *
     * @param effect Effect to be added.
     * @param add_after {@link FaceEffectBase} before which the new one will be inserted in the list. If null
     *                  or not found, it will be added at the end.
     * @return the native handle of the created effect
     */
    public synchronized long createEffect(FaceEffectBase effect, FaceEffectBase add_after) {
        long nativeEffect = 0;
        // Create the native effect first, then save the Java wrapper in the ArrayList.
        nativeEffect = nativeEffectCreateAndGet(mNativeContext,effect.getType(),
                (add_after != null ? add_after.nativeContext : 0));
        // The list changes only after the native effect has been created.
        int index = -1;
        if (add_after != null) {
            index = mFaceEffects.indexOf(add_after);
        }
        // add(index, ...) puts the new effect at add_after's position, ahead of it. A null or
        // absent add_after appends at the end.
        if (index >= 0) {
            mFaceEffects.add(index, effect);
        } else {
            mFaceEffects.add(effect);
        }
        // The handle is returned, not stored in effect.
        return nativeEffect;
    }

    /**
     * Removes the {@link FaceEffectBase} at the given index.
     *
     * @param index The index of the {@link FaceEffectBase} to be removed.
     * @return true if the effect was removed, false otherwise.
     */
    
    public synchronized boolean removeEffectAt(int index) {
        // An out-of-range index throws IndexOutOfBoundsException.
        return removeEffect(mFaceEffects.get(index));
    }

    /**
     * Removes the given {@link FaceEffectBase}.
     *
     * @param effect The {@link FaceEffectBase} to remove.
     * @return true if the effect was removed, false otherwise.
     */
    public synchronized boolean removeEffect(FaceEffectBase effect) {
        if (effect == null) {
            return false;
        } else if (nativeEffectRemove(mNativeContext,effect.nativeContext)) {
            // The wrapper loses its handle and leaves the list only when native removal succeeded.
            effect.nativeContext = 0;
            return mFaceEffects.remove(effect);
        }
        return false;
    }
    
    public synchronized boolean removeEffectAll() {
        // Every wrapper's handle is zeroed first, whatever the native call returns.
        for(FaceEffectBase effect:mFaceEffects){
            effect.nativeContext = 0;
        }
        boolean ret = nativeEffectRemoveAll(mNativeContext);
        mFaceEffects.clear();
        return ret;
    }
}
