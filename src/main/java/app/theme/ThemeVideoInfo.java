/*
 * Describes one image clip of a theme and builds its editor object from the source path.
 * buildMediaObject sets the play range from beginTime to beginTime plus duration, can also set a
 * timeline range, and can crop to the left or right half. toString gives a short text form.
 */
package app.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.utils.Log;

class ThemeVideoInfo {
	public boolean useTimeline;
	public int beginTime;
	public int duration;
	public int cropMode;
	public boolean prioritized;
	public String source;
	public String music;

	public ThemeVideoInfo() {
	}

	public int getDuration() {
		return duration;
	}

	public void setBeginTime(final int t) {
		beginTime = t;
	}

	public void setMusic(final String music) {
		this.music = music;
	}

	public void setUseTimeline(final boolean use) {
		useTimeline = use;
	}

	public void setCropMode(final int mode) {
		cropMode = mode;
	}

	public void setSource(final String s) {
		source = s;
	}

	public void setPrioritized(final boolean prioritized) {
		this.prioritized = prioritized;
	}

	public boolean isUseTimeline() {
		return useTimeline;
	}

	public void setDuration(final int dur) {
		duration = dur;
	}

	public boolean isPrioritized() {
		return prioritized;
	}

	public M buildMediaObject() {
		// The cast assumes the editor returns an ImageObject for this source; a null result is
		// logged and returned, and the caller skips it.
		ImageObject object = (ImageObject) EnhanceVideoEditor.createMediaObject(source);
		if (object != null) {
			object.setFilterDisable(true);
			object.setLayoutMode(2);
			if (useTimeline) {
				// The timeline range is set only for timeline clips, while the time range is
				// always set; with beginTime 1000 and duration 500 both span 1000 to 1500.
				object.setTimelineRange(beginTime, beginTime + duration);
			}
			object.setTimeRange(beginTime, beginTime + duration);
			// crop mode 1 keeps the left half of the image, 2 the right half
			if (cropMode == 1) {
				// Integer division splits odd widths unevenly: a width of 1081 gives a left half
				// of 0 to 540 and a right half of 540 to 1081. The same rectangle is passed as
				// both arguments, and any other crop mode leaves the image uncropped.
				Rect r = new Rect(0, 0, object.getWidth() / 2, object.getHeight());
				object.setClipRectangle(r, r);
			} else if (cropMode == 2) {
				Rect r = new Rect(object.getWidth() / 2, 0, object.getWidth(), object.getHeight());
				object.setClipRectangle(r, r);
			}
		} else {
			Log.w("AlvaZa", "Media path" + source + " create object failed.");
		}
		return object;
	}

	@Override
	public String toString() {
		// Crop mode, the timeline flag and the priority flag are not included in the text.
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("ThemeVideoInfo [");
		stringBuffer.append("src=");
		stringBuffer.append(source);
		stringBuffer.append(", begintime=");
		stringBuffer.append(beginTime);
		stringBuffer.append(", duration=");
		stringBuffer.append(duration);
		stringBuffer.append(", music=");
		stringBuffer.append(music);
		stringBuffer.append("]");
		return stringBuffer.toString();
	}

}
