/*
 * Turns each FaceAdjustment call into an integer id plus a factor and forwards it to native code
 * through the inherited nativeContext handle. A factor whose magnitude is above 0.01 is packed
 * into an Options parcel (float value, int flags) and sent with addOrSet; a smaller factor clears
 * that id instead. reset clears every id in one native call. getType supplies the name that
 * Face.createEffect passes to native effect creation.
 */
package com.alvaza.infer.internal.face;

import com.alvaza.infer.entry.FaceAdjustment;
import com.alvaza.infer.internal.base.ParcelEx;
import com.alvaza.infer.internal.base.ParcelableEx;

/**
*
* @hide
*/
public class FaceAdjust extends FaceEffectBase implements FaceAdjustment {

	private static final String TAG = "AlvaZa(FaceAdjust)";
	
	/**
	 * Keys that tell the native side which adjustment is meant; each public adjust method is bound
	 * to exactly one of them.
	 */
	private static final int FACE_ADJUST_ID_BEAUTY            = 0;
	private static final int FACE_ADJUST_ID_WHITENING         = 1;
	private static final int FACE_ADJUST_ID_SKIN_RUDDY        = 2;
	private static final int FACE_ADJUST_ID_THIN_FACE         = 16;
	private static final int FACE_ADJUST_ID_SMALL_FACE        = 17;
	private static final int FACE_ADJUST_ID_TRIANGULAR        = 18;
	private static final int FACE_ADJUST_ID_NARROW_FACE       = 19;
	private static final int FACE_ADJUST_ID_EYE_TAIL          = 20;
	private static final int FACE_ADJUST_ID_EYE_DISTANCE      = 21;
	private static final int FACE_ADJUST_ID_EYE_HEIGHT        = 22;
	private static final int FACE_ADJUST_ID_EYE_SIZE          = 23;
	private static final int FACE_ADJUST_ID_BROW_TAIL         = 24;
	private static final int FACE_ADJUST_ID_BROW_DISTANCE     = 25;
	private static final int FACE_ADJUST_ID_BROW_HEIGHT       = 26;
	private static final int FACE_ADJUST_ID_BROW_THIN         = 27;
	private static final int FACE_ADJUST_ID_NOSE_WIDTH        = 28;
	private static final int FACE_ADJUST_ID_NOSE_LENGTH       = 29;
	private static final int FACE_ADJUST_ID_SMALL_MOUTH       = 30;
	
    /**
     * Constructor of FaceAdjust.
     * @param parent 父人脸对象
     * @param prevEffect 前置效果
     * @hide
     */
	private FaceAdjust(Face parent, FaceEffectBase prevEffect) {
        super(parent,prevEffect);
    }
	
    /**
     * Create an FaceAdjust effect and add to Face.
     * @param parent  Face对象
     * @param prevEffect  前置效果
     * @return 创建的FaceAdjust对象
     * @hide
     */
    public static FaceAdjust create(Face parent,FaceEffectBase prevEffect) {
        return new FaceAdjust(parent,prevEffect);
    }
    
    private void faceAdjustImp(int id,float factor) {

		// The comparison is done in double. For example, -0.5f gives 0.49 > 0 and is sent, while
		// 0.005f gives a negative result and clears. Even 0.01f clears, because as a float it is
		// slightly below the double 0.01.
		if ((Math.abs(factor) - 0.01) > 0) {
			
			// flags is never set on this path, so it is always sent as 0.
			addOrSet(id, Options.create().setValue(factor).build());  
		} else {
			
			clear(id);
		}
	}
	
	@Override
	public void reset() {
		
		// A single native call removes all ids, rather than calling clear once for each id.
		clearAll();
	}	

