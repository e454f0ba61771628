/*
 * Hosts two speed modes, a normal tab and a curve tab, and swaps a SpeedFragment or
 * SpeedCurveFragment into one child container according to the radio buttons. The caller sets both
 * listeners with setListeners and calls loadSpeedFrom before the view is built. This loads the
 * item's speed, pitch flag and curve, which seed the normal tab and are also the values restored
 * on cancel. The confirm button commits the active tab's current values through its listener.
 * Cancel asks for confirmation and then restores the loaded values. The host context must
 * implement IVideoEditorHandler.
 */
package com.dalrivio.publik.fragment.speed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.publik.IVideoEditorHandler;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.fragment.speed.callback.ISpeedCurve;
import com.dalrivio.publik.fragment.speed.callback.ISpeedNormal;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CurveInfo;
import com.dalrivio.publik.model.VideoOb;
import com.pelvovik.manager.DataManager;
import com.pelvovik.utils.SysAlertDialog;

/**
 * describe：变速封装，提供普通变速和曲线变速
 */

public class SpeedGroupFragment extends BaseFragment {

    /**
     * Child fragments are created on first use and reused across tab switches; onDestroyView
     * clears them so a rebuilt view gets fresh instances.
     */
    private SpeedFragment normalFragment;
    private SpeedCurveFragment curveFragment;

    private ISpeedNormal normalListener;
    private ISpeedCurve curveListener;

    private RadioButton normalRadio, curveRadio;
    /**
     * speed, holdPitch and curveInfo are a snapshot taken by loadSpeedFrom, so they keep the
     * values from before editing.
     */
    private float speed;
    private boolean holdPitch;
    private CurveInfo curveInfo;

    private IVideoEditorHandler editorHandler;

    /**
     * Read in onCreateView and when curve picking ends, so changing it later has no effect on
     * visibility until one of those runs again.
     */
    private boolean bottomMenuHidden = false;

    /**
     * 设置是否隐藏底部菜单
     * @param hidden 隐藏为true, 否则为false
     */
    public void setBottomMenuHidden(boolean hidden) {
        bottomMenuHidden = hidden;
    }
    public static SpeedGroupFragment newInstance() {
        Bundle bundle = new Bundle();
        SpeedGroupFragment fragment = new SpeedGroupFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int onCancel4() {
        // On the curve tab, a non-zero result from the child makes this return -1 without showing
        // the dialog.
        if (curveRadio != null && curveRadio.isChecked()) {
            if (curveFragment != null && 0 != curveFragment.onCancel4()) {
                return -1;
            }
        }
        // The dialog is only shown here; the super result is returned at once, without waiting for
        // the user's choice.
        confirmCancel();
        return super.onCancel4();
    }

    /**
     * 提示是否取消编辑
     */
    public void confirmCancel() {
        // The cancel choice does nothing; only the confirm choice restores the loaded values.
        SysAlertDialog.createAlertDialog(context, context.getString(R.string.dialog_tips), context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel), 0,
                (dialog, which) -> {
                },
                context.getString(R.string.sure), 0,
                (dialog, which) -> {
                    dialog.dismiss();
                    // If the loaded item had a curve, that original curve is applied again and
                    // confirmed; otherwise the original speed and pitch flag go to onSpeedCancel.
                    // A curve with no curve listener restores nothing.
                    if (null != curveInfo) {
                        if (null != curveListener) {
                            applyCurve(curveInfo);
                            curveListener.onSure();
                        }
                    } else if (null != normalListener) {
                        normalListener.onSpeedCancel(speed, holdPitch);
                    }
                }, false, null).show();
    }

    /**
     * Any tag that is not a VideoOb, null included, gives null, so such items count as having no
     * curve.
     */
    private CurveInfo getCurveInfoOf(MediaObject item) {
        Object tag = item.getTag();
        if (tag instanceof VideoOb) {
            return ((VideoOb) tag).getCurveInfo();
        } else {
            return null;
        }
    }

