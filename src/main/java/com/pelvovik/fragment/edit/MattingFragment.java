/*
 * Runs the smart matting panel, whose two buttons run person segmentation or reverse segmentation
 * on a single media. In display mode 5 it acts on the collage's media; otherwise it acts on the
 * first media of the current scene. Button selection and labels are rebuilt from the media's
 * VideoOb segment value after each action, on each playback position report and whenever the panel
 * is shown again. The host supplies collageInfo and the loading view through setters before these
 * actions run.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.ILoading;
import com.pelvovik.listener.PreviewPositionListener;
import com.pelvovik.listener.VideoHandlerListener;
import com.pelvovik.manager.AnalyzerManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.utils.helper.SegmentReverseHelper;
import com.alvaza.models.MediaObject;

public class MattingFragment extends BaseFragment implements PreviewPositionListener {
    public VideoHandlerListener listener;
    public CollageInfo collageInfo;
    public TextView segmentPersonText;
    public TextView segmentReverseText;
    public ILoading loading;

    public static MattingFragment newInstance() {
        return new MattingFragment();
    }

    @Override
    public int onBackPressed() {
        // Back always ends the edit through onSure(false) and returns -1 without calling the base
        // class.
        listener.onSure(false);
        return -1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (VideoHandlerListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Pad devices use their own layout; only the phone layout applies the top menu height.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_matting, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_matting, container, false);
            applyTopMenuHeight();
        }
        initViews();
        // Registered here and unregistered only in onDestroy, so position updates reach the
        // fragment while it is hidden too.
        listener.registerPositionListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener.unregisterPositionListener(this);
    }

    @Override
    public void refreshView() {

    }

    @Override
    public void onGetPosition(int value) {
        // The position value is ignored; each report only re-syncs the buttons with the current
        // media.
        restoreSelection();
    }

    private void initViews() {
        ((TextView) findView(R.id.tvTitle)).setText(getResources().getString(R.string.edit_menu_intelligent_matting_title));
        findView(R.id.btnSure).setOnClickListener(view -> listener.onSure(false));
        segmentPersonText = (TextView) findView(R.id.btn_segment_person);
        segmentReverseText = (TextView) findView(R.id.btn_segment_reverse);
        segmentPersonText.setOnClickListener(v -> {
            segmentReverseText.setSelected(false);
            segmentPerson();
            // The buttons are re-read from the media after segmentation, so the person button's
            // state comes from the result rather than from the click.
            restoreSelection();
        });

        segmentReverseText.setOnClickListener(v -> {
            segmentPersonText.setSelected(false);
            // The reverse button is marked at once because its segmentation reports back later
            // through a callback that corrects the buttons.
            segmentReverseText.setSelected(true);
            setButtonText(segmentReverseText.getText().toString(), segmentReverseText, segmentReverseText.isSelected());
            segmentReverse();
        });
    }

    public final void setButtonText(String text, TextView textView, boolean select) {
        // A selected button draws its text with a horizontal gradient shader across the view's
        // width, with the span carrying the paint colour. An unselected one drops the shader and
        // uses the fixed grey colour.
        if (select) {
            SpannableString spannableString = new SpannableString(text);
            LinearGradient linearGradient = new LinearGradient(0, 0, textView.getWidth(),
                    textView.getTextSize(),
                    getResources().getColor(R.color.vemultitrack_p_text_shadow_bg_start),
                    getResources().getColor(R.color.vemultitrack_p_text_shadow_bg_end),
                    Shader.TileMode.CLAMP);
            if (textView.getPaint() != null) {
                textView.getPaint().setShader(linearGradient);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(textView.getPaint().getColor());
                spannableString.setSpan(colorSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannableString);
        } else {
            textView.setText(text);
            if (textView.getPaint() != null) {
                textView.getPaint().setShader(null);
            }
            textView.setTextColor(getResources().getColor(R.color.vemultitrack_recorder_new_a4a4a4));
        }
    }

    public void segmentPerson() {
        // Mode 5 needs collageInfo set and records undo and saves the draft under mode 5, skipping
        // everything when the collage has no media. Other modes record undo under mode 1 and use
        // the scene's first media.
        if (listener.getParamHandler().getDisplayMode() == 5) {
            MediaObject pipMedia = collageInfo.getMediaObject();
            if (pipMedia != null) {
                listener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_segment_person), 5);
                AnalyzerManager.getInstance().keyingSegment(getContext(), pipMedia);
                listener.getParamHandler().saveDraft(5);
            }
        } else {
            listener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_segment_person), 1);
            MediaObject media = listener.getCurrentScene().getAllMedia().get(0);
            AnalyzerManager.getInstance().keyingSegment(getContext(), media);
        }
    }


    public void segmentReverse() {
        if (listener.getParamHandler().getDisplayMode() == 5) {
            MediaObject pip = collageInfo.getMediaObject();
            if (pip != null) {
                listener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_segment_reverse), 5);
                // Buttons are refreshed whether or not reversal succeeds, but the mode 5 draft is
                // saved only on success.
                SegmentReverseHelper.segmentReverse(pip, listener, loading, result -> {
                    if (result) {
                        updateButtons((VideoOb) pip.getTag());
                        listener.getParamHandler().saveDraft(5);
                    } else {
                        updateButtons((VideoOb) pip.getTag());
                    }
                });
            }
        } else {
            listener.getParamHandler().recordUndoWithMode(getString(R.string.edit_menu_segment_reverse), 1);
            MediaObject main = listener.getCurrentScene().getAllMedia().get(0);
            SegmentReverseHelper.segmentReverse(main, listener, loading, result -> {
                if (result) {
                    updateButtons((VideoOb) main.getTag());
                } else {
                    updateButtons((VideoOb) main.getTag());
                }
            });
        }
    }

    public final void restoreSelection() {
        int mode = listener.getParamHandler().getDisplayMode();
        // Mode 1 reads the first media of the main scene. Mode 5 reads the collage's media, and
        // only when collageInfo and its media are set. Other modes leave the buttons as they are.
        if (mode == 1) {
            MediaObject m = listener.getCurrentScene().getAllMedia().get(0);
            updateButtons((VideoOb) m.getTag());
        } else if (mode == 5 && collageInfo != null && collageInfo.getMediaObject() != null) {
            updateButtons((VideoOb) collageInfo.getMediaObject().getTag());
        }
    }

    public final void updateButtons(VideoOb ob) {
        String sp = getString(R.string.edit_menu_segment_person);
        String sr = getString(R.string.edit_menu_segment_reverse);
        if (ob != null) {
            // Segment 1 selects the person button and switches its label to the "_un" string; 2
            // does the same for reverse. Any other value or a null VideoOb clears both.
            if (ob.getSegment() == 1) {
                sp = getString(R.string.edit_menu_segment_person_un);
                segmentPersonText.setSelected(true);
                segmentReverseText.setSelected(false);

            } else if (ob.getSegment() == 2) {
                sr = getString(R.string.edit_menu_segment_reverse_un);
                segmentPersonText.setSelected(false);
                segmentReverseText.setSelected(true);
            } else {
                segmentPersonText.setSelected(false);
                segmentReverseText.setSelected(false);
            }
        } else {
            segmentPersonText.setSelected(false);
            segmentReverseText.setSelected(false);
        }
        // Both buttons are restyled every time, so a label changed earlier is put back when its
        // state changes.
        setButtonText(sp, segmentPersonText, segmentPersonText.isSelected());
        setButtonText(sr, segmentReverseText, segmentReverseText.isSelected());


    }

    public void setLoading(ILoading loading) {
        this.loading = loading;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Coming back into view re-syncs the buttons, since the media may have changed while
        // hidden.
        if (!hidden) {
            restoreSelection();
        }
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
    }


}
