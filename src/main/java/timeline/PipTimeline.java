package timeline;

import android.content.Context;

import com.alvaza.BaseVirtual;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.PAGObject;
import com.alvaza.internal.editor.modal.ParticleEffect;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionPagObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.EffectResource;
import com.alvaza.models.internal.ModelBase;
import com.alvaza.models.internal.MosaicFilter;
import com.alvaza.models.internal.MusicFilterParams;

import calviren.PagCaptionApplier;
import layering.MediaApplier;
import layering.MediaOrder;
import layering.PipEditor;
import layering.WatermarkApplier;
import holder.EditorHolder;
import captions.BlendVisualUtils;
import captions.CaptionBinder;
import captions.CaptionMaskBuilder;
import captions.CaptionRemover;
import captions.CaptionScene;
import captions.SceneGroup;

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the ordered list of pips and builds, moves and removes the visuals each pip places in the
 * editor. Methods that take both locks take this object first, then editorHolder; keep that order
 * in any new code.
 */
public class PipTimeline {
	public List pips;
	public BaseVirtual.Size previewSize;
	public MusicFilterParams internalModel;
	public CalviRenHelper project;
	public PipEditor pipEditor;
	public final EditorHolder editorHolder;

	public PipTimeline(final EditorHolder editorHolder) {
		this.editorHolder = editorHolder;
		pips = new ArrayList();
		pipEditor = new PipEditor(editorHolder);
	}

	/**
	 * 获取时间线上尾部
	 */
	public VisualM getLastVisual() {
		// Returns null for an empty timeline. Media pips ask their internal object for the last
		// visual. Insert-at types return their own anchor, and all other pips fall back on the
		// shape of their bind object.
		if (pips.isEmpty()) {
			return null;
		}
		Pip pip = (Pip) pips.get(pips.size() - 1);
		if (pip instanceof PEImageObject) {
			return ((PEImageObject) pip).getInternalObj().getVisualLayer();
		}
		if (pip instanceof MediaObject) {
			return ((MediaObject) pip).getInternalObj().getVisualLayer();
		}
		if (pip instanceof DewatermarkObject) {
			return ((DewatermarkObject) pip).getInsertAtImp();
		}
		if (pip instanceof Doodle) {
			return ((Doodle) pip).getInsertAtImp();
		}
		if (pip instanceof EffectInfo) {
			return ((EffectInfo) pip).getInsertAtImp();
		}
		if (pip instanceof EffectMultiple) {
			return ((EffectMultiple) pip).getInsertAtImp();
		}
		if (pip instanceof CaptionPagObject) {
			return ((CaptionPagObject) pip).getInsertAtImp();
		}
		Object obj = pip.getBindObject();
		if (obj instanceof List) {
			List list = (List) obj;
			if (!list.isEmpty()) {
				return (VisualM) list.get(list.size() - 1);
			}
		} else if (obj instanceof HashMap) {
			// A map-bound pip yields the tail of the last non-empty list in the map's iteration
			// order. It yields null when every list is empty.
			HashMap<String, List> map = (HashMap<String, List>) obj;
			List list = null;
			Iterator<Map.Entry<String, List>> iterator = map.entrySet().iterator();
			while ((iterator.hasNext())) {
				List value = iterator.next().getValue();
				if (!value.isEmpty()) {
					list = value;
				}
			}
			if (list != null && !list.isEmpty()) {
				return (VisualM) list.get(list.size() - 1);
			}

		} else if (obj instanceof CaptionSeo) {
			// A caption bound to a CaptionSeo reports the visual after its insert point, not an
			// element of its own.
			return ((CaptionSeo) obj).getAfterInsertAt();
		}
		return null;
	}

	public VisualM getVisual(Pip pip) {
		VisualM visual = null;
		if (pip != null) {
			visual = pip.getInsertAtImp();
		}
		return visual;
	}

	public VisualM getFirstVisual() {
		if (pips.isEmpty()) {
			return null;
		}
		Pip pip = (Pip) pips.get(0);
		return pip.getInsertAtImp();

	}

	/**
	 * 清楚所有pip对象
	 */
	public void clearAll() {
		releasePips(true);
	}