	@Override
	public void adjustBeauty(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_BEAUTY,factor);
	}
	
	@Override
	public void adjustWhitening(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_WHITENING,factor);
	}
	
	@Override
	public void adjustSkinRuddy(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_SKIN_RUDDY,factor);
	}
	
	@Override
	public void adjustThinFace(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_THIN_FACE,factor);
	}
	
	@Override
	public void adjustSmallFace(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_SMALL_FACE,factor);
	}

	@Override
	public void adjustTriangular(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_TRIANGULAR,factor);
	}

	@Override
	public void adjustNarrowFace(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_NARROW_FACE,factor);
	}

	@Override
	public void adjustEyeTail(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_EYE_TAIL,factor);
	}

	@Override
	public void adjustEyeDistance(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_EYE_DISTANCE,factor);
	}

	@Override
	public void adjustEyeHeight(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_EYE_HEIGHT,factor);
	}

	@Override
	public void adjustEyeSize(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_EYE_SIZE,factor);
	}

	@Override
	public void adjustBrowTail(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_BROW_TAIL,factor);
	}

	@Override
	public void adjustBrowDistance(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_BROW_DISTANCE,factor);
	}

	@Override
	public void adjustBrowHeight(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_BROW_HEIGHT,factor);
	}

	@Override
	public void adjustBrowThin(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_BROW_THIN,factor);
	}

	@Override
	public void adjustNoseWidth(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_NOSE_WIDTH,factor);
	}

	@Override
	public void adjustNoseHeight(float factor) {
		
		// Nose height uses the FACE_ADJUST_ID_NOSE_LENGTH key, since no separate height id is
		// defined.
		faceAdjustImp(FACE_ADJUST_ID_NOSE_LENGTH,factor);
	}

	@Override
	public void adjustSmallMouth(float factor) {
		
		faceAdjustImp(FACE_ADJUST_ID_SMALL_MOUTH,factor);
	}


	/**
     * 重载基类
     * @return 如上
     */
	@Override
    public String getType() {
        // Face.createEffect passes this name to nativeEffectCreateAndGet when the native effect is
        // built.
        return "VAEFaceAdjust";
    }
	
	/**
	 * Carries one adjustment's float value and int flags. Instances are built only through
	 * OptionsBuilder, because the constructor is private.
	 */
	public static final class Options extends ParcelableEx{
		
		public static OptionsBuilder create() {
			
			return new OptionsBuilder();
		}
		
		private Options() {
			
		}

		private float value;
		
		private int flags = 0;

		/**
		 * Written float first, then int; readFromParcel reads them back in that same order, and
		 * any other reader of these bytes must do the same.
		 */
		@Override
		public void writeToParcel(ParcelEx dest) {
			dest.writeFloat(value);
			dest.writeInt(flags);
		}

		@Override
		public void readFromParcel(ParcelEx source) {
			value = source.readFloat();
			flags = source.readInt();
		}
	}
    
    /**
     * Collects value and flags, which default to 0, until build.
     */
    public final static class OptionsBuilder {
		
		private float value;

		private int flags;
		
		private OptionsBuilder() {
			
		}
		
		/**
		 * 设置值
		 * @param value
		 * @return
		 */
		public OptionsBuilder setValue(float value) {
			
			this.value = value;
			
			return this;
		}

		public OptionsBuilder setFlags(int flags) {
			
			this.flags = flags;
			
			return this;
		}

		/**
		 * build copies the fields into a new Options, so changing the builder afterwards does not
		 * affect an instance already built.
		 */
		public Options build() {
			
			Options options = new Options();
			
			options.value = value;
			options.flags = flags;
			
			return options;
		}
    }

	@Override
	public void setFaceIndex(int index) {
		
		nativeSetFaceIndex(nativeContext, index);
	}
	
	public synchronized boolean addOrSet(int id, Options options) {
		
		// A null options sends null bytes. After Face.removeEffect or removeEffectAll,
		// nativeContext is 0 and that 0 is what gets passed here.
		return nativeAddOrSet(nativeContext, id, null != options ? options.marshall() : null);
	}
	
	public synchronized boolean clear(int id) {

		return nativeClear(nativeContext, id);
	}	
	
	public synchronized boolean clearAll() {
		
		return nativeClearAll(nativeContext);
	}
	
	/**
     * native 函数
     */
	private static native boolean nativeSetFaceIndex(long nativeContext, int index);
	
	private static native boolean nativeAddOrSet(long nativeContext, int id,
			byte[] args);

	private static native boolean nativeClear(long nativeContext, int id);
	
	private static native boolean nativeClearAll(long nativeContext);

}