    private void showCurveFragment() {
        if (null == curveFragment) {
            curveFragment = SpeedCurveFragment.newInstance();
        }
        curveFragment.setSpeedCurveCallback(curveListener);
        // While a curve is being picked, the bottom menu, radio group and divider are hidden to
        // make room. Afterwards the radio group comes back, and the menu and divider return only
        // if bottomMenuHidden is false.
        curveFragment.setCurveCallback(isCurvePick -> {
            if (isCurvePick) {
                getChildView(R.id.rlBottomMenu).setVisibility(View.GONE);
                getChildView(R.id.rgSpeed).setVisibility(View.GONE);
                getChildView(R.id.line).setVisibility(View.GONE);
            } else {
                if (bottomMenuHidden) {
                    getChildView(R.id.rlBottomMenu).setVisibility(View.GONE);
                    getChildView(R.id.line).setVisibility(View.GONE);
                } else {
                    getChildView(R.id.rlBottomMenu).setVisibility(View.VISIBLE);
                    getChildView(R.id.line).setVisibility(View.VISIBLE);
                }

                getChildView(R.id.rgSpeed).setVisibility(View.VISIBLE);
            }
        });
        switchChildFragment(R.id.fragmentChild, curveFragment);
    }

    private void showNormalFragment() {
        if (null == normalFragment) {
            normalFragment = SpeedFragment.newInstance();
        }
        // Each time this tab is shown it receives the loaded speed and pitch flag, so reselecting
        // it resets an existing seekbar to those values.
        normalFragment.setSpeedData(speed, holdPitch);
        normalFragment.setSpeedListener(normalListener);
        switchChildFragment(R.id.fragmentChild, normalFragment);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorHandler = (IVideoEditorHandler) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_speed_group, container, false);
        normalRadio = getChildView(R.id.rbSpeedNormal);
        normalRadio.setOnClickListener(v -> showNormalFragment());
        curveRadio = getChildView(R.id.rbSpeedCurve);
        curveRadio.setOnClickListener(v -> showCurveFragment());
        // The starting tab follows the radio button's checked state from the layout.
        if (normalRadio.isChecked()) {
            showNormalFragment();
        } else {
            showCurveFragment();
        }
        getChildView(R.id.rlBottomMenu).setVisibility(bottomMenuHidden ? View.GONE : View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        normalFragment = null;
        curveFragment = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) getChildView(R.id.tvBottomTitle)).setText(getString(R.string.preview_speed));
        getChildView(R.id.ivCancel).setOnClickListener((v) -> confirmCancel());

        getChildView(R.id.ivSure).setOnClickListener((v) -> {
            // The normal tab commits the child's live speed and checkbox state. The curve tab
            // applies the curve fragment's info when one exists and then calls onSure either way.
            if (normalRadio.isChecked()) {
                if (null != normalListener) {
                    normalListener.onSpeedSure(normalFragment.getSpeed(), normalFragment.isPitchNotHeld());
                }
            } else if (null != curveListener) {
                if (null != curveFragment) {
                    applyCurve(curveFragment.getCurveInfo());
                }
                curveListener.onSure();

            }
        });
    }

    /**
     * If the listener returns a scene, the curve is bound to its first media, which must exist,
     * and the scene is pushed to the editor. Otherwise the collage's media gets the curve, its
     * speed is recalculated and the collage is upserted, so getCollageInfo must return non-null.
     */
    private void applyCurve(CurveInfo curveInfo) {
        Scene scene = curveListener.getScene();
        if (null != scene) {
            SpeedCurveFragment.bindCurve(scene.getAllMedia().get(0), curveInfo);
            editorHandler.getEditorVideo().updateScene(scene);
        } else {
            CollageInfo collageInfo = curveListener.getCollageInfo();
            SpeedCurveFragment.bindCurve(collageInfo.getMediaObject(), curveInfo);
            collageInfo.updateSpeed();
            DataManager.upInsertCollage(editorHandler.getEditorVideo(), collageInfo);
        }
    }

    /**
     * 监听器设置
     *
     * @param normalListener 普通变速
     * @param curveListener  曲线变速
     */
    public void setListeners(ISpeedNormal normalListener, ISpeedCurve curveListener) {
        this.normalListener = normalListener;
        this.curveListener = curveListener;
    }

    /**
     * 设置变速属性
     *
     * @param item 片段
     */
    public void loadSpeedFrom(MediaObject item) {
        // Must run before onCreateView, since showNormalFragment there hands these values to the
        // normal tab.
        speed = item.getSpeed();
        holdPitch = item.getSpeedHoldPitch();
        curveInfo = getCurveInfoOf(item);
    }

}