	public VisualM getVisualAt(int index) {
		// Any index at or past the end gives null rather than an exception.
		if (index >= pips.size()) {
			return null;
		}
		Pip pip = (Pip) pips.get(index);
		return getVisual(pip);
	}

	public final CaptionScene getSceneGroup(CaptionExtObject obj) {
		// A caption tied to a scene goes into that scene's group. Otherwise the editor itself
		// serves as the caption scene.
		Scene applyScene = obj.getApplyScene();
		if (applyScene != null) {
			return new SceneGroup(applyScene.getExtScene().getMGroup());
		}
		return editorHolder.getEditor();

	}

	public void stopInternals() {
		Iterator localIterator = pips.iterator();
		while (localIterator.hasNext()) {
			Pip localObject = (Pip) localIterator.next();
			if ((localObject instanceof PEImageObject)) {
				((PEImageObject) localObject).getInternalObj().clearAnimationEffects();
			} else if ((localObject instanceof MediaObject)) {
				((MediaObject) localObject).getInternalObj().clearAnimationEffects();
			}
		}
	}

	/**
	 * Rebuilds every pip's visuals for a new preview size. The pip list is kept, so the pips stay
	 * in the same order.
	 */
	public void initialize(Context paramContext,
			BaseVirtual.Size previewSize, boolean useHardWare,
			CalviRenHelper project, boolean transMatrix) {
		this.previewSize = previewSize;
		this.project = project;

		List localVisualMList = this.editorHolder.getVisualList();
		this.internalModel = this.editorHolder.getMusicFilterParams();
		this.pipEditor.prepare(project, previewSize, this.internalModel);
		// The reset runs before the rebuild so media pips start from released internals. False
		// keeps the list, because the loop below walks it.
		releasePips(false);
		int n = this.pips.size();
		int i = 0;
		while (true) {
			if (i >= n)
				return;
			Pip localPip = (Pip) this.pips.get(i);
			if ((localPip instanceof PEImageObject)) {
				PEImageObject localPEImageObject = (PEImageObject) localPip;
				MediaApplier.apply(localPEImageObject.getInternal(),
						localVisualMList, this.previewSize, this.internalModel,
						transMatrix);
			} else if ((localPip instanceof MediaObject)) {
				MediaApplier.apply((MediaObject) localPip, localVisualMList,
						this.previewSize, this.internalModel, transMatrix);
			} else if (((localPip instanceof CaptionLiteObject))
					|| ((localPip instanceof CaptionObject))
					|| ((localPip instanceof CaptionExtObject))) {
				BlendVisualUtils.build((ModelBase) localPip, previewSize,
						this.project, transMatrix, true);
			} else if ((localPip instanceof CaptionPagObject)) {
				PagCaptionApplier.apply((CaptionPagObject) localPip,
						this.previewSize);
			} else if ((localPip instanceof DewatermarkObject)) {
				WatermarkApplier.apply((DewatermarkObject) localPip,
						this.previewSize);
			} else if ((localPip instanceof Doodle)) {
				// Doodles get no rebuild here; insertPip sizes and refreshes them.
				;
			} else if ((localPip instanceof EffectInfo)) {
				AnimationEffectRegistry.addEffect((EffectInfo) localPip);
			} else if ((localPip instanceof EffectMultiple)) {
				AnimationEffectRegistry.bindEffects((EffectMultiple) localPip);
			} else if ((localPip instanceof Particle)) {
				;
			} else {
				Objects.toString(localPip);
			}
			++i;
		}
	}

	public void applyDoodle(Doodle doodle, VisualM mvisual, boolean transMatrix) {
		pipEditor.applyDoodle(doodle, mvisual, transMatrix);
	}

	public void applyWatermark(DewatermarkObject paramDewatermarkObject,
			VisualM paramVisualM, boolean paramBoolean) {
		this.pipEditor.applyWatermark(paramDewatermarkObject, paramVisualM, paramBoolean);
	}

