/*
 * Holds one music entry of a theme (file path, begin and duration in ms) and turns it into an
 * audio object for the editor, whose timeline end depends on the duration rule below.
 */
package app.theme;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VideoConfiguration;

class ThemeMusicInfo {

	public String	path;
	public int		beginTime;
	public int		duration;

	public ThemeMusicInfo() {
	}

	public M toAudioObject(ThemeConfig config) {
		VideoConfiguration vc = new VideoConfiguration();
		// The file's length is probed first; zero or less returns null, so no audio is added.
		int dura = EnhanceVideoEditor.getMediaInfo(path, vc, null);
		if (dura <= 0)
			return null;
		AudioObject music = new AudioObject(path, dura);
		music.setTimeRange(0, dura);
		// With begin 1000 and a 5000 ms file: -1 gives 1000 to 6000, duration 3000 gives 1000 to
		// 4000, and 0 gives an end of 0.
		if (duration == -1) {
			music.setTimelineRange(beginTime, beginTime + dura);
		} else {
			music.setTimelineRange(beginTime, duration > 0 ? beginTime + duration : 0);
		}
		// Every theme track is mixed at factor 50.
		music.setMixFactor(50);

		return music;
	}

	public void setBeginTime(int beginTime) {
		this.beginTime = beginTime;
	}

	public void setPath(String sound) {
		this.path = sound;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "ThemeMusicInfo [path=" + path + ", begintime=" + beginTime + ", duration=" + duration + "]";
	}

}
