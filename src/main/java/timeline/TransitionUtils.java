/*
 * Helpers that turn a Transition model into rendering-engine objects and pick animation frames by
 * time. createTransition chooses a TransitionObject subclass from the transition type, and
 * buildFilterParameters copies the transition's parameter map into VisualM.FilterParameters.
 * findFrameInfo picks which entry of a time-ordered frame list to show at a given time, splitting
 * playback into intro, loop and outro segments described by timeArrays. The methods share no
 * state.
 */
package timeline;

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

import java.util.Objects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransitionUtils {

    /**
     * 根据转场类型创建转场对象，无法创建时返回 null
     */
    public static TransitionObject createTransition(Transition transition, MGroup upVideo, MGroup downVideo,
                                     int duration, boolean islandscape) {
        // Each type branch builds its subclass from the two groups and the duration, then passes
        // islandscape to setOverlap.
        if (transition.getType() == TransitionType.TRANSITION_OVERLAP) {
            TOverlap overlap = new TOverlap(upVideo, downVideo, duration);
            overlap.setOverlap(islandscape);
            return overlap;
        }
        if (transition.getType() == TransitionType.TRANSITION_BLINK_BLACK) {
            TBlinkBlack black = new TBlinkBlack(upVideo, downVideo, duration);
            black.setOverlap(islandscape);
            return black;
        }
        if (transition.getType() == TransitionType.TRANSITION_BLINK_WHITE) {
            TBlinkWhite white = new TBlinkWhite(upVideo, downVideo, duration);
            white.setOverlap(islandscape);
            return white;
        }
        if (transition.getType() == TransitionType.TRANSITION_TO_DOWN) {
            TDown down = new TDown(upVideo, downVideo, duration);
            down.setOverlap(islandscape);
            return down;
        }
        if (transition.getType() == TransitionType.TRANSITION_TO_UP) {
            TUp up = new TUp(upVideo, downVideo, duration);
            up.setOverlap(islandscape);
            return up;
        }
        if (transition.getType() == TransitionType.TRANSITION_TO_LEFT) {
            TLeft left = new TLeft(upVideo, downVideo, duration);
            left.setOverlap(islandscape);
            return left;
        }
        if (transition.getType() == TransitionType.TRANSITION_TO_RIGHT) {
            TRight right = new TRight(upVideo, downVideo, duration);
            right.setOverlap(islandscape);
            return right;
        }
        // Gray and PAG transitions both need getGrayAlphaPath; with a null path they fall through
        // to the final null, as does any type not listed here.
        if (transition.getType() == TransitionType.TRANSITION_GRAY) {
            if (null != transition.getGrayAlphaPath()) {
                TGray gray = new TGray(upVideo, downVideo, transition.getGrayAlphaPath(), duration);
                gray.setOverlap(islandscape);
                return gray;
            }
        } else if (transition.getType() == TransitionType.TRANSITION_PAG) {
            if (null != transition.getGrayAlphaPath()) {
                TPag gray = new TPag(upVideo, downVideo, transition.getGrayAlphaPath(), duration);
                gray.setOverlap(islandscape);
                return gray;
            }
        }

        return null;
    }

    /**
     * 构建一个转场的滤镜参数
     */
    public static VisualM.FilterParameters buildFilterParameters(Transition transition) {
        VisualM.FilterParameters fp = null;
        HashMap<String, Object> parameters = transition.getParameter();
        // The reverse flag alone yields a FilterParameters with only reverse set; with no reverse
        // and no parameters the result is null.
        if (transition.isReverse()) {
            fp = new VisualM.FilterParameters();
            fp.setReverse(true);
        }
        if (null == parameters || parameters.isEmpty()) {
            return fp;
        }
        if (null == fp) {
            fp = new VisualM.FilterParameters();
        }
        // Each entry goes through the put overload matching its runtime type; values of other
        // types are not added.
        for (HashMap.Entry<String, Object> entry : parameters.entrySet()) {
            final Object val = entry.getValue();
            if (val instanceof Integer) {
                fp.put(entry.getKey(), (Integer) val);
            } else if (val instanceof String) {
                fp.put(entry.getKey(), (String) val);
            } else if (val instanceof Float) {
                fp.put(entry.getKey(), (Float) val);
            } else if (val instanceof Rect) {
                fp.put(entry.getKey(), (Rect) val);
            } else if (val instanceof Point) {
                fp.put(entry.getKey(), (Point) val);
            } else if (val instanceof RectF) {
                fp.put(entry.getKey(), (RectF) val);
            } else if (val instanceof PointF) {
                fp.put(entry.getKey(), (PointF) val);
            } else {
                Objects.toString(val);
            }
        }
        return fp;
    }

    /**
     * time 所需帧 list所有帧 timeArrays所有时间段 isRepeat是否要重复
     * */
    public static FrameInfo findFrameInfo(int time, List list, ArrayList<TimeArray> timeArrays, boolean isRepeat , int duration) {
        // Frames are assumed to be sorted by time with an even spacing, which is measured from the
        // first two frames.
        if (list == null || list.size() <= 0) {
            return null;
        }
        int lottieLength = list.size();
        int  frameDurtion = 100;
        try {
            FrameInfo infa = ((FrameInfo) list.get(1));
            FrameInfo infa0 = ((FrameInfo) list.get(0));
            frameDurtion = infa.time - infa0.time;
        } catch (Exception e) {
            // 只有一帧时使用默认帧间隔
        }

        int timeLength = timeArrays.size();

        // Three segments: index 0 is the intro, 1 the loop, 2 the outro.
        if(timeLength == 3) {
            // Number of intro frames: an intro of 1000 ms with 40 ms frames gives 25, so indexes 0
            // to 24 are searched.
            int length = (timeArrays.get(0).getDuration() ) / frameDurtion;
            int oneTime =  timeArrays.get(0).getDuration();
            if(time <= oneTime) {
                int resultIndex = -1;
                int min = Math.abs(((FrameInfo) list.get(0)).time - time);
                // Nearest-frame search; because of <=, a tie goes to the later index. At time 500
                // with frames at 480 and 520, both are 20 away, so the 520 frame wins. If the
                // intro holds no frames the loop does not run and null is returned.
                for (int i = 0; i < length; i++) {
                    FrameInfo loopInfo = ((FrameInfo) list.get(i));
                    int loopLength = Math.abs(loopInfo.time - time);
                    if (loopLength <= min) {
                        min = loopLength;
                        resultIndex = i;
                    }
                }
                return resultIndex < 0 ? null : (FrameInfo) list.get(resultIndex);
            }else {
                if(isRepeat){
                    TimeArray oneT = timeArrays.get(1);
                    // Loop index: with intro 1000, loop begin 1000 and duration 2000, 40 ms frames
                    // and time 3500, (3500-1000)%2000=500, /40=12, plus 1000/40=25 gives index 37,
                    // clamped to the list.
                    int toatal = (time - oneTime) % (oneT.getDuration()) / frameDurtion;
                    int toatalIndex = oneT.getBegin() / frameDurtion + toatal;
                    return (FrameInfo) list.get(Math.max(0, Math.min(toatalIndex, list.size() -1)));
                }else{
                    TimeArray end = timeArrays.get(2);
                    // Without repeat the loop plays until the outro's duration before the end;
                    // after that frames are counted back from the outro end.
                    if(time < duration -end.getDuration()) {
                        TimeArray oneT = timeArrays.get(1);
                        int toatal = (time - oneTime) % (oneT.getDuration()) / frameDurtion;
                        int toatalIndex = oneT.getBegin() / frameDurtion + toatal;
                        return (FrameInfo) list.get(Math.max(0, Math.min(toatalIndex, list.size() -1)));
                    }else {
                        if(time > duration) {
                            return (FrameInfo) list.get(lottieLength-1);
                        } else {
                            // Counts back from the outro's last frame: duration 10000, time 9800,
                            // 40 ms frames, outro end 4000 gives leftIndex 5 and index
                            // 4000/40-1-5=94, clamped to the list. Times past duration return the
                            // last frame.
                            int leftTime = (duration - time);
                            int leftIndex =  leftTime / frameDurtion;
                            return (FrameInfo) list.get(Math.min(lottieLength-1,Math.max(0,(end.getEnd()/frameDurtion) -1 -leftIndex)));
                        }
                    }
                }
            }
        }else if(timeLength == 2) {
            // Two segments: an intro searched for the nearest frame, then a loop.
            int oneTime =  timeArrays.get(0).getDuration();
            int length = oneTime / frameDurtion;
            if(time <= oneTime) {
                int resultIndex = -1;
                int min = Math.abs(((FrameInfo) list.get(0)).time - time);
                for (int i = 0; i < length; i++) {
                    FrameInfo loopInfo = ((FrameInfo) list.get(i));
                    int loopLength = Math.abs(loopInfo.time - time);
                    if (loopLength <= min) {
                        min = loopLength;
                        resultIndex = i;
                    }
                }
                return resultIndex < 0 ? null : (FrameInfo) list.get(resultIndex);
            }else {
                if(isRepeat) {
                    TimeArray twoTime = timeArrays.get(1);
                    // Same loop arithmetic as the three-segment case, wrapping over the second
                    // segment's duration.
                    int toatal = (time - oneTime) % twoTime.getDuration() / frameDurtion;
                    int toatalIndex = twoTime.getBegin() / frameDurtion + toatal;
                    toatalIndex = Math.max(0, Math.min(toatalIndex, list.size() -1));
                    return (FrameInfo) list.get(toatalIndex);
                }else {
                    TimeArray twoTime = timeArrays.get(1);
                    // Without repeat the loop keeps playing until duration, after which no frame
                    // is returned.
                    if(time < duration) {
                        int toatal = (time - oneTime) % twoTime.getDuration() / frameDurtion;
                        int toatalIndex = twoTime.getBegin() / frameDurtion + toatal;
                        toatalIndex = Math.max(0, Math.min(toatalIndex, list.size() -1));
                        return (FrameInfo) list.get(toatalIndex);
                    }else {
                        return null;
                    }
                }
            }
        }else {
            // Any other segment count, including zero, searches the whole list; resultIndex starts
            // at 0, so a frame is always returned.
            int resultIndex = 0;
            int min = Math.abs(((FrameInfo) list.get(0)).time - time);
            for (int i = 0; i < lottieLength; i++) {
                FrameInfo loopInfo = ((FrameInfo) list.get(i));
                int loopLength = Math.abs(loopInfo.time - time);
                if (loopLength <= min) {
                    min = loopLength;
                    resultIndex = i;
                }
            }
            return (FrameInfo) list.get(resultIndex);
        }
    }

}