	/**
	 * Does nothing while the editor is absent. The applier runs first so the bind object read
	 * below is current.
	 */
	public final synchronized void bindWatermark(
			DewatermarkObject paramDewatermarkObject, VisualM paramVisualM,
			boolean paramBoolean1, boolean paramBoolean2) {
		synchronized (this.editorHolder) {
			if (this.editorHolder.getEditor() != null) {
				WatermarkApplier.apply(paramDewatermarkObject, this.previewSize);
				Object localObject = paramDewatermarkObject.getBindObject();
				if ((localObject instanceof MosaicFilter)) {
					MosaicFilter localMosaicFilter = (MosaicFilter) localObject;
					M localModel = localMosaicFilter.getTimeline();
					// 只有时间线区间有效时才插入
					if (localModel.getTimelineFrom() < localModel.getTimelineTo()) {
						this.pipEditor.insertVisual(localMosaicFilter.getBlendVisual(),
								paramVisualM, paramBoolean1, paramBoolean2);
					}
				} else if ((localObject instanceof AnimationEffects)) {
					this.pipEditor.insertVisual((AnimationEffects) localObject,
							paramVisualM, paramBoolean1, paramBoolean2);
				}
			}
		}
	}

	public void applyEffect(EffectInfo paramEffectInfo, VisualM paramVisualM,
			boolean paramBoolean) {
		pipEditor.applyEffect(paramEffectInfo, paramVisualM, paramBoolean);
	}

	public void applyEffectMultiple(EffectMultiple paramEffectMultiple,
			VisualM paramVisualM, boolean paramBoolean) {
		this.pipEditor
				.applyEffectMultiple(paramEffectMultiple, paramVisualM, paramBoolean);
	}

	public final synchronized void applyMedia(MediaObject paramMediaObject,
			VisualM paramVisualM, boolean paramBoolean1, int paramInt,
			boolean paramBoolean2) {
		// Skips silently when there is no editor; the caller gets no signal.
		synchronized (this.editorHolder) {
			if (this.editorHolder.getEditor() != null)
				this.pipEditor.applyMedia(paramMediaObject, paramVisualM,
						paramBoolean1, paramInt, paramBoolean2);
		}
	}

	public final synchronized void removeMediaInternal(
			MediaObject paramMediaObject, boolean paramBoolean) {
		// Only the editor-side media is removed here. removePip still drops the pip from the list.
		if (this.editorHolder.getEditor() == null)
			return;
		MediaOrder.remove(this.editorHolder, paramMediaObject, paramBoolean);
	}

	public void applyImage(PEImageObject paramPEImageObject,
			VisualM paramVisualM, boolean paramBoolean1, int paramInt,
			boolean paramBoolean2) {
		this.pipEditor.applyImage(paramPEImageObject, paramVisualM, paramBoolean1,
				paramInt, paramBoolean2);
	}

	public void applyParticle(Particle paramParticle, VisualM paramVisualM,
			boolean paramBoolean) {
		this.pipEditor.applyParticle(paramParticle, paramVisualM, paramBoolean);
	}

