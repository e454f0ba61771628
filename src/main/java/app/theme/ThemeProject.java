/*
 * Holds one theme's size, frame rate, folder and clip lists, and turns the clip lists into a
 * single flat list of editor media objects. buildMediaObjects walks the lists in a fixed order:
 * image clips, sticker title groups, filter animations, effect visuals, then music. Each list
 * field may be null: buildMediaObjects skips null lists, while most list getters create and store
 * an empty list on first call. The icon path is computed lazily from the folder and cached until
 * setFolder clears it.
 */
package app.theme;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeProject {
	public String folder;
	public String name;
	public String label;
	public int width;
	public int height;
	public String iconPath;
	public int frameRate = 30;
	public ArrayList imageClips;
	public ArrayList filterClips;
	public ArrayList effectClips;
	public ArrayList musicClips;
	public ArrayList stickerClips;
	public ArrayList extraObjects;
	public long startTime;

	public ArrayList getExtraObjects() {
		return extraObjects;
	}

	/**
	 * The result holds objects in the order they are added: images, title groups, filter
	 * animations, effects, then audio. isAlt picks createVisualAlt over createVisual for effects,
	 * and silent forces every audio mix factor to zero.
	 */
	public ArrayList buildMediaObjects(boolean isAlt, boolean silent, int mixFactor) {
		ArrayList objects = new ArrayList<>();
		if (imageClips != null) {
			// The first pass counts prioritized clips so the second pass can hand out weights that
			// rise toward zero in list order; with three prioritized clips they get -3, -2 and -1.
			int priority = 0;
			for (Object ob : imageClips) {
				ThemeVideoInfo vi = (ThemeVideoInfo) ob;
				if (vi.isPrioritized()) {
					++priority;
				}
			}
			for (Object ob : imageClips) {
				ThemeVideoInfo vi = (ThemeVideoInfo) ob;
				M mediaObject = vi.buildMediaObject();
				if (mediaObject != null) {
					if (vi.isPrioritized()) {
						mediaObject.setSortWeight(-priority);
						--priority;
					}
					// Timeline clips are still built and still use up a priority weight, but are
					// not added to the result.
					if (!vi.isUseTimeline()) {
						objects.add(mediaObject);
					}
				} else {
					vi.toString();
				}
			}
		}
		if (stickerClips != null) {
			// Title groups with a count of zero get weights the same way as prioritized image
			// clips; two such groups get -2 then -1.
			int priority = 0;
			for (final Object ob : stickerClips) {
				ThemeTitles titles = (ThemeTitles) ob;
				if (titles.getCount() == 0) {
					++priority;
				}
			}

			for (Object ob : stickerClips) {
				ThemeTitles group = (ThemeTitles) ob;
				M groupObject = group.buildGroup();
				if (groupObject != null) {
					if (group.getCount() == 0) {
						groupObject.setSortWeight(-priority);
						--priority;
					}
					// Every group that builds is added, whatever its count.
					objects.add(groupObject);
				} else {
					group.toString();
				}
			}
		}
		if (filterClips != null && filterClips.size() > 0) {
			for (Object ob : filterClips) {
				ThemeClip clip = (ThemeClip) ob;
				List animations = clip.createAnimations(this);
				if (animations != null) {
					objects.addAll(animations);
				}
			}
		}
		if (effectClips != null) {
			for (Object ob : effectClips) {
				ThemeEffectInfo ei = (ThemeEffectInfo) ob;
				// Effects whose filter type is "buildin", in any letter case, produce no visual
				// here.
				if ("buildin".equalsIgnoreCase(ei.getFilterType())) {
					continue;
				}
				M mediaObject = null;
				if (isAlt) {
					mediaObject = ei.createVisualAlt(this);
				} else {
					mediaObject = ei.createVisual(this);
				}
				if (mediaObject != null) {
					objects.add(mediaObject);
				} else {
					ei.toString();
				}
			}
		}
		if (musicClips != null && musicClips.size() > 0) {
			for (Object ob : musicClips) {
				ThemeMusicInfo music = (ThemeMusicInfo) ob;
				M mediaObject = music.toAudioObject(null);
				if (mediaObject != null) {
					// Only AudioObject results get a mix factor; other objects are added as
					// returned.
					if (mediaObject instanceof AudioObject) {
						((AudioObject) mediaObject).setMixFactor(silent ? 0 : mixFactor);
					}
					objects.add(mediaObject);
				}
			}
		}
		return objects;
	}

	public void setFrameRate(int frameRate) {
		this.frameRate = frameRate;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setFolder(String _folder) {
		this.folder = _folder;
		// Clearing the cached icon path makes the next getIconPath call rebuild it from the new
		// folder.
		this.iconPath = null;
	}

	public void setExtraObjects(ArrayList extraObjects) {
		this.extraObjects = extraObjects;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFrameRate() {
		return frameRate;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Creating the list on demand lets callers add clips without a null check.
	 */
	public List getFilterClips() {
		if (filterClips == null) {
			filterClips = new ArrayList();
		}
		return filterClips;
	}

	public String getIconPath() {
		if (iconPath == null) {
			// A null folder gives a path to icon.png resolved against the working directory,
			// because File treats a null parent as absent.
			iconPath = new File(getFolder(), "icon.png").getAbsolutePath();
		}
		return iconPath;
	}

	public ArrayList getImageClips() {
		if (imageClips == null) {
			imageClips = new ArrayList();
		}
		return imageClips;
	}

	public List getEffectClips() {
		if (effectClips == null) {
			effectClips = new ArrayList();
		}
		return effectClips;
	}

	public int getHeight() {
		return height;
	}

	public String getFolder() {
		return folder;
	}

	public String getLabel() {
		return label;
	}

	public List getMusicClips() {
		if (musicClips == null) {
			musicClips = new ArrayList();
		}
		return musicClips;
	}

	public String getName() {
		return name;
	}

	public List getStickerClips() {
		if (stickerClips == null) {
			stickerClips = new ArrayList();
		}
		return stickerClips;
	}

}
