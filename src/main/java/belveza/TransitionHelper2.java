/*
 * Turns transition and frame-timing data into engine objects. createTransition maps a Transition's
 * type to one concrete TransitionObject over the left and right MGroups. buildFilterParameters
 * copies the transition's reverse flag and typed parameters into a FilterParameters.
 * findNearestFrame picks which frame of a track to show at a given time. The methods share no
 * state; the only common value is TIME_BASE, the fallback spacing between frames.
 */
package belveza;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.transition.TBlinkBlack;
import com.alvaza.internal.editor.transition.TBlinkWhite;
import com.alvaza.internal.editor.transition.TDown;
import com.alvaza.internal.editor.transition.TGray;
import com.alvaza.internal.editor.transition.TLeft;
import com.alvaza.internal.editor.transition.TOverlap;
import com.alvaza.internal.editor.transition.TPag;
import com.alvaza.internal.editor.transition.TRight;
import com.alvaza.internal.editor.transition.TUp;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransitionHelper2 {
    /**
     * Fallback frame interval, used when the track has a single frame; otherwise the interval is
     * taken from the first two frames.
     */
    private static final int TIME_BASE = 100;
    public static TransitionObject createTransition(Transition transition, MGroup left, MGroup right,
                                                  int durationMs, boolean canChange) {
        // Stays null for any type not matched below, so callers get null for unsupported types.
        TransitionObject animEffect = null;
        if (transition.getType() == TransitionType.TRANSITION_OVERLAP) {
            animEffect = new TOverlap(left, right, durationMs);
            animEffect.setOverlap(canChange);
        } else if (transition.getType() == TransitionType.TRANSITION_BLINK_BLACK) {
            animEffect = new TBlinkBlack(left, right, durationMs);
            animEffect.setOverlap(canChange);
        } else if (transition.getType() == TransitionType.TRANSITION_BLINK_WHITE) {
            animEffect = new TBlinkWhite(left, right, durationMs);
            animEffect.setOverlap(canChange);
        } else if (transition.getType() == TransitionType.TRANSITION_TO_DOWN) {
            animEffect = new TDown(left, right, durationMs);
            animEffect.setOverlap(canChange);
        } else if (transition.getType() == TransitionType.TRANSITION_TO_UP) {
            animEffect = new TUp(left, right, durationMs);
            animEffect.setOverlap(canChange);
        } else if (transition.getType() == TransitionType.TRANSITION_TO_LEFT) {
            animEffect = new TLeft(left, right, durationMs);
            animEffect.setOverlap(canChange);
        } else if (transition.getType() == TransitionType.TRANSITION_TO_RIGHT) {
            animEffect = new TRight(left, right, durationMs);
            animEffect.setOverlap(canChange);
        }else if(transition.getType() == TransitionType.TRANSITION_GRAY){
            // Gray and PAG transitions both need the path from getGrayAlphaPath; without it no
            // object is built and null is returned.
            if(transition.getGrayAlphaPath() != null) {
                animEffect = new TGray(left, right, transition.getGrayAlphaPath(), durationMs);
                animEffect.setOverlap(canChange);
            }
        }else if(transition.getType() == TransitionType.TRANSITION_PAG){
            if(transition.getGrayAlphaPath() != null) {
                animEffect = new TPag(left, right, transition.getGrayAlphaPath(), durationMs);
                animEffect.setOverlap(canChange);
            }
        }
        return animEffect;
    }

    public static VisualM.FilterParameters buildFilterParameters(Transition p) {
        HashMap<String, Object> tp = p.getParameter();
        // Stays null when the transition is not reversed and has no parameters, so null means
        // there is nothing to apply.
        VisualM.FilterParameters param = null;
        if (p.isReverse()) {
            param = new VisualM.FilterParameters().setReverse(true);
        }
        if (tp != null && !tp.isEmpty()) {
            if (param == null) {
                param = new VisualM.FilterParameters();
            }
            // Each value is copied under its key according to its runtime type; values of any
            // other type, including null, Double or Long, are not copied.
            for (Map.Entry<String, Object> entry : tp.entrySet()) {
                String key = entry.getKey();
                Object val = entry.getValue();
                if (val instanceof Integer) {
                    param.put(key, (int) val);
                } else if (val instanceof String) {
                    param.put(key, (String) val);
                } else if (val instanceof Float) {
                    param.put(key, (float) val);
                } else if (val instanceof Rect) {
                    param.put(key, (Rect) val);
                } else if (val instanceof Point) {
                    param.put(key, (Point) val);
                } else if (val instanceof RectF) {
                    param.put(key, (RectF) val);
                } else if (val instanceof PointF) {
                    param.put(key, (PointF) val);
                } else {
                    new StringBuilder().append("fixTransitionParam: unknown type:").append(val);
                }
            }
        }
        return param;
    }


    /**
     * Chooses the frame of targetTrack for time from the layout given by timeArrays. With three
     * entries they act as a head segment, a looping middle segment and a tail segment; with two
     * entries, a head and a looping rest. Any other count falls back to a plain nearest-time
     * search over the whole track. Frame indices are computed as time divided by the frame
     * interval.
     */
    public static FrameInfo findNearestFrame(int time, List<FrameInfo> targetTrack,
                                              ArrayList<TimeArray> timeArrays, boolean isReverse, int videoDuration) {
        FrameInfo trackFrameInfo = null;
        if (null == targetTrack || targetTrack.size() <= 0) {
            return trackFrameInfo;
        }
        int interval = TIME_BASE;
        try {
            FrameInfo temp = targetTrack.get(1);
            FrameInfo last = targetTrack.get(0);
            // Interval is the spacing of the first two frames, e.g. frames at 0 and 40 give 40;
            // with one frame, get(1) throws and TIME_BASE stays.
            interval = temp.time - last.time;
        } catch (Exception e) {
            // fewer than two frames: keep the default interval
        }
        int frameSize = 0;
        if (timeArrays.size() == 3) {
            TimeArray timeArray = timeArrays.get(0);
            frameSize = timeArray.getDuration() / interval;
            int totalLength = timeArray.getDuration();
            // Times inside the head segment search only its first duration/interval frames for the
            // closest time. Because the test is <=, a tie goes to the later frame, e.g. time 450
            // between frames at 400 and 500 picks 500. If the head is shorter than one interval,
            // frameSize is 0 and null is returned.
            if (time <= totalLength) {

                int diff = Math.abs(targetTrack.get(0).time - time);
                for (int i = 0; i < frameSize; i++) {
                    FrameInfo info = targetTrack.get(i);
                    int curTime = info.time;
                    int curDiff = Math.abs(curTime - time);
                    if (curDiff <= diff) {
                        trackFrameInfo = info;
                        diff = curDiff;
                    }
                }

            } else {
                if (isReverse) {
                    TimeArray curTimeArray = timeArrays.get(1);
                    // Time past the head wraps around the middle segment and is shifted to that
                    // segment's first frame. E.g. interval 100, head 1000, middle begin 1000 and
                    // duration 500, time 1700: offset (700 % 500) / 100 = 2, position 2 + 10 = 12,
                    // clamped into the track.
                    int offset = (time - totalLength) % curTimeArray.getDuration() / interval;
                    int positionInFrame = offset + curTimeArray.getBegin() / interval;
                    trackFrameInfo = targetTrack.get(Math.max(0, Math.min(positionInFrame,
                            targetTrack.size() - 1)));
                } else {
                    TimeArray curTimeArray = timeArrays.get(2);
                    // Before the last tail-duration of the video the middle loop is used; within
                    // the tail, frames are counted back from the tail's end so the final frame
                    // lines up with videoDuration.
                    if (time < videoDuration - curTimeArray.getDuration()) {
                        curTimeArray = timeArrays.get(1);
                        int offset = (time - totalLength) % curTimeArray.getDuration() / interval;
                        int positionInFrame = offset + curTimeArray.getBegin() / interval;
                        trackFrameInfo = targetTrack.get(Math.max(0, Math.min(positionInFrame,
                                targetTrack.size() - 1)));
                    } else if (time <= videoDuration) {
                        // E.g. videoDuration 5000, interval 100, tail end 3000, time 4800: offset
                        // 2, position 3000/100 - 1 - 2 = 27.
                        int offset = (videoDuration - time) / interval;
                        int position = curTimeArray.getEnd() / interval - 1;
                        position = Math.min(targetTrack.size() - 1, Math.max(0, position - offset));
                        trackFrameInfo = targetTrack.get(position);
                    } else {
                        // Past videoDuration, the last frame of the track is held.
                        trackFrameInfo = targetTrack.get(targetTrack.size() - 1);
                    }
                }
            }

        } else if (timeArrays.size() == 2) {
            TimeArray timeArray = timeArrays.get(0);
            int totalLength = timeArray.getDuration();
            frameSize = totalLength / interval;
            if (time <= totalLength) {

                int diff = Math.abs(targetTrack.get(0).time - time);
                for (int i = 0; i < frameSize; i++) {
                    FrameInfo info = targetTrack.get(i);
                    int curTime = info.time;
                    int curDiff = Math.abs(curTime - time);
                    if (curDiff <= diff) {
                        trackFrameInfo = info;
                        diff = curDiff;
                    }
                }

            } else {
                if (isReverse) {
                    TimeArray curTimeArray = timeArrays.get(1);
                    int offset = (time - totalLength) % curTimeArray.getDuration() / interval;
                    int positionInFrame = offset + curTimeArray.getBegin() / interval;
                    trackFrameInfo = targetTrack.get(Math.max(0, Math.min(positionInFrame,
                            targetTrack.size() - 1)));
                } else {
                    TimeArray curTimeArray = timeArrays.get(1);
                    // With two segments and no reversal, a time at or beyond videoDuration leaves
                    // the result null.
                    if (time < videoDuration) {
                        int offset = (time - totalLength) % curTimeArray.getDuration() / interval;
                        int positionInFrame = offset + curTimeArray.getBegin() / interval;
                        trackFrameInfo = targetTrack.get(Math.max(0, Math.min(positionInFrame,
                                targetTrack.size() - 1)));
                    }
                }
            }

        } else {
            // Any other number of segments, including zero or one, searches the whole track with
            // the same tie rule.
            int diff = Math.abs(targetTrack.get(0).time - time);
            frameSize = targetTrack.size();
            for (int i = 0; i < frameSize; i++) {
                FrameInfo info = targetTrack.get(i);
                int curTime = info.time;
                int curDiff = Math.abs(curTime - time);
                if (curDiff <= diff) {
                    trackFrameInfo = info;
                    diff = curDiff;
                }
            }
        }
        return trackFrameInfo;
    }
}