	public synchronized void insertPip(Pip pip, VisualM paramVisualM,
			int paramInt1, boolean paramBoolean1, int paramInt2,
			boolean paramBoolean2, boolean paramBoolean3) {
		// A non-negative index inserts at that position directly, skipping addPip's duplicate
		// check and pip-mode setup. A negative index appends through addPip, which ignores a pip
		// already present.
		if (paramInt1 >= 0)
			this.pips.add(paramInt1, pip);
		else
			addPip(pip);
		if ((pip instanceof PEImageObject)) {
			PEImageObject mediaObj = (PEImageObject) pip;
			applyMedia(mediaObj.getInternal(), paramVisualM, paramBoolean1,
					paramInt2, paramBoolean2);
		} else if ((pip instanceof MediaObject)) {
			MediaObject mobs = (MediaObject) pip;
			applyMedia(mobs, paramVisualM, paramBoolean1, paramInt2,
					paramBoolean2);
		} else if ((pip instanceof CaptionPagObject)) {
			CaptionPagObject localCaptionPagObject = (CaptionPagObject) pip;
			PAGObject localPAGObject = PagCaptionApplier.apply(
					localCaptionPagObject, this.previewSize);
			// Inserted without sync. The editor refresh runs only when paramBoolean3 asks for it.
			this.pipEditor.insertVisual(localPAGObject, paramVisualM, paramBoolean1, false);
			if (paramBoolean3)
				this.editorHolder.getEditor().refresh();
		} else if ((pip instanceof CaptionLiteObject)) {
			CaptionLiteObject localCaptionLiteObject = (CaptionLiteObject) pip;
			Object localObject2 = BlendVisualUtils.build(
					localCaptionLiteObject, this.previewSize, this.project,
					false, false);
			// Visuals and audio are added only when the builder returns a list.
			if ((localObject2 instanceof List)) {
				List localList = (List) localObject2;
				this.pipEditor.insertVisuals(localList, paramVisualM, paramBoolean1, false);
				List<AudioObject> list = localCaptionLiteObject
						.getBindInternalAudioList();
				if (list != null) {
					int size = list.size();
					for (int j = 0; j < size; j++) {
						// The caption's bound audio goes to the editor alongside its image
						// visuals.
						AudioObject obj = list.get(j);
						this.editorHolder.getEditor().addAudio(obj);
					}
				}
				if (paramBoolean3)
					this.editorHolder.getEditor().refresh();
			}
		} else if ((pip instanceof CaptionExtObject)) {
			CaptionExtObject localCaptionObject = (CaptionExtObject) pip;
			CaptionScene localSceneGroup2 = getSceneGroup(localCaptionObject);
			// paramBoolean2 selects the mask build path. The other path rebinds from scratch.
			if (paramBoolean2) {
				CaptionMaskBuilder.build(localSceneGroup2, localCaptionObject,
						this.previewSize, this.project, false, false);
			} else {
				CaptionSeo localCaptionSeo1 = localCaptionObject
						.getBindInternalObject();
				// The old binding is unbound and recycled first, so a rebuild does not leave the
				// previous visuals in the scene.
				if (localCaptionSeo1 != null) {
					CaptionBinder.unbind(localSceneGroup2, localCaptionSeo1, false);
					localCaptionSeo1.recycle();
				}
				CaptionSeo localObject2 = (CaptionSeo) BlendVisualUtils.build(
						(ModelBase) localCaptionObject, this.previewSize, this.project,
						false, false);
				CaptionBinder.bind(localSceneGroup2, localObject2, paramVisualM, paramBoolean1,
						false);
			}
			// Refreshes the caption's own scene group, which is the editor only when no scene is
			// applied.
			if (paramBoolean3)
				localSceneGroup2.refresh();
		} else if ((pip instanceof DewatermarkObject)) {
			bindWatermark((DewatermarkObject) pip, paramVisualM, paramBoolean1,
					paramBoolean2);
		} else if ((pip instanceof EffectInfo)) {
			EffectInfo localEffectInfo = (EffectInfo) pip;
			// Registered before the bind object is read, then unwrapped from EffectResource down
			// to AnimationEffects.
			AnimationEffectRegistry.addEffect(localEffectInfo);
			Object localObject2 = localEffectInfo.getBindObject();
			if ((localObject2 instanceof EffectResource)) {
				localObject2 = ((EffectResource) localObject2).getBindObject();
				if ((localObject2 instanceof AnimationEffects)) {
					this.pipEditor.insertVisual((AnimationEffects) localObject2,
							paramVisualM, paramBoolean1, paramBoolean2);
				}
			}
		} else if ((pip instanceof EffectMultiple)) {
			EffectMultiple localEffectMultiple = (EffectMultiple) pip;
			AnimationEffectRegistry.bindEffects(localEffectMultiple);
			Object localObject2 = localEffectMultiple.getBindObject();
			if ((localObject2 instanceof List)) {
				List localList = (List) localObject2;
				int i3 = localList.size();
				for (int i4 = 0; i4 < i3; i4++) {
					// Every entry must be an EffectResource; any other type throws here.
					localObject2 = (EffectResource) localList.get(i4);
					localObject2 = ((EffectResource) localObject2)
							.getBindObject();
					if ((localObject2 instanceof AnimationEffects)) {
						this.pipEditor.insertVisual((AnimationEffects) localObject2,
								paramVisualM, paramBoolean1, paramBoolean2);
					}
				}
			}
		} else if ((pip instanceof Particle)) {
			ParticleEffect effect = ((Particle) pip).getEffect();
			pipEditor.insertVisual(effect, paramVisualM, paramBoolean1, paramBoolean2);
		} else if (pip instanceof Doodle) {
			Doodle doodle = (Doodle) pip;
			// The preview size is set before the doodle object is inserted. Config and content are
			// refreshed only after it is in the timeline.
			doodle.setPreviewSize(previewSize.width, previewSize.height);
			pipEditor.insertVisual(doodle.getDoodleObject(), paramVisualM, paramBoolean1,
					paramBoolean2);
			doodle.refreshConfig(false);
			doodle.refresh(false, true);
		}
	}

