/*
 * Keeps an ordered list of picture-in-picture items (media, images, captions, watermarks, effects,
 * particles and doodles) and keeps each one's visual layers in step with the editor held by
 * EditorHolder. initialize stores the preview size, project and music filter params, prepares
 * PipEditor, resets media internals and rebuilds every item's visuals. After that, insertPip,
 * removePip and movePip add, tear down or reorder one item's visuals through PipEditor and the
 * applier helpers, choosing a branch by instanceof. Because previewSize and project are set only
 * in initialize, it must run before insertPip. Mutating methods lock this, editorHolder or both,
 * in the order this then editorHolder.
 */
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

public class PipTimeline {
	/**
	 * Raw list of Pip in timeline order. getFirstVisual reads index 0 and getLastVisual reads the
	 * end. addPip rejects duplicates, but insertPip with an index of zero or more adds directly
	 * without that check.
	 */
	public List pips;
	/**
	 * Null until initialize runs. insertPip reads its width and height for a Doodle and passes it
	 * to every applier.
	 */
	public BaseVirtual.Size previewSize;
	/**
	 * Taken from the holder in initialize and handed to PipEditor.prepare and MediaApplier.apply.
	 */
	public MusicFilterParams internalModel;
	/**
	 * Passed to BlendVisualUtils and CaptionMaskBuilder builds. Like previewSize, it is set only
	 * by initialize.
	 */
	public CalviRenHelper project;
	/**
	 * Built over the same holder, and does the low-level insert, remove and apply work for every
	 * pip type.
	 */
	public PipEditor pipEditor;
	/**
	 * Its editor may be null. bindWatermark, applyMedia, removeMediaInternal and movePip then do
	 * nothing, or return false. bindWatermark, applyMedia and movePip also use it as a lock.
	 */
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
		// Fallback for the remaining caption kinds: a List gives its last element, a HashMap gives
		// the last element of its last non-empty list, and a CaptionSeo gives its after-insert
		// point.
		Object obj = pip.getBindObject();
		if (obj instanceof List) {
			List list = (List) obj;
			if (!list.isEmpty()) {
				return (VisualM) list.get(list.size() - 1);
			}
		} else if (obj instanceof HashMap) {
			HashMap<String, List> map = (HashMap<String, List>) obj;
			List list = null;
			// HashMap iteration follows hash order, not insertion order. With entries a=[x], b=[]
			// and c=[y,z] visited as a, b, c, list ends as [y,z] and z is returned.
			Iterator<Map.Entry<String, List>> iterator = map.entrySet().iterator();
			while ((iterator.hasNext())) {
				List value = iterator.next().getValue();
				if (!value.isEmpty()) {
					list = value;
				}
			}
			// Only non-empty lists are ever assigned, so a non-null list here always has a last
			// element.
			if (list != null && !list.isEmpty()) {
				return (VisualM) list.get(list.size() - 1);
			}

		} else if (obj instanceof CaptionSeo) {
			return ((CaptionSeo) obj).getAfterInsertAt();
		}
		return null;
	}

	/**
	 * Null-safe: returns null for a null pip, and otherwise the pip's insert-at visual.
	 */
	public VisualM getVisual(Pip pip) {
		VisualM visual = null;
		if (pip != null) {
			visual = pip.getInsertAtImp();
		}
		return visual;
	}

	/**
	 * Unlike getLastVisual, this uses getInsertAtImp for every pip type, with no special case for
	 * media.
	 */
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
		// Resets media internals and empties the list. No visuals are removed from the editor
		// here.
		releasePips(true);
	}

	public VisualM getVisualAt(int index) {
		// Only the upper bound is checked. A negative index reaches List.get and throws, unlike
		// getPip, which returns null.
		if (index >= pips.size()) {
			return null;
		}
		Pip pip = (Pip) pips.get(index);
		return getVisual(pip);
	}

	/**
	 * Chooses where an extended caption's visuals live. A caption tied to a scene gets a new
	 * SceneGroup wrapping that scene's group on every call. Otherwise the editor itself acts as
	 * the CaptionScene.
	 */
	public final CaptionScene getSceneGroup(CaptionExtObject obj) {
		Scene applyScene = obj.getApplyScene();
		if (applyScene != null) {
			return new SceneGroup(applyScene.getExtScene().getMGroup());
		}
		return editorHolder.getEditor();

	}

	/**
	 * Clears animation effects only on media and image internals. Other pip types are left
	 * untouched.
	 */
	public void stopInternals() {
		Iterator iterator = pips.iterator();
		while (iterator.hasNext()) {
			Pip pip = (Pip) iterator.next();
			if ((pip instanceof PEImageObject)) {
				((PEImageObject) pip).getInternalObj().clearAnimationEffects();
			} else if ((pip instanceof MediaObject)) {
				((MediaObject) pip).getInternalObj().clearAnimationEffects();
			}
		}
	}

	/**
	 * Rebuilds visuals for all pips already in the list, after a new project or preview size. The
	 * list itself is kept.
	 */
	public void initialize(Context context,
			BaseVirtual.Size previewSize, boolean useHardWare,
			CalviRenHelper project, boolean transMatrix) {
		this.previewSize = previewSize;
		this.project = project;

		List visuals = this.editorHolder.getVisualList();
		this.internalModel = this.editorHolder.getMusicFilterParams();
		this.pipEditor.prepare(project, previewSize, this.internalModel);
		// Passing false resets each media internal but keeps the list, so the loop below rebuilds
		// the same items from a reset state.
		releasePips(false);
		// The count is taken once before the loop, and the loop returns when i reaches it.
		int n = this.pips.size();
		int i = 0;
		while (true) {
			if (i >= n)
				return;
			Pip pip = (Pip) this.pips.get(i);
			if ((pip instanceof PEImageObject)) {
				PEImageObject image = (PEImageObject) pip;
				MediaApplier.apply(image.getInternal(),
						visuals, this.previewSize, this.internalModel,
						transMatrix);
			} else if ((pip instanceof MediaObject)) {
				MediaApplier.apply((MediaObject) pip, visuals,
						this.previewSize, this.internalModel, transMatrix);
			} else if (((pip instanceof CaptionLiteObject))
					|| ((pip instanceof CaptionObject))
					|| ((pip instanceof CaptionExtObject))) {
				// Used for all three caption kinds. The last argument here is true, while
				// insertPip passes false for the same builder.
				BlendVisualUtils.build((ModelBase) pip, previewSize,
						this.project, transMatrix, true);
			} else if ((pip instanceof CaptionPagObject)) {
				PagCaptionApplier.apply((CaptionPagObject) pip,
						this.previewSize);
			} else if ((pip instanceof DewatermarkObject)) {
				WatermarkApplier.apply((DewatermarkObject) pip,
						this.previewSize);
			} else if ((pip instanceof Doodle)) {
				// Doodles need no rebuild here. Particles are likewise left as they are.
				;
			} else if ((pip instanceof EffectInfo)) {
				AnimationEffectRegistry.addEffect((EffectInfo) pip);
			} else if ((pip instanceof EffectMultiple)) {
				AnimationEffectRegistry.bindEffects((EffectMultiple) pip);
			} else if ((pip instanceof Particle)) {
				;
			} else {
				// The result is discarded, so unmatched types are skipped with no effect.
				Objects.toString(pip);
			}
			++i;
		}
	}

	public void applyDoodle(Doodle doodle, VisualM mvisual, boolean transMatrix) {
		pipEditor.applyDoodle(doodle, mvisual, transMatrix);
	}

	public void applyWatermark(DewatermarkObject dewatermark,
			VisualM anchor, boolean after) {
		this.pipEditor.applyWatermark(dewatermark, anchor, after);
	}

	/**
	 * Locks this and then editorHolder, and does nothing without an editor. The watermark is
	 * applied first, and then its bound object decides what is inserted. Bind objects of any other
	 * type are applied but not inserted.
	 */
	public final synchronized void bindWatermark(
			DewatermarkObject dewatermark, VisualM anchor,
			boolean after, boolean sync) {
		synchronized (this.editorHolder) {
			if (this.editorHolder.getEditor() != null) {
				WatermarkApplier.apply(dewatermark, this.previewSize);
				Object bound = dewatermark.getBindObject();
				if ((bound instanceof MosaicFilter)) {
					MosaicFilter mosaic = (MosaicFilter) bound;
					M timeline = mosaic.getTimeline();
					// 只有时间线区间有效时才插入
					if (timeline.getTimelineFrom() < timeline.getTimelineTo()) {
						this.pipEditor.insertVisual(mosaic.getBlendVisual(),
								anchor, after, sync);
					}
				} else if ((bound instanceof AnimationEffects)) {
					this.pipEditor.insertVisual((AnimationEffects) bound,
							anchor, after, sync);
				}
			}
		}
	}

	public void applyEffect(EffectInfo effect, VisualM anchor,
			boolean after) {
		pipEditor.applyEffect(effect, anchor, after);
	}

	public void applyEffectMultiple(EffectMultiple effects,
			VisualM anchor, boolean after) {
		this.pipEditor
				.applyEffectMultiple(effects, anchor, after);
	}

	/**
	 * Same lock order as bindWatermark. insertPip, which already holds this, reaches here
	 * reentrantly.
	 */
	public final synchronized void applyMedia(MediaObject media,
			VisualM anchor, boolean after, int order,
			boolean sync) {
		synchronized (this.editorHolder) {
			if (this.editorHolder.getEditor() != null)
				this.pipEditor.applyMedia(media, anchor,
						after, order, sync);
		}
	}

	/**
	 * Checks for an editor but, unlike applyMedia, takes no lock on editorHolder.
	 */
	public final synchronized void removeMediaInternal(
			MediaObject media, boolean refresh) {
		if (this.editorHolder.getEditor() == null)
			return;
		MediaOrder.remove(this.editorHolder, media, refresh);
	}

	public void applyImage(PEImageObject image,
			VisualM anchor, boolean after, int order,
			boolean sync) {
		this.pipEditor.applyImage(image, anchor, after,
				order, sync);
	}

	public void applyParticle(Particle particle, VisualM anchor,
			boolean after) {
		this.pipEditor.applyParticle(particle, anchor, after);
	}

	/**
	 * Records the pip in the list first, then builds and binds its visuals by type. If a build
	 * step throws, the pip stays in the list. An index of zero or more goes straight into
	 * List.add, which throws when the index exceeds the size. A negative index appends through
	 * addPip.
	 */
	public synchronized void insertPip(Pip pip, VisualM anchor,
			int index, boolean after, int order,
			boolean sync, boolean refresh) {
		if (index >= 0)
			this.pips.add(index, pip);
		else
			addPip(pip);
		if ((pip instanceof PEImageObject)) {
			PEImageObject mediaObj = (PEImageObject) pip;
			// Image pips are placed through their internal MediaObject on the same applyMedia path
			// as plain media.
			applyMedia(mediaObj.getInternal(), anchor, after,
					order, sync);
		} else if ((pip instanceof MediaObject)) {
			MediaObject mobs = (MediaObject) pip;
			applyMedia(mobs, anchor, after, order,
					sync);
		} else if ((pip instanceof CaptionPagObject)) {
			CaptionPagObject captionPag = (CaptionPagObject) pip;
			PAGObject pagObject = PagCaptionApplier.apply(
					captionPag, this.previewSize);
			// Inserted without sync. The editor refresh runs only when refresh is set.
			this.pipEditor.insertVisual(pagObject, anchor, after, false);
			if (refresh)
				this.editorHolder.getEditor().refresh();
		} else if ((pip instanceof CaptionLiteObject)) {
			CaptionLiteObject captionLite = (CaptionLiteObject) pip;
			// The build returns an Object, and only a List result is inserted. Any other result
			// skips insertion, the bound audio and the refresh.
			Object built = BlendVisualUtils.build(
					captionLite, this.previewSize, this.project,
					false, false);
			if ((built instanceof List)) {
				List visuals = (List) built;
				this.pipEditor.insertVisuals(visuals, anchor, after, false);
				// Bound audio objects are added to the editor after the visuals, in list order.
				List<AudioObject> list = captionLite
						.getBindInternalAudioList();
				if (list != null) {
					int size = list.size();
					for (int j = 0; j < size; j++) {
						AudioObject obj = list.get(j);
						this.editorHolder.getEditor().addAudio(obj);
					}
				}
				if (refresh)
					this.editorHolder.getEditor().refresh();
			}
		} else if ((pip instanceof CaptionExtObject)) {
			CaptionExtObject caption = (CaptionExtObject) pip;
			CaptionScene scene = getSceneGroup(caption);
			// sync selects the mask build path. The other path rebinds from scratch.
			if (sync) {
				CaptionMaskBuilder.build(scene, caption,
						this.previewSize, this.project, false, false);
			} else {
				// Any earlier binding is unbound without refresh and recycled before a fresh build
				// is bound at the anchor.
				CaptionSeo oldSeo = caption
						.getBindInternalObject();
				if (oldSeo != null) {
					CaptionBinder.unbind(scene, oldSeo, false);
					oldSeo.recycle();
				}
				CaptionSeo seo = (CaptionSeo) BlendVisualUtils.build(
						(ModelBase) caption, this.previewSize, this.project,
						false, false);
				CaptionBinder.bind(scene, seo, anchor, after,
						false);
			}
			// The refresh goes to the chosen scene, which may be a SceneGroup rather than the
			// editor.
			if (refresh)
				scene.refresh();
		} else if ((pip instanceof DewatermarkObject)) {
			bindWatermark((DewatermarkObject) pip, anchor, after,
					sync);
		} else if ((pip instanceof EffectInfo)) {
			EffectInfo effectInfo = (EffectInfo) pip;
			// The effect is registered first. Its visual sits two levels down: EffectInfo, then
			// EffectResource, then AnimationEffects.
			AnimationEffectRegistry.addEffect(effectInfo);
			Object bound = effectInfo.getBindObject();
			if ((bound instanceof EffectResource)) {
				bound = ((EffectResource) bound).getBindObject();
				if ((bound instanceof AnimationEffects)) {
					this.pipEditor.insertVisual((AnimationEffects) bound,
							anchor, after, sync);
				}
			}
		} else if ((pip instanceof EffectMultiple)) {
			EffectMultiple effectMultiple = (EffectMultiple) pip;
			AnimationEffectRegistry.bindEffects(effectMultiple);
			Object bound = effectMultiple.getBindObject();
			if ((bound instanceof List)) {
				List resources = (List) bound;
				// Every resource's AnimationEffects is inserted against the same anchor and flag.
				// Only movePip's null-anchor path chains one visual after another.
				int count = resources.size();
				for (int i = 0; i < count; i++) {
					// Every element must be an EffectResource, or this cast throws
					// ClassCastException.
					bound = (EffectResource) resources.get(i);
					bound = ((EffectResource) bound)
							.getBindObject();
					if ((bound instanceof AnimationEffects)) {
						this.pipEditor.insertVisual((AnimationEffects) bound,
								anchor, after, sync);
					}
				}
			}
		} else if ((pip instanceof Particle)) {
			ParticleEffect effect = ((Particle) pip).getEffect();
			pipEditor.insertVisual(effect, anchor, after, sync);
		} else if (pip instanceof Doodle) {
			Doodle doodle = (Doodle) pip;
			// Sized to the preview before insertion. Config and drawing are refreshed only after
			// the doodle object is in the editor.
			doodle.setPreviewSize(previewSize.width, previewSize.height);
			pipEditor.insertVisual(doodle.getDoodleObject(), anchor, after,
					sync);
			doodle.refreshConfig(false);
			doodle.refresh(false, true);
		}
	}

	/**
	 * Drops the pip from the list and tears down its bound visuals by type. Media and image pips
	 * have their visuals removed before leaving the list. All other types leave the list first.
	 * Unknown types are ignored.
	 */
	public synchronized void removePip(Pip pip, boolean refresh) {
		if ((pip instanceof PEImageObject)) {
			PEImageObject image = (PEImageObject) pip;
			removeMediaInternal(image.getInternal(),
					refresh);
			this.pips.remove(image);
			return;
		}
		if ((pip instanceof MediaObject)) {
			removeMediaInternal((MediaObject) pip, refresh);
			this.pips.remove(pip);
		} else if ((pip instanceof CaptionLiteObject)) {
			this.pips.remove(pip);
			// Passes null as the third argument.
			CaptionRemover.remove(editorHolder.getEditor(),
					(CaptionLiteObject) pip, null, refresh);
		} else if ((pip instanceof CaptionPagObject)) {
			this.pips.remove(pip);
			PagCaptionApplier.remove(this.editorHolder.getEditor(),
					(CaptionPagObject) pip, refresh);
		} else if ((pip instanceof CaptionExtObject)) {
			this.pips.remove(pip);
			CaptionExtObject caption = (CaptionExtObject) pip;
			CaptionSeo seo = caption
					.getBindInternalObject();
			if (seo != null) {
				CaptionScene scene = getSceneGroup(caption);
				if (scene != null)
					CaptionBinder.unbind(scene, seo, refresh);
				seo.recycle();
			}
		} else if ((pip instanceof CaptionObject)) {
			this.pips.remove(pip);
			CaptionObject caption = (CaptionObject) pip;
			// Each key's visuals are removed, then the map is cleared so the caption keeps no
			// references to removed visuals.
			HashMap<String, List<SEO>> visualsByKey = caption
					.getBindInternalObject();
			if (visualsByKey != null) {
				Iterator iterator = visualsByKey.entrySet().iterator();
				while (iterator.hasNext()) {
					Map.Entry entry = (Map.Entry) iterator.next();
					List<SEO> visuals = (List<SEO>) entry
							.getValue();
					pipEditor.removeVisuals(visuals, refresh);
				}
				visualsByKey.clear();
			}
		} else if ((pip instanceof DewatermarkObject)) {
			this.pips.remove(pip);
			// The watermark is recycled even when it has no insert-at visual.
			VisualM insertAt = pip.getInsertAtImp();
			if (insertAt != null) {
				this.pipEditor.removeVisual(insertAt, refresh);
			}
			((DewatermarkObject) pip).recycle();
		} else if ((pip instanceof EffectInfo)) {
			this.pips.remove(pip);
			EffectInfo effectInfo = (EffectInfo) pip;
			// The visual is removed and recycled, then the binding is cleared so the pip no longer
			// refers to it.
			VisualM visual = pip.getInsertAtImp();
			if (visual != null) {
				this.pipEditor.removeVisual(visual, refresh);
				visual.recycle();
			}
			effectInfo.bindInternalObject(null);
		} else if ((pip instanceof EffectMultiple)) {
			this.pips.remove(pip);
			EffectMultiple effectMultiple = (EffectMultiple) pip;
			Object bound = pip.getBindObject();
			if ((bound instanceof List)) {
				List resources = (List) bound;
				int count = resources.size();
				// For example, with three resources and refresh true, the refresh flags are false,
				// false and true. If the last resource holds no AnimationEffects, no refresh is
				// requested.
				for (int i = 0; i < count; i++) {
					EffectResource resource = (EffectResource) resources
							.get(i);
					bound = resource.getBindObject();
					if ((bound instanceof AnimationEffects)) {
						AnimationEffects animationEffects = (AnimationEffects) bound;
						// 只在最后一个特效移除时刷新
						this.pipEditor.removeVisual(animationEffects, (i == count - 1)
								&& (refresh));
						animationEffects.recycle();
					}
					// Cleared for every resource, whatever its bound object was.
					resource.setBindObject(null);
				}
			}
			effectMultiple.bindInternalObject(null);
		} else if ((pip instanceof Particle)) {
			pips.remove(pip);
			Particle particle = (Particle) pip;
			VisualM visual = pip.getInsertAtImp();
			// Particles and doodles are recycled only when an insert-at visual exists.
			if (visual != null) {
				pipEditor.removeVisual(visual, refresh);
				particle.recycle();
			}
		} else if ((pip instanceof Doodle)) {
			pips.remove(pip);
			Doodle doodle = (Doodle) pip;
			VisualM visualM = doodle.getInsertAtImp();
			if (visualM != null) {
				pipEditor.removeVisual(visualM, refresh);
				doodle.recycle();
			}

		} else {
			Objects.toString(pip);
		}

	}

	public void applyCaptionLite(CaptionLiteObject captionLite,
			VisualM anchor, boolean after) {
		this.pipEditor.applyCaptionLite(captionLite, anchor,
				after);
	}

	public void applyCaptionPag(CaptionPagObject captionPagObject,
			VisualM anchor, boolean after) {
		this.pipEditor.applyCaptionPag(captionPagObject, anchor,
				after);
	}

	public void applyCaptionExt(CaptionScene scene,
			CaptionExtObject captionObject, VisualM anchor,
			boolean after, boolean refresh) {
		this.pipEditor.applyCaptionExt(scene,
				captionObject, anchor, after,
				refresh);
	}

	/**
	 * Resets media and image internals, optionally empties the list, then clears animation
	 * effects. With clear true the list is already empty when stopInternals runs, so that pass
	 * visits nothing.
	 */
	public final void releasePips(boolean clear) {
		Iterator iterator = this.pips.iterator();
		while (iterator.hasNext()) {
			Pip pip = (Pip) iterator.next();
			if ((pip instanceof PEImageObject)) {
				PEImageObject media = (PEImageObject) pip;
				media.getInternalObj().reset();
			} else if ((pip instanceof MediaObject)) {
				MediaObject media = (MediaObject) pip;
				media.getInternalObj().reset();
			}
		}
		if (clear) {
			this.pips.clear();
		}
		stopInternals();

	}

	/**
	 * Moves a media layer next to an anchor, detaching its animation effects and restoring them
	 * afterwards. Returns false only when there is no visual layer.
	 */
	public final boolean moveMedia(MediaObject mediaObject, VisualM visual,
			boolean beforeAfter, boolean synchVisual) {
		VisualM vm = mediaObject.getInternalObj().getVisualLayer();
		if (vm == null)
			return false;
		// A copy is taken so the effects to restore do not depend on the internal list cleared
		// next.
		List visualMList = mediaObject.getInternalObj().getAnimationEffects();
		if (visualMList != null) {
			visualMList = new ArrayList(visualMList);
		}
		mediaObject.getInternalObj().clearAnimationEffects();
		if (visual == null) {
			// With no anchor, the layer goes after the holder's layer-order insert point for 4,
			// and beforeAfter is ignored.
			visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
			vm.orderBy(visual, true, synchVisual);
		} else {
			vm.orderBy(visual, beforeAfter, synchVisual);
		}
		if (visualMList != null) {
			// Effects are restored with the caller's beforeAfter, even when the null-anchor path
			// placed the layer after the insert point.
			MediaOrder.restoreEffects(editorHolder, visualMList, mediaObject, beforeAfter, synchVisual);
		}
		return true;
	}

	/**
	 * 添加Pip到列表中
	 */
	public synchronized boolean addPip(Pip pip) {
		if (!this.pips.contains(pip)) {
			if ((pip instanceof EffectInfo)) {
				EffectInfo mEffect = (EffectInfo) pip;
				MediaObject mobs = mEffect.getPIPMediaobject();
				if (mobs != null) {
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
		synchronized (this.editorHolder) {
			if (this.editorHolder.getEditor() == null)
				return false;
			if ((pip instanceof PEImageObject)) {
				PEImageObject image = (PEImageObject) pip;
				return moveMedia(image.getInternal(), visual,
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
				CaptionLiteObject captionLite = (CaptionLiteObject) pip;
				List<? extends ImageObject> objs = captionLite
						.getBindInternalObject();
				if (objs == null) {
					return false;
				}
				if (visual == null) {
					visual = this.editorHolder.getLayerOrder().getInsertAtAfter(4);
					for (ImageObject a : objs) {
						a.orderBy(visual, true, synchVisual);
						visual = a;
					}
				} else {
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
				// Layers move in three groups: masks, then captions, then labels. Null groups are
				// skipped.
				List<? extends ImageObject> maskCaptions = seo.getMaskCaption();
				List<? extends ImageObject> captions = seo.getCaptionList();
				List<LabelObject> labels = seo.getLabelObjectList();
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
				// Groups move in HashMap iteration order, not insertion order.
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
					// A mosaic is removed without refresh and reinserted at the anchor, which is
					// passed on even when it is null.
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
				// An unchecked cast. A null or empty list returns false before any move.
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
				// A particle returns true even when it has no visual to move. Every other
				// unmatched type returns false.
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
			// Branches for PAG, Lite, Ext and Object captions, watermarks, doodles, single effects
			// and multiple effects reach here, and return true even when nothing was moved.
			return true;
		}
	}

	public int indexOfPip(Pip pip) {
		// Matches by equals and returns -1 when the pip is absent.
		return pips.indexOf(pip);
	}

	public Pip getPip(int index) {
		// Checks both bounds and returns null outside them, unlike getVisualAt.
		if ((index < 0) || (index >= this.pips.size()))
			return null;
		return (Pip) this.pips.get(index);
	}

	public List getPips() {
		// Returns the live list itself. Changes made through it skip addPip's duplicate check and
		// all locks.
		return pips;
	}

	public void applyMediaWithIndex(MediaObject mediaobject,
			VisualM visual, boolean b, int i, boolean _b) {
		pipEditor.applyMedia(mediaobject, visual, b, i, _b);
	}

}
