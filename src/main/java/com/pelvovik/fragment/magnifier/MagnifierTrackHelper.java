/*
 * Adapts magnifier editing of one effect to ITrackHelper. initTrackView creates a view model,
 * loads the effect's filter and offset flag, and observes the effect live data so each value is
 * pushed to the video through updatePip. It then builds a MagnifierHelper and its view. Most other
 * methods forward to that helper, so initTrackView must run before refresh, bindEdit, bindSwitch,
 * getCoreRect and loadBitmap. Several interface methods are empty.
 */
package com.pelvovik.fragment.magnifier;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import com.pelvovik.activity.AbstractEditActivity;
import com.pelvovik.fragment.edit.magnifier.IShotFrame;
import com.pelvovik.fragment.track.ITrackHelper;
import com.pelvovik.listener.ITrackerListener;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.MagnifierEffectInfo;
import com.pelvovik.ui.edit.MagnifierView;
import com.pelvovik.vm.MagnifierFragmentVM;
import com.alvaza.VirtualVideo;

public class MagnifierTrackHelper implements ITrackHelper {
    /**
     * Null until initTrackView creates it.
     */
    private MagnifierFragmentVM viewModel;
    private LifecycleOwner lifecycleOwner;
    private MagnifierEffectInfo effectInfo;
    private VirtualVideo video;
    private MagnifierHelper magnifierHelper;
    private MagnifierView magnifierView;

    /**
     * Stored by initTrackView; getCoreRect scales the normalized center by these values.
     */
    private int viewWidth;
    private int viewHeight;

    public MagnifierTrackHelper(LifecycleOwner lifecycleOwner, MagnifierEffectInfo effectInfo, VirtualVideo video) {
        this.lifecycleOwner = lifecycleOwner;
        this.effectInfo = effectInfo;
        this.video = video;
    }

    @Override
    public void reset() {

    }

    @Override
    public void setBaseRect(RectF rectF) {

    }

    @Override
    public View getView() {
        return magnifierView;
    }

    @Override
    public RectF getCoreRect() {
        // The rectangle uses the view model's center point. With center (0.5,0.5) on a 1000x800
        // view, it is left 420, right 580, top 360, bottom 440. It is not clamped, so near an edge
        // it can extend past the view.
        PointF offsetPoint = viewModel.getCenterPoint();
        final float distX = 0.08f;
        final float distY = 0.05f;
        RectF rectF = new RectF(offsetPoint.x - distX, offsetPoint.y - distY,
                offsetPoint.x + distX, offsetPoint.y + distY);
        rectF.left *= viewWidth;
        rectF.right *= viewWidth;
        rectF.top *= viewHeight;
        rectF.bottom *= viewHeight;
        return rectF;
    }

    @Override
    public void updateCoreRect(Rect rect) {

    }

    @Override
    public void initTrackView(Context context, int width, int height, ITrackerListener listener) {
        viewModel = new MagnifierFragmentVM();
        // The observer is bound to lifecycleOwner. Every non-null effect value, including the one
        // posted below, is sent to video.updatePip with true.
        viewModel.getEffectLiveData().observe(lifecycleOwner, effectInfo -> {
            if (effectInfo != null && video != null) {
                video.updatePip(effectInfo, true);
            }
        });


        Object effectTag = effectInfo.getTag();
        // Only an effect tagged with EffectsTag has its filter restored and keeps its own offset
        // flag; any other effect has offset turned off.
        if (effectTag instanceof EffectsTag) {
            viewModel.selectFilter(effectInfo.getFilterId(), ((EffectsTag) effectTag).getLocalPath(), effectInfo.getUniformParamList());
            viewModel.setEnabled(effectInfo.isEnableOffset());
        } else {
            viewModel.setEnabled(false);
        }
        // postValue delivers on the main thread later, so the first updatePip happens after this
        // method returns.
        viewModel.getEffectLiveData().postValue(effectInfo);

        this.viewWidth = width;
        this.viewHeight = height;


        magnifierHelper = new MagnifierHelper(viewModel);
        magnifierView = magnifierHelper.createMagnifierView(context, viewWidth, viewHeight, true);

    }

    @Override
    public void updateCorePoint(int x, int y) {

    }

    public void refresh() {
        // Reapplies the view model's center and offset to the view and the switch. Needs
        // bindSwitch first, because MagnifierHelper.init uses the switch.
        magnifierHelper.init(viewModel.getCenterPoint(), viewModel.getOffsetPoint());
    }

    public void bindEdit(AbstractEditActivity activity, IShotFrame shotFrame) {
        this.magnifierHelper.attachEdit(activity, shotFrame);
    }

    public void bindSwitch(View parent) {
        // The listener does nothing; switch changes reach only the view model and the view,
        // through MagnifierHelper.
        magnifierHelper.bindSwitch(parent, new MagnifierHelper.Callback() {
            @Override
            public void onCheckedChanged(boolean isChecked) {
            }
        });
    }

    public boolean isOffsetChanged() {
        return magnifierHelper.isOffsetChanged();
    }


    public void loadBitmap() {
        magnifierHelper.loadBitmap();
    }

    public void release() {
        // The null check allows release to be called before initTrackView.
        if (magnifierHelper != null)
            magnifierHelper.release();
    }
}