	public synchronized void removePip(Pip paramPip, boolean paramBoolean) {
		if ((paramPip instanceof PEImageObject)) {
			PEImageObject localPEImageObject = (PEImageObject) paramPip;
			// The internal media is removed first, then the wrapper is removed from the list. The
			// early return skips the MediaObject branch below.
			removeMediaInternal(localPEImageObject.getInternal(),
					paramBoolean);
			this.pips.remove(localPEImageObject);
			return;
		}
		if ((paramPip instanceof MediaObject)) {
			removeMediaInternal((MediaObject) paramPip, paramBoolean);
			this.pips.remove(paramPip);
		} else if ((paramPip instanceof CaptionLiteObject)) {
			this.pips.remove(paramPip);
			CaptionRemover.remove(editorHolder.getEditor(),
					(CaptionLiteObject) paramPip, null, paramBoolean);
		} else if ((paramPip instanceof CaptionPagObject)) {
			this.pips.remove(paramPip);
			PagCaptionApplier.remove(this.editorHolder.getEditor(),
					(CaptionPagObject) paramPip, paramBoolean);
		} else if ((paramPip instanceof CaptionExtObject)) {
			this.pips.remove(paramPip);
			CaptionExtObject localCaptionObject = (CaptionExtObject) paramPip;
			CaptionSeo localCaptionSeo2 = localCaptionObject
					.getBindInternalObject();
			if (localCaptionSeo2 != null) {
				CaptionScene localSceneGroup = getSceneGroup(localCaptionObject);
				if (localSceneGroup != null)
					CaptionBinder.unbind(localSceneGroup, localCaptionSeo2, paramBoolean);
				localCaptionSeo2.recycle();
			}
		} else if ((paramPip instanceof CaptionObject)) {
			this.pips.remove(paramPip);
			CaptionObject localCaptionObject = (CaptionObject) paramPip;
			// Each list of visuals is removed from the editor. The map is then cleared so the
			// caption no longer holds them.
			HashMap<String, List<SEO>> localObject1 = localCaptionObject
					.getBindInternalObject();
			if (localObject1 != null) {
				Iterator localIterator1 = localObject1.entrySet().iterator();
				while (localIterator1.hasNext()) {
					Map.Entry localEntry = (Map.Entry) localIterator1.next();
					List<SEO> localList = (List<SEO>) localEntry
							.getValue();
					pipEditor.removeVisuals(localList, paramBoolean);
				}
				localObject1.clear();
			}
		} else if ((paramPip instanceof DewatermarkObject)) {
			this.pips.remove(paramPip);
			Object localObject1 = paramPip.getInsertAtImp();
			if (localObject1 != null) {
				this.pipEditor.removeVisual((VisualM) localObject1, paramBoolean);
			}
			((DewatermarkObject) paramPip).recycle();
		} else if ((paramPip instanceof EffectInfo)) {
			this.pips.remove(paramPip);
			EffectInfo localEffectInfo = (EffectInfo) paramPip;
			VisualM localVisualM = paramPip.getInsertAtImp();
			if (localVisualM != null) {
				this.pipEditor.removeVisual(localVisualM, paramBoolean);
				localVisualM.recycle();
			}
			// Clearing the binding lets a later insert build fresh visuals.
			localEffectInfo.bindInternalObject(null);
		} else if ((paramPip instanceof EffectMultiple)) {
			this.pips.remove(paramPip);
			EffectMultiple localEffectMultiple = (EffectMultiple) paramPip;
			Object localObject2 = paramPip.getBindObject();
			if ((localObject2 instanceof List)) {
				List localList = (List) localObject2;
				int i3 = localList.size();
				for (int i4 = 0; i4 < i3; i4++) {
					EffectResource localEffectResource = (EffectResource) localList
							.get(i4);
					localObject2 = localEffectResource.getBindObject();
					if ((localObject2 instanceof AnimationEffects)) {
						AnimationEffects animationEffects = (AnimationEffects) localObject2;
						// 只在最后一个特效移除时刷新
						this.pipEditor.removeVisual(animationEffects, (i4 == i3 - 1)
								&& (paramBoolean));
						animationEffects.recycle();
					}
					// Each resource is unbound whether or not its visual was removable.
					localEffectResource.setBindObject(null);
				}
			}
			localEffectMultiple.bindInternalObject(null);
		} else if ((paramPip instanceof Particle)) {
			pips.remove(paramPip);
			Particle localParticle = (Particle) paramPip;
			VisualM localVisualM = paramPip.getInsertAtImp();
			if (localVisualM != null) {
				pipEditor.removeVisual(localVisualM, paramBoolean);
				// Particles and doodles are recycled only when they had an inserted visual.
				localParticle.recycle();
			}
		} else if ((paramPip instanceof Doodle)) {
			pips.remove(paramPip);
			Doodle doodle = (Doodle) paramPip;
			VisualM visualM = doodle.getInsertAtImp();
			if (visualM != null) {
				pipEditor.removeVisual(visualM, paramBoolean);
				doodle.recycle();
			}

		} else {
			Objects.toString(paramPip);
		}

	}

