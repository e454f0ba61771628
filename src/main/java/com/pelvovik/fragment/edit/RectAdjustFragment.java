/*
 * Lets the user move, scale and rotate the shown rectangle with four slider bars, and sends each
 * change to the host activity through IEditListener. When a bar reports a position, its label is
 * updated, and only while userAdjusting is true is a new rectangle built from getShowRect() and
 * passed to onRectChange with an angle. userAdjusting turns on when a bar is touched and off in
 * refreshBars and reset, so bar positions set by code update labels only. refreshBars runs in
 * reverse, turning the current rect, angle and workspace into bar positions. An activity-scoped
 * view model carries a one-shot refresh request and the lock flags that enable or disable the
 * scale and rotate bars.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.IEditListener;
import com.pelvovik.ui.bar.BarViewGroup;
import com.pelvovik.vm.RectAdjustFragmentViewModel;
import com.dalrivio.camera.ui.dialog.AlertDialog;

public class RectAdjustFragment extends BaseFragment {

    public BarViewGroup barX;
    public BarViewGroup barY;
    public BarViewGroup scaleBar;
    public BarViewGroup rotateBar;
    public TextView xValueView;
    public TextView yValueView;
    public TextView scaleValueView;
    public TextView rotateValueView;
    public View resetButton;

    /**
     * Makes onAdjustStart fire once per showing. It is cleared in onViewCreated and each time the
     * fragment is shown again.
     */
    public boolean started = false;

    public IEditListener editListener;

    /**
     * When false, bar callbacks only update their labels and send no rect changes. Set on any bar
     * touch-down, cleared by refreshBars and reset.
     */
    public boolean userAdjusting = false;

    public RectAdjustFragmentViewModel viewModel;

    public static RectAdjustFragment newInstance() {
        return new RectAdjustFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement IEditListener.
        editListener = (IEditListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        tag = "RectAdjustFragment";
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_rect_adjust, parent, false);
        if (!SdkEntry.getSdkService().getUIConfig().isPad()) {
            applyTopMenuHeight();
        }
        // Scoped to the activity, so other components of the same activity share these LiveData
        // flags.
        viewModel = new ViewModelProvider(requireActivity()).get(RectAdjustFragmentViewModel.class);

        barX = (BarViewGroup) findView(R.id.barX);
        barY = (BarViewGroup) findView(R.id.barY);

        scaleBar = (BarViewGroup) findView(R.id.scaleBar);
        rotateBar = (BarViewGroup) findView(R.id.rotateBar);
        // Counts fix the label ranges: X and Y show -1000 to 1000, scale shows 1 to 1000 percent,
        // rotation shows -3600 to 3600 degrees.
        barX.setCount(2000);
        barY.setCount(2000);
        scaleBar.setCount(1000);
        rotateBar.setCount(7200);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }


    private void notifyRectChange(RectF orgRect, float ratio) {
        editListener.onRectChange(orgRect, ratio);
    }

    private void notifyEditStart() {
        if (!started) {
            started = true;
            editListener.onAdjustStart();
        }
    }


    @Override
    public int onBackPressed() {
        editListener.onSure(false);
        return super.onBackPressed();
    }

    /**
     * Ratio between a bar offset in [-1, 1] and the rect centre. At 0.5 the centre spans 0 to 1;
     * in show modes 1 and 2, at 1.0 it spans -0.5 to 1.5.
     */
    public final float getCenterFactor() {
        int orientation = editListener.getShowMode();
        if (orientation != 1 && orientation != 2) {
            return .5f;
        }
        return 1.f;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Clearing started lets the next touch report onAdjustStart again, and refreshBars
            // brings the bars back in line with the current rect.
            started = false;
            refreshBars();
        }

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        resetButton = findView(R.id.btnReset);
        started = false;
        findView(R.id.rbRect).setOnClickListener(v -> {
            showLayoutFor(v.getId());
        });

        findView(R.id.rbScale).setOnClickListener(v -> {
            showLayoutFor(v.getId());
        });

        findView(R.id.rbRotate).setOnClickListener(v -> {
            showLayoutFor(v.getId());
        });

        xValueView = (TextView) findView(R.id.xValue);
        yValueView = (TextView) findView(R.id.yValue);
        scaleValueView = (TextView) findView(R.id.scaleValue);
        rotateValueView = (TextView) findView(R.id.rotateValue);

        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        // Bars are prepared before refreshBars gives them positions.
        barX.prepare();
        barY.prepare();
        scaleBar.prepare();
        rotateBar.prepare();

        // Runs before the callbacks exist, and it leaves userAdjusting false in any case.
        refreshBars();

        // callbacks are attached after the bars have been laid out
        rootView.postDelayed(() -> {
            setupBarCallbacks();
        }, 100);


        resetButton.setOnClickListener(v -> {
            AlertDialog.showAlert(getContext(), "", this.getString(R.string.vemultitrack_dialog_reset_rect_adjust), getString(R.string.sure))
                    .setPositiveButton((DialogInterface.OnClickListener) (dialog, which) -> {
                        // With userAdjusting false, the bar callbacks send no rect changes while
                        // the bars move back. 0.5 is the middle for X, Y and rotation (offset 0,
                        // angle 0), and 0.1 on the scale bar is 100 percent (1000 × 0.1).
                        resetButton.setEnabled(false);
                        userAdjusting = false;
                        RectF rect = editListener.getShowRect();
                        barX.apply(0.5f);
                        barY.apply(0.5f);
                        rotateBar.apply(0.5f);
                        scaleBar.apply(0.1f);
                        // Centres the rect on (0.5, 0.5) and keeps its size.
                        rect.offset(0.5f - rect.centerX(), 0.5f - rect.centerY());

                        RectF dst = new RectF();
                        Matrix matrix = new Matrix();
                        RectF workspace = editListener.getWorkspaceRect();
                        float scale;
                        // Without a workspace, the largest side becomes 1: a 0.5 × 0.25 rect gets
                        // scale 2 and becomes 1 × 0.5. With a workspace, the width matches the
                        // workspace width. Scaling about (0.5, 0.5) keeps the rect centred, and
                        // the angle sent is 0.
                        if (workspace == null) {
                            scale = 1.f / Math.max(rect.width(), rect.height());
                        } else {
                            scale = workspace.width() / rect.width();
                        }
                        matrix.postScale(scale, scale, 0.5f, 0.5f);
                        matrix.mapRect(dst, rect);

                        editListener.onRectChange(dst, 0f);
                    });

        });

        viewModel.getRectLiveData().observe(getViewLifecycleOwner(), it -> {
            // The true value is a one-shot request: it is set back to false after the refresh so
            // it does not run again.
            if (it != null && it) {
                refreshBars();
                viewModel.getRectLiveData().setValue(false);
            }
        });
        viewModel.getCenterLiveData().observe(getViewLifecycleOwner(), it -> {
            // refreshBars posts isScaleLocked() here, so a scale lock disables scaleBar.
            if (it != null) {
                scaleBar.setEnabled(!it);
            }
        });

        viewModel.getScaleLiveData().observe(getViewLifecycleOwner(), it -> {
            // refreshBars posts isRotateLocked() here, so a rotate lock disables rotateBar.
            if (it != null) {
                rotateBar.setEnabled(!it);
            }
        });
    }

    /**
     * Shows one of the three panels. INVISIBLE keeps the hidden panels' layout space, and an
     * unknown id changes nothing.
     */
    private void showLayoutFor(int id) {
        if (id == R.id.rbRect) {
            findView(R.id.rectLayout).setVisibility(View.VISIBLE);
            findView(R.id.scaleLayout).setVisibility(View.INVISIBLE);
            findView(R.id.rotateLayout).setVisibility(View.INVISIBLE);
        } else if (id == R.id.rbScale) {
            findView(R.id.rectLayout).setVisibility(View.INVISIBLE);
            findView(R.id.scaleLayout).setVisibility(View.VISIBLE);
            findView(R.id.rotateLayout).setVisibility(View.INVISIBLE);
        } else if (id == R.id.rbRotate) {
            findView(R.id.rectLayout).setVisibility(View.INVISIBLE);
            findView(R.id.scaleLayout).setVisibility(View.INVISIBLE);
            findView(R.id.rotateLayout).setVisibility(View.VISIBLE);
        }
    }

    private void setupBarCallbacks() {
        barX.setCallback(new BarViewGroup.Callback() {
            @Override
            public void onFactor(float factor) {
                // Maps bar position 0..1 to -1..1. Factor 0.75 gives 0.5 and the label 500.
                float orientFactor = (factor - 0.5f) / 0.5f;

                int number = (int) (orientFactor * (barX.getCount() / 2));
                xValueView.setText(Integer.toString(number));

                if (!userAdjusting) {
                    return;
                }
                RectF rect = editListener.getShowRect();

                float centerX = rect.centerX();

                float d = editListener.getShowAngle();

                // Target centre is orientFactor × centre factor + 0.5. With 0.5 and 0.5 this gives
                // 0.75, and the rect is shifted only horizontally by the difference, keeping its
                // size and the current angle.
                float delta = (orientFactor * getCenterFactor() + 0.5f) - centerX;

                Matrix matrix = new Matrix();
                matrix.postTranslate(delta, 0);
                RectF dst = new RectF();
                matrix.mapRect(dst, rect);


                notifyRectChange(dst, d);

            }

            @Override
            public void onTouchDown() {
                notifyEditStart();
                resetButton.setEnabled(true);
                userAdjusting = true;
            }
        });

        barY.setCallback(new BarViewGroup.Callback() {
            @Override
            public void onFactor(float factor) {
                float orientFactor = (factor - 0.5f) / 0.5f;

                int number = (int) (orientFactor * (barY.getCount() / 2));
                yValueView.setText(Integer.toString(number));

                if (!userAdjusting) {
                    return;
                }
                RectF rect = editListener.getShowRect();

                float centerY = rect.centerY();

                float d = editListener.getShowAngle();

                // Same mapping as X, applied to the vertical centre only.
                float delta = (orientFactor * getCenterFactor() + 0.5f) - centerY;

                Matrix matrix = new Matrix();
                matrix.postTranslate(0, delta);
                RectF dst = new RectF();
                matrix.mapRect(dst, rect);

                notifyRectChange(dst, d);

            }

            @Override
            public void onTouchDown() {
                notifyEditStart();
                resetButton.setEnabled(true);
                userAdjusting = true;
            }
        });

        scaleBar.setCallback(new BarViewGroup.Callback() {
            @Override
            public void onFactor(float factor) {
                // Factor 0.1 shows 100 percent, and the label never drops below 1.
                int zoomFactor = Math.max(1, (int) (scaleBar.getCount() * factor));
                scaleValueView.setText(zoomFactor + "%");

                if (!userAdjusting) {
                    return;
                }
                RectF rect = editListener.getShowRect();

                float d = editListener.getShowAngle();

                RectF workspace = editListener.getWorkspaceRect();
                RectF dst = new RectF();
                Matrix matrix = new Matrix();
                // Without a workspace, the largest side becomes factor × 10, but at least 0.05.
                // Factor 0.2 makes it 2, scaled about the rect centre.
                if (workspace == null) {
                    float size = Math.max(rect.width(), rect.height());

                    float scale = Math.max(0.05f, factor / .1f) / size;
                    matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
                    matrix.mapRect(dst, rect);
                } else {
                    // With a workspace, the workspace rect is moved onto the rect centre and
                    // scaled by factor × 10. The result depends on the workspace size and the bar,
                    // not on the current rect size; factor 0.1 gives exactly the workspace size.
                    float scale = Math.max(0.05f, factor / .1f);
                    matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
                    RectF workspaceCopy = new RectF(workspace);
                    workspaceCopy.offset(rect.centerX() - workspaceCopy.centerX(),
                            rect.centerY() - workspaceCopy.centerY());
                    matrix.mapRect(dst, workspaceCopy);
                }

                notifyRectChange(dst, d);

            }

            @Override
            public void onTouchDown() {
                notifyEditStart();
                resetButton.setEnabled(true);
                userAdjusting = true;
            }
        });

        rotateBar.setCallback(new BarViewGroup.Callback() {
            @Override
            public void onFactor(float factor) {
                float orientFactor = (factor - 0.5f) / 0.5f;

                int number = (int) (orientFactor * (rotateBar.getCount() / 2));
                // Integer division truncates toward zero: 750 degrees shows "2X" over 30, and -400
                // shows "-1X" over -40.
                int turns = number / 360;
                StringBuilder sb = new StringBuilder();
                if (turns != 0) {
                    sb.append(turns + "X" + "\n");
                }
                sb.append(number % 360 + "\u00ba");
                rotateValueView.setText(sb.toString());

                if (!userAdjusting) {
                    return;
                }
                RectF rect = editListener.getShowRect();
                // Rotation sends the rect unchanged, with the bar's degree value as the angle.
                notifyRectChange(rect, number);
            }

            @Override
            public void onTouchDown() {
                notifyEditStart();
                resetButton.setEnabled(true);
                userAdjusting = true;
            }
        });
    }


    /**
     * Clears userAdjusting first, so the refresh calls below cannot send rect changes.
     */
    public final void refreshBars() {
        resetButton.setEnabled(false);
        userAdjusting = false;
        RectF rect = editListener.getShowRect();
        // x
        float cx = rect.centerX();

        float barFactor;
        float centerFactor = getCenterFactor();
        if (Math.abs(cx - .5f) <= 0.0009) {
            barFactor = 0.5f;
        } else {
            if (cx < .5f) {
                int orientation = editListener.getShowMode();
                if (orientation == 1 || orientation == 2) {
                    // In show modes 1 and 2, cx 0 gives (0 + 0.5) × 0.5 = 0.25. Values below -0.5
                    // give 0.
                    barFactor = Math.max(0, cx - (-.5f)) * (.5f);
                } else {
                    // In other modes the factor equals cx, floored at 0: cx 0.25 gives 0.25.
                    barFactor = Math.max(0, (cx - 0) / (0.5f)) * (0.5f);
                }

            } else {
                // Inverse of the X callback for centres above the middle: with centre factor 0.5,
                // cx 0.75 gives 0.75, capped at 1.
                barFactor = Math.min(1, ((cx - .5f) / centerFactor) * (.5f) + .5f);
            }
        }

        barX.refresh(barFactor);

        // y
        float cy = rect.centerY();


        // The Y centre snaps to the middle within 0.0009 of 0.5.
        if (Math.abs(cy - .5f) <= 0.0009) {
            barFactor = 0.5f;
        } else {
            if (cy < .5f) {
                int orientation = editListener.getShowMode();
                if (orientation == 1 || orientation == 2) {
                    barFactor = Math.max(0, (cy - (-.5f))) * (.5f);
                } else {
                    barFactor = Math.max(0, (cy - 0) / (0.5f)) * (0.5f);
                }

            } else {
                barFactor = Math.min(1, ((cy - .5f) / centerFactor) * (.5f) + .5f);
            }
        }
        barY.refresh(barFactor);


        // scale
        float currSize = Math.max(rect.width(), rect.height());
        RectF workspace = editListener.getWorkspaceRect();
        if (workspace != null) {
            float originalSize = Math.max(workspace.width(), workspace.height());
            barFactor = currSize / originalSize;
        } else {
            barFactor = currSize;
        }
        barFactor *= 0.1f;
        // Values within 0.01 of 0.1 snap to it: ratio 1.05 gives 0.105, shown as 100 percent.
        if (Math.abs(0.1 - barFactor) < 1e-2f) {
            barFactor = .1f;
        }
        scaleBar.refresh(barFactor);

        //rotate
        float d = editListener.getShowAngle();
        float div;
        // Maps an angle in -3600..3600 to 0..1: 90 degrees gives 0.5125. Only the lower end is
        // clamped.
        div = Math.max(0, (d / 3600.0f) * .5f + .5f);
        rotateBar.refresh(div);

        viewModel.getScaleLiveData().postValue(editListener.isRotateLocked());
        viewModel.getCenterLiveData().postValue(editListener.isScaleLocked());
    }

}