	public void applyCaptionLite(CaptionLiteObject captionLite,
			VisualM paramVisualM, boolean paramBoolean1) {
		this.pipEditor.applyCaptionLite(captionLite, paramVisualM,
				paramBoolean1);
	}

	public void applyCaptionPag(CaptionPagObject captionPagObject,
			VisualM paramVisualM, boolean paramBoolean1) {
		this.pipEditor.applyCaptionPag(captionPagObject, paramVisualM,
				paramBoolean1);
	}

	public void applyCaptionExt(CaptionScene localSceneGroup,
			CaptionExtObject captionObject, VisualM paramVisualM,
			boolean paramBoolean1, boolean paramBoolean2) {
		this.pipEditor.applyCaptionExt(localSceneGroup,
				captionObject, paramVisualM, paramBoolean1,
				paramBoolean2);
	}

	/**
	 * Resets the internal state of every media pip. The list is emptied only when clear is true.
	 */
	public final void releasePips(boolean clear) {
		Iterator localIterator = this.pips.iterator();
		while (localIterator.hasNext()) {
			Pip localObject = (Pip) localIterator.next();
			if ((localObject instanceof PEImageObject)) {
				PEImageObject localPEImageObject3 = (PEImageObject) localObject;
				localPEImageObject3.getInternalObj().reset();
			} else if ((localObject instanceof MediaObject)) {
				MediaObject localPEImageObject3 = (MediaObject) localObject;
				localPEImageObject3.getInternalObj().reset();
			}
		}
		if (clear) {
			this.pips.clear();
		}
		stopInternals();

	}

	public final boolean moveMedia(MediaObject mediaObject, VisualM visual,
			boolean b1, boolean b2) {
		// Returns false when the media has no visual to reorder.
		VisualM vm = mediaObject.getInternalObj().getVisualLayer();
		if (vm == null)
			return false;
		List visualMList = mediaObject.getInternalObj().getAnimationEffects();
		if (visualMList != null) {
			// Copied so restoreEffects gets the effects as they were before release, whatever
			// releaseEffects does to the original list.
			visualMList = new ArrayList(visualMList);
		}
		mediaObject.getInternalObj().clearAnimationEffects();
		if (visual == null) {
			// With no anchor, the visual is placed relative to getInsertAtAfter(4) with the flag
			// forced to true.
			visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
			vm.orderBy(visual, true, b2);
		} else {
			vm.orderBy(visual, b1, b2);
		}
		if (visualMList != null) {
			MediaOrder.restoreEffects(editorHolder, visualMList, mediaObject, b1, b2);
		}
		return true;
	}

	/**
	 * 添加Pip到列表中
	 */
	public synchronized boolean addPip(Pip pip) {
		// Duplicates are detected with equals, and a duplicate returns false without changes.
		if (!this.pips.contains(pip)) {
			if ((pip instanceof EffectInfo)) {
				EffectInfo mEffect = (EffectInfo) pip;
				MediaObject mobs = mEffect.getPIPMediaobject();
				if (mobs != null) {
					// The effect's PIP media is switched to pip mode before the effect joins the
					// list.
					mobs.getInternalObj().setPipMode(true);
				}
			}
			return this.pips.add(pip);
		}
		return false;

	}

	/**
	 * 移动到指定位置
	 * 
	 * @param pip
	 *            当前对象pip
	 * @param visual
	 *            指定VisualM
	 */
	public boolean movePip(Pip pip, VisualM visual, boolean beforeAfter,
			boolean synchVisual) {
		// Reorders only; the pip list itself is not moved. Holds the editorHolder lock for the
		// whole move and returns false when there is no editor.
		synchronized (this.editorHolder) {
			if (this.editorHolder.getEditor() == null)
				return false;
			if ((pip instanceof PEImageObject)) {
				PEImageObject localPEImageObject = (PEImageObject) pip;
				return moveMedia(localPEImageObject.getInternal(), visual,
						beforeAfter, synchVisual);
			}
			if ((pip instanceof MediaObject)) {
				MediaObject mediaobject = (MediaObject) pip;
				return moveMedia(mediaobject, visual, beforeAfter,
						synchVisual);
			}
			if ((pip instanceof CaptionPagObject)) {
				VisualM vm = ((CaptionPagObject) pip).getBindInternalObject();
				if (vm == null) {
					return false;
				}
				if (visual == null) {
					visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
					vm.orderBy(visual, true, synchVisual);
				} else {
					vm.orderBy(visual, beforeAfter, synchVisual);
				}
			} else if ((pip instanceof CaptionLiteObject)) {
				CaptionLiteObject localCaptionLiteObject = (CaptionLiteObject) pip;
				List<? extends ImageObject> objs = localCaptionLiteObject
						.getBindInternalObject();
				if (objs == null) {
					return false;
				}
				if (visual == null) {
					visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
					// Without an anchor each item is placed after the previous one, so the group
					// keeps its internal order. For items a, b, c: a goes against the default
					// anchor, b against a, c against b.
					for (ImageObject a : objs) {
						a.orderBy(visual, true, synchVisual);
						visual = a;
					}
				} else {
					// With an anchor every item is ordered against that same visual.
					for (ImageObject a : objs) {
						a.orderBy(visual, beforeAfter, synchVisual);
					}
				}

			} else if ((pip instanceof CaptionExtObject)) {
				CaptionExtObject captionObject = (CaptionExtObject) pip;
				CaptionSeo seo = captionObject.getBindInternalObject();
				if (seo == null) {
					return false;
				}
				List<? extends ImageObject> maskCaptions = seo.getMaskCaption();
				List<? extends ImageObject> captions = seo.getCaptionList();
				List<LabelObject> labels = seo.getLabelObjectList();
				// Mask captions go first, then captions, then labels, each chained after the last
				// placed item.
				if (visual == null) {
					visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
					if (maskCaptions != null) {
						for (ImageObject a : maskCaptions) {
							a.orderBy(visual, true, synchVisual);
							visual = a;
						}
					}
					if (captions != null) {
						for (ImageObject a : captions) {
							a.orderBy(visual, true, synchVisual);
							visual = a;
						}
					}
					if (labels != null) {
						for (LabelObject a : labels) {
							a.orderBy(visual, true, synchVisual);
							visual = a;
						}
					}
				} else {
					if (maskCaptions != null) {
						for (ImageObject a : maskCaptions) {
							a.orderBy(visual, beforeAfter, synchVisual);
						}
					}
					if (captions != null) {
						for (ImageObject a : captions) {
							a.orderBy(visual, beforeAfter, synchVisual);
						}
					}

					if (labels != null) {
						for (LabelObject a : labels) {
							a.orderBy(visual, beforeAfter, synchVisual);
						}
					}
				}

			} else if ((pip instanceof CaptionObject)) {
				CaptionObject captionObject = (CaptionObject) pip;

				HashMap<String, List<SEO>> hashMap = captionObject
						.getBindInternalObject();
				if (hashMap == null) {
					return false;
				}
				Set<Map.Entry<String, List<SEO>>> sets = hashMap
						.entrySet();
				if (visual == null) {
					visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
					for (Map.Entry<String, List<SEO>> e : sets) {
						List<SEO> objs = e.getValue();
						if (objs != null && objs.size() > 0) {
							for (SEO a : objs) {
								a.orderBy(visual, true, synchVisual);
								visual = a;
							}
						}
					}
				} else {
					for (Map.Entry<String, List<SEO>> e : sets) {
						List<SEO> objs = e.getValue();
						if (objs != null && objs.size() > 0) {
							for (SEO a : objs) {
								a.orderBy(visual, beforeAfter, synchVisual);
							}
						}
					}
				}
			} else if ((pip instanceof DewatermarkObject)) {
				Object mEffectObject = pip.getBindObject();
				if ((mEffectObject instanceof AnimationEffects)) {
					AnimationEffects animationEffectObj = (AnimationEffects) mEffectObject;
					if (visual != null) {
						animationEffectObj
								.orderBy(visual, beforeAfter, synchVisual);
					} else {
						visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
						animationEffectObj.orderBy(visual, true, synchVisual);
					}
				} else if ((mEffectObject instanceof MosaicFilter)) {
					BlendVisualM visualM = ((MosaicFilter) mEffectObject)
							.getBlendVisual();
					// A mosaic is moved by removing it without sync and inserting it again at the
					// new anchor.
					pipEditor.removeVisual(visualM, false);
					pipEditor.insertVisual(visualM, visual, beforeAfter,
							synchVisual);
				}
			} else if (pip instanceof Doodle) {
				Doodle doodle = (Doodle) pip;
				VisualM m = doodle.getInsertAtImp();
				if (m != null) {
					if (visual != null) {
						m.orderBy(visual, beforeAfter, synchVisual);
					} else {
						visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
						m.orderBy(visual, true, synchVisual);
					}
				}
			} else if ((pip instanceof EffectInfo)) {
				VisualM vm = pip.getInsertAtImp();
				if (vm != null) {
					if (visual != null) {
						vm.orderBy(visual, beforeAfter, synchVisual);
					} else {
						visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
						vm.orderBy(visual, true, synchVisual);
					}
				}
			} else if ((pip instanceof EffectMultiple)) {
				Object bind = pip.getBindObject();
				if (bind == null) {
					return false;
				}
				// The bind object is treated as a list of EffectResource; an empty list returns
				// false.
				List<EffectResource> mList = (List<EffectResource>) bind;
				if (mList.size() == 0) {
					return false;
				}
				int max = mList.size();
				if (visual == null) {
					visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
					for (int i = 0; i < max; i++) {
						EffectResource eff = mList.get(i);
						VisualM v = eff.getInsertAtImp();
						if (v != null) {
							v.orderBy(visual, true, synchVisual);
							visual = v;
						}
					}
				} else {
					for (int i = 0; i < max; i++) {
						EffectResource eff = mList.get(i);
						VisualM v = eff.getInsertAtImp();
						if (v != null) {
							v.orderBy(visual, beforeAfter, synchVisual);
						}
					}
				}
			} else {
				// Particles report success even when they have no visual. Unknown pip types return
				// false.
				if (pip instanceof Particle) {
					VisualM m = pip.getInsertAtImp();
					if (m != null) {
						if (visual != null) {
							m.orderBy(visual, beforeAfter, synchVisual);
						} else {
							visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
							m.orderBy(visual, true, synchVisual);
						}
					}
					return true;
				}
				return false;
			}
			// Doodles, single effects and watermarks reach this point even when nothing was
			// reordered.
			return true;
		}
	}

	public int indexOfPip(Pip pip) {
		return pips.indexOf(pip);
	}

	public Pip getPip(int index) {
		// Out-of-range indexes, negative included, give null.
		if ((index < 0) || (index >= this.pips.size()))
			return null;
		return (Pip) this.pips.get(index);
	}

	public List getPips() {
		// Returns the live list, so changes made through it change the timeline directly.
		return pips;
	}

	public void applyMediaWithIndex(MediaObject mediaobject,
			VisualM visual, boolean b, int i, boolean _b) {
		pipEditor.applyMedia(mediaobject, visual, b, i, _b);
	}

}
