/*
 * Reads a theme folder's config.json into a ThemeConfig and hands the parsed clips to a
 * ThemeProject. loadConfig reads the file, picks one of three layouts by its "ver" number, and
 * calls the section parsers; each writes into the same ThemeConfig (video, effect, music, title
 * and track lists, tags, description, section totals). parseConfig and parseConfigPath then copy
 * the result into the project or clip. Times in the JSON are seconds and are stored as whole
 * milliseconds. Titles are drawn to PNG files inside the theme folder so they can be used as
 * images.
 */
package app.theme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.BelveZaInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.internal.AEDefaultMedia;
import com.alvaza.models.internal.FragmentInfoImpl;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.utils.BelveZaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeConfigParser {

	public static ThemeConfigParser				instance;
	public static int							defaultWidth	= 480;
	public static int							defaultHeight	= 480;

	public final int							TRACK_ONE		= 1;
	public final int							TRACK_TWO		= 2;
	public final Matrix							matrix			= new Matrix();

	/**
	 * Returns the shared parser, creating it on the first call.
	 */
	public static ThemeConfigParser getInstance() {
		if (null == instance) {
			instance = new ThemeConfigParser();
		}
		return instance;
	}

	/**
	 * Reads the theme in folder into info (its name and resource) and names the project after
	 * it. A folder without a readable config.json leaves both unchanged.
	 */
	public void parseConfig(ThemeProject project, ClipInfo info, String folder) throws JSONException {
		ThemeConfig config = new ThemeConfig();
		// The folder has to be set before loadConfig, because every parser resolves file names
		// against config.getFolder().
		config.setFolder(folder);
		// info is passed as the parent so loadConfig also gives it the theme name; the project's
		// name and frame rate are set only when loading succeeded.
		if (loadConfig(config, info, folder)) {
			info.setResource(config);
			project.setName(config.getName());
			project.setFrameRate(config.frameRate);
		}
	}

	/**
	 * Fills the project's clips from the theme in folder: its videos, effects and music.
	 */
	public void parseConfigPath(ThemeProject project, String folder) throws JSONException {
		ThemeConfig config = new ThemeConfig();
		config.setFolder(folder);
		// No parent here, so only the config is filled; a folder without usable config.json leaves
		// the project untouched.
		if (!loadConfig(config, null, folder)) {
			return;
		}
		project.setFrameRate(config.frameRate);
		// Videos from every section (intro, middle and end, or the ver 2 background list) are
		// appended in the order the parsers added them.
		if (config.videoInfos != null) {
			project.getImageClips().addAll(config.videoInfos);
		}
		if (config.effects != null) {
			project.getEffectClips().addAll(config.effects);
		}
		if (config.musics != null) {
			project.getMusicClips().addAll(config.musics);
		}
	}

	/***
	 * 加载模板
	 * 
	 * @param config
	 * @param parent
	 * @param fpath
	 * @return
	 * @throws JSONException
	 */
	public boolean loadConfig(ThemeConfig config, ClipInfo parent, String fpath) throws JSONException {

		File jsonConfig = new File(fpath, "config.json");

		String content = FileUtils.readTxtFile(jsonConfig.getAbsolutePath());
		// Null or empty content means there is no theme here; callers treat false as "change
		// nothing".
		if (TextUtils.isEmpty(content)) {
			return false;
		}

		// Malformed JSON throws JSONException to the caller instead of returning false.
		JSONObject root = new JSONObject(content);
		// 配置文件格式版本
		int settingVersion = root.optInt("ver", 0);

		// ver 2 and above use short keys (nm, assets, rdsetting) plus an animation fragment in the
		// same file; ver 1 uses name/ae/middle; anything lower, including a missing ver (read as
		// 0), uses the oldest layout keyed by theme/lt/aet/mid.
		if (settingVersion >= 2) {
			config.setName(root.optString("nm"));

			// Assets map ids to files in the folder; loadFragmentLayers uses them to find each
			// layer's file.
			List<AEDefaultMedia> assets = this.parseAssets(config.getFolder(), root.optJSONArray("assets"));

			/** ae/lut */
			this.loadFragmentLayers(config, jsonConfig.getAbsolutePath(), assets);

			// Without rdsetting only the name, assets and layers are loaded; frame rate, music,
			// effects and background clips stay at their defaults.
			JSONObject rdSetting = root.optJSONObject("rdsetting");
			if (null != rdSetting) {

				// 模板帧率
				config.setFrameRate((int) Math.round(rdSetting.optDouble("fr", 30)));

				// swDecode 1 is stored as forceSoftware on every filter effect parsed below. The
				// frame rate above is rounded, e.g. 29.97 becomes 30.
				boolean softHardDecode = rdSetting.optInt("swDecode") == 1;

				/** music */
				this.parseMusic(config, rdSetting.optJSONObject("music"));
				/** effect */
				this.parseEffects(config, rdSetting.optJSONObject("effects"), settingVersion, softHardDecode);

				/** video */
				parseClips(config, rdSetting.optJSONArray("background"), settingVersion);
			}

		} else if (settingVersion >= 1) {

			// getString makes "name" required here, unlike ver 2, where a missing "nm" gives an
			// empty name.
			config.setName(root.getString("name"));

			/** ae/lut */
			this.parseLegacyAe(config, root.optJSONObject("ae"));
			// Intro, middle and end are parsed in that order, so the video list holds them in
			// playback order; true and false choose whether the section length is stored as
			// version or as category.
			this.parseVideoSection(config, root.optJSONObject("piantou"), true);
			this.parseLegacyBackgrounds(config, root.optJSONObject("middle"), settingVersion);
			this.parseVideoSection(config, root.optJSONObject("end"), false);
			/** music */
			this.parseLegacyFileMusic(config, root.optJSONObject("music"));
			// The optional "sound" entry becomes a whole-length soundtrack added after the music
			// entry.
			this.parseSoundTrack(config, root.optString("sound"));

		} else {

			config.setName(root.getString("theme"));

			/** lut */
			this.parseLegacyLut(config, root.optJSONObject("lt"));
			// Both lt and aet go through the same LUT parser, so when both carry data or bgArry,
			// aet's values replace lt's.
			this.parseLegacyLut(config, root.optJSONObject("aet"));
			this.parseVideoSection(config, root.optJSONObject("piantou"), true);
			this.parseLegacyBackgrounds(config, root.optJSONObject("mid"), settingVersion);
			this.parseVideoSection(config, root.optJSONObject("end"), false);
			/** music */
			this.parseLegacyMusic(config, root.optJSONObject("music"));
			this.parseSoundTrack(config, root.optString("sound"));
		}

		// The parent gets the name only after the whole file parsed without throwing.
		if (null != parent)
			parent.setName(config.getName());

		return true;
	}

	/**
	 * 解析模板素材
	 * 
	 * @param folder
	 * @param assetsData
	 * @return
	 * @throws JSONException
	 */
	public final List<AEDefaultMedia> parseAssets(String folder, JSONArray assetsData) throws JSONException {
		// Each asset becomes an id plus a path built as folder + u + p, e.g. u "images/" and p
		// "bg.png" give folder/images/bg.png.
		List<AEDefaultMedia> list = new ArrayList<AEDefaultMedia>();
		// A null array yields an empty list.
		for (int i = 0; null != assetsData && i < assetsData.length(); i++) {
			JSONObject json = assetsData.getJSONObject(i);

			AEDefaultMedia object = new AEDefaultMedia(json.optString("id"), new File(folder, json.optString("u") + json.optString("p")).getAbsolutePath());

			// Missing h or w become 0.
			object.setHeight(json.optInt("h"));
			object.setWidth(json.optInt("w"));

			list.add(object);
		}

		return list;
	}

	/***
	 * update the layer path
	 * 
	 * @param layer
	 * @param folder
	 * @param list
	 */
	public final void resolveLayerPath(BelveZaInfo.LayerInfo layer, String folder, List<com.alvaza.models.internal.AEDefaultMedia> list) {
		// Linear search for the asset whose id equals the layer's refId; only the first match is
		// used, and a layer with no matching asset keeps its current path.
		for (com.alvaza.models.internal.AEDefaultMedia item : list) {
			if (!layer.getRefId().equals(item.getId())) {
				continue;
			}
			String path = item.getPath();

			// Fallback for assets not kept under images/: folder/images/a.png that is missing is
			// retried as folder/a.png.
			if (!FileUtils.isExist(path) && path.contains("images/")) {
				path = path.replace("images/", "");
			}

			if (FileUtils.isExist(path)) {
				layer.setPath(path);
			} else {
				// If neither file exists, the layer's own name under the theme folder is used
				// without checking that it exists.
				layer.setPath(new File(folder, layer.getName()).getAbsolutePath());
			}
			break;
		}
	}

	/**
	 * 从config.json加载图层信息
	 * 
	 * @param config
	 * @param fpath
	 * @param assets
	 */
	public final void loadFragmentLayers(ThemeConfig config, String fpath, List<com.alvaza.models.internal.AEDefaultMedia> assets) {

		// For ver 2 the description is the config.json path itself; the legacy parsers set it to
		// their separate data file instead.
		config.setDescription(fpath);

		try {
			// The same config.json is loaded a second time as an animation fragment.
			BelveZaInfo fragment = BelveZaUtils.loadSync(fpath);
			FragmentInfoImpl layers = (FragmentInfoImpl) fragment;

			layers.splitLayers();

			List<LayerInfoImpl> layerList = layers.getEditableLayers();
			// No editable layers: tags are left as they were.
			if (null == layerList || layerList.size() == 0) {
				return;
			}

			final int LENGTH = layerList.size();

			ArrayList<String> tmp = new ArrayList<String>();
			for (int i = 0; i < LENGTH; i++) {
				BelveZaInfo.LayerInfo layer = layerList.get(i);

				// resolve the full path
				if (null != assets) {
					this.resolveLayerPath(layer, config.getFolder(), assets);
				}

				// Tags hold one path per editable layer, in layer order; a layer that matched no
				// asset contributes whatever path it already had.
				tmp.add(layer.getPath());
			}

			// set all paths
			config.setTags(tmp);

		} catch (InvalidArgumentException e) {
			// On InvalidArgumentException the description stays set but tags are not; loadConfig
			// carries on with the rest of the file.
			e.printStackTrace();
		}
	}

	/**
	 * Builds one TitleInfo per entry and adds it to titlesInfo. Keys read with get* are required;
	 * a missing one throws, ending this list and the whole load.
	 */
	public final void parseTitles(ThemeConfig config, JSONArray titlesData, ThemeTitlesInfo titlesInfo) throws JSONException {

		for (int i = 0; i < titlesData.length(); i++) {
			ThemeTitlesInfo.TitleInfo title = new ThemeTitlesInfo.TitleInfo();
			JSONObject json = titlesData.getJSONObject(i);
			title.setTitle(json.getString("title"));
			title.setFont(json.getString("fontname"), json.getInt("fontsize"));
			// Seconds become milliseconds and are truncated, e.g. 1.2505 s gives 1250 ms.
			title.setBeginTime((int) (json.getDouble("begintime") * 1000));
			title.setDuration((int) (json.getDouble("duration") * 1000));// 毫秒
			// Bounds are set before rendering because renderTitleImage reads the text, position,
			// width and font size, and may widen the width.
			title.setBounds(json.getInt("x"), json.getInt("y"), json.getInt("w"), json.getInt("h"), false);
			// 处理字幕
			renderTitleImage(new File(config.getFolder()), title);
			// The width and height read below are the rendered size, which can be larger than the
			// "w" and "h" given in the JSON.
			JSONArray animations = json.optJSONArray("animations");
			if (null != animations && animations.length() > 0) {

				ArrayList<ThemeTitlesInfo.AnimationsInfo> clips = new ArrayList<ThemeTitlesInfo.AnimationsInfo>();
				for (int j = 0; j < animations.length(); j++) {
					JSONObject clip = animations.getJSONObject(j);
					ThemeTitlesInfo.AnimationsInfo item = new ThemeTitlesInfo.AnimationsInfo();
					// 设置起始时间
					item.setBeginTime((int) (clip.optDouble("begintime") * 1000));
					// "time" is required while "begintime" is optional; a missing begintime gives
					// NaN, and NaN * 1000 cast to int is 0.
					item.setEndTime((int) (clip.getDouble("time") * 1000));
					// 设置动画开始点
					JSONObject startClip = clip.optJSONObject("start");
					if (startClip != null) {
						ThemeTitlesInfo.AnimationParam animationItem = new ThemeTitlesInfo.AnimationParam();
						// Keyframe sizes are never smaller than the rendered title.
						setKeyframeValues(animationItem, startClip, title.getWidth(), title.getHeight());
						item.setStart(animationItem);
					}
					// 设置动画结束点
					JSONObject endClip = clip.optJSONObject("end");
					if (endClip != null) {
						ThemeTitlesInfo.AnimationParam animationItem = new ThemeTitlesInfo.AnimationParam();
						setKeyframeValues(animationItem, endClip, title.getWidth(), title.getHeight());
						item.setEnd(animationItem);
					}
					// The offset is the rendered title size, matching what renderTitleImage sets
					// on existing clips.
					item.setOffset(title.getWidth(), title.getHeight());
					clips.add(item);
				}
				title.setClips(clips);
			}

			// Titles without animations are added too.
			titlesInfo.addTrack(title);
		}
	}

	/**
	 * Used for ver 2 effects; mDontOptimizeMp4 is stored as forceSoftware on each effect.
	 */
	public final void parseFilters(ThemeConfig config, JSONArray effects, boolean mDontOptimizeMp4) throws JSONException {
		if (null == effects)
			return;

		for (int i = 0; i < effects.length(); i++) {
			JSONObject json = effects.getJSONObject(i);
			// "filter" is read outside the try, so a missing key throws out of the whole method
			// rather than skipping one effect.
			String name = json.getString("filter");
			if (TextUtils.isEmpty(name))
				continue;

			// A JSONException inside the try drops only this effect, e.g. a png filter without
			// "images".
			try {
				ThemeEffectInfo info = new ThemeEffectInfo();
				info.setFilterName(name);
				info.setForceSoftware(mDontOptimizeMp4);

				info.setBeginTime((int) (json.getDouble("begintime") * 1000));

				double duration = json.getDouble("duration");
				info.setDuration((int) (duration * 1000));

				info.setLoop((1 == json.optInt("repeat")));

				info.setFilterType(json.optString("filterType"));

				String fileName = json.optString("fileName");
				if (!TextUtils.isEmpty(fileName)) {
					File file = new File(config.getFolder(), fileName);
					// A duration of zero or less is replaced by the media file's own length, e.g.
					// 4.2 s gives 4200 ms; if the probe returns zero or less the given duration is
					// kept.
					if (duration <= 0) {
						double old = BaseVirtual.getMediaInfo(file.getAbsolutePath(), null);
						if (old > 0)
							info.setDuration((int) (old * 1000));// duration<=0时使用媒体时长
					}
					info.setPath(file.getAbsolutePath());
				}

				// Frame-sequence filters: png requires frame count and file prefix and takes -1
				// for absent repeat points; screen reads both keys as optional.
				if ("png".equalsIgnoreCase(name)) {
					info.setFrameCount(json.getInt("images"));
					info.setFilePrefix(json.getString("imageName"));
					info.setRepeatEnd(json.optInt("lastRepeat", -1));
					info.setRepeatStart(json.optInt("repeattoimage", -1));
				} else if ("screen".equalsIgnoreCase(name)) {
					info.setFrameCount(json.optInt("images"));
					info.setFilePrefix(json.optString("imageName"));
				}
				config.getEffects().add(info);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * All seven keys are required. "scale" is stored in speed; w and h become both the pivot and
	 * the size, but the size is raised to at least the title's: w 100 with a 160-wide title gives
	 * pivotX 100 and width 160.
	 */
	public final void setKeyframeValues(ThemeTitlesInfo.AnimationParam item, JSONObject clip, int offsetX, int offsetY) throws JSONException {
		item.speed = clip.getInt("scale");
		item.alpha = clip.getInt("alpha");
		item.x = clip.getInt("x");
		item.y = clip.getInt("y");
		item.pivotX = clip.getInt("w");
		item.pivotY = clip.getInt("h");
		item.width = Math.max(clip.getInt("w"), offsetX);// 增加偏移值
		item.height = Math.max(clip.getInt("h"), offsetY);// 增加偏移值
	}

	public final void renderTitleImage(File folder, ThemeTitlesInfo.TitleInfo title) {
		String imgFileFormat = "title_%d_%d_%d.png";
		// The name combines the text's hash with x and y, so the same text at the same place maps
		// to the same file, which is deleted and redrawn each time.
		File imgFile = new File(folder.toString(), String.format(imgFileFormat, title.getTitle().hashCode(), title.getX(), title.getY()));
		title.setPath(imgFile.getAbsolutePath());
		if (imgFile.exists())
			imgFile.delete();
		// Width starts at the box width and grows to the widest line: box 200 and a longest line
		// measuring 260.4 give 260.
		int width = title.getWidth();

		// 绘制字幕
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(title.getFontSize());
		// 动态调整字幕的宽度
		String[] lines = title.getTitle().split("\n");
		for (int i = 0; i < lines.length; i++) {
			width = Math.max(Math.round(paint.measureText(lines[i])), width);
		}
		// The layout wraps and centres the whole text at that width; its height decides the bitmap
		// height.
		Layout layout = new DynamicLayout(title.getTitle(), paint, width, Layout.Alignment.ALIGN_CENTER, 1.f, 0.0f, false);
		// ARGB_8888 keeps an alpha channel so the area around the white text stays transparent.
		Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		layout.draw(canvas);
		// The title's stored size becomes the rendered size so placement and animations match the
		// PNG.
		title.setBounds(title.getX(), title.getY(), width, layout.getHeight(), false);
		if (title.getClips() != null && title.getClips().size() > 0) {
			for (ThemeTitlesInfo.AnimationsInfo item : title.getClips()) {
				item.setOffset(width, layout.getHeight());
			}
		}

		FileOutputStream fos;
		try {
			fos = new FileOutputStream(imgFile);
			// PNG is lossless, so the quality argument 0 has no effect on the image.
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The bitmap is recycled in finally so its pixels are freed even when writing failed.
			bitmap.recycle();
		}
	}

	/**
	 * 从JSONObject加载片头/片尾的视频和字幕信息
	 * 
	 * @param config
	 * @param globalObj
	 * @param start
	 * @throws JSONException
	 */
	public final void parseVideoSection(ThemeConfig config, JSONObject globalObj, boolean start) throws JSONException {
		// A null section returns before version or category is touched.
		if (null == globalObj)
			return;

		// Sums the section's length in ms: videos of 3 s and 2 s plus titles lasting 5 s give
		// 10000.
		int scale = 0;

		JSONArray videoData = null;

		if (null != (videoData = globalObj.optJSONArray("video"))) {
			JSONObject json = null;

			final int LENGTH = videoData.length();
			for (int i = 0; i < LENGTH; i++) {

				json = videoData.getJSONObject(i);

				ThemeVideoInfo info = new ThemeVideoInfo();

				// begintime, duration, src and music are all required for each video here.
				info.setBeginTime((int) (json.getDouble("begintime") * 1000));

				info.setDuration((int) (json.getDouble("duration") * 1000));

				scale += info.getDuration();

				info.setSource(new File(config.getFolder(), json.getString("src")).getAbsolutePath());

				info.setMusic(new File(config.getFolder(), json.getString("music")).getAbsolutePath());

				// Only intro videos are marked prioritized.
				info.setPrioritized(start);

				config.getVideoInfos().add(info);
			}
		}

		/** titles */
		JSONArray titles = globalObj.optJSONArray("titles");
		if (null != titles && titles.length() > 0) {

			ThemeTitlesInfo titlesInfo = new ThemeTitlesInfo();

			// The section's "duration" is required once it has titles.
			int duration = (int) (globalObj.getDouble("duration") * 1000);
			titlesInfo.setDuration(duration);

			// Intro titles get scale 0 and end titles scale 2.
			titlesInfo.setScale(start ? 0 : 2);

			this.parseTitles(config, titles, titlesInfo);

			config.getTitles().add(titlesInfo);

			scale += titlesInfo.getDuration();
		}

		/** 片头与片尾的总时长分开设置 */
		if (start) {
			// The intro total goes into version and the end total into category.
			config.setVersion(scale);
		} else {
			config.setCategory(scale);
		}
	}

	/**
	 * 根据JSONObject加载效果信息
	 * 
	 * @param config
	 * @param globalObj
	 * @param settingVersion
	 * @param swDecode
	 * @throws JSONException
	 */
	public final void parseEffects(ThemeConfig config, JSONObject globalObj, int settingVersion, boolean swDecode) throws JSONException {
		// Only the nested "effects" array is read; swDecode passes through to forceSoftware.
		if (null == globalObj)
			return;

		/***
		 * effects
		 */
		JSONArray fileffectsData = globalObj.optJSONArray("effects");
		parseFilters(config, fileffectsData, swDecode);
	}

	/**
	 * Parse legacy filter effects
	 * 
	 * @param config
	 * @param effectsData
	 * @param settingVersion
	 * @throws JSONException
	 */
	public final void parseFilterEffects(ThemeConfig config, JSONArray effectsData, int settingVersion) throws JSONException {

		JSONObject json = null;
		// A null array adds nothing.
		for (int i = 0; null != effectsData && i < effectsData.length(); i++) {
			json = effectsData.getJSONObject(i);

			String name = json.getString("filter");
			if (TextUtils.isEmpty(name))
				continue;

			try {
				ThemeEffectInfo info = new ThemeEffectInfo();
				info.setFilterName(name);

				info.setBeginTime((int) (json.getDouble("begintime") * 1000));

				info.setDuration((int) (json.getDouble("duration") * 1000));

				info.setLoop(1 == json.optInt("repeat"));

				info.setFilterType(json.optString("filterType"));

				// ver 1 names the effect file by "fileName"; ver 0 uses "path" for the file and
				// "src" for a mask. Unlike parseFilters, durations are not probed and
				// forceSoftware is not set.
				if (settingVersion >= 1) {
					String fileName = json.optString("fileName");
					if (!TextUtils.isEmpty(fileName)) {
						info.setPath(new File(config.getFolder(), fileName).getAbsolutePath());
					}
				} else {
					String path = json.optString("path");
					if (!TextUtils.isEmpty(path)) {
						info.setPath(new File(config.getFolder(), path).getAbsolutePath());
					}
					String src = json.optString("src");
					if (!TextUtils.isEmpty(src)) {
						info.setMaskPath(new File(config.getFolder(), src).getAbsolutePath());
					}
				}

				if ("png".equalsIgnoreCase(name)) {
					info.setFrameCount(json.getInt("images"));
					info.setFilePrefix(json.getString("imageName"));
					info.setRepeatEnd(json.optInt("lastRepeat", -1));
					info.setRepeatStart(json.optInt("repeattoimage", -1));
				} else if ("screen".equalsIgnoreCase(name)) {
					info.setFrameCount(json.optInt("images"));
					info.setFilePrefix(json.optString("imageName"));
				}

				config.getEffects().add(info);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * parse music
	 * 
	 * @param config
	 * @param jsonObject
	 * @throws JSONException
	 */
	public final void parseMusic(ThemeConfig config, JSONObject jsonObject) throws JSONException {
		if (null == jsonObject)
			return;

		// "fileName" is required; begin and duration are 0, and toAudioObject turns duration 0
		// into a timeline end of 0.
		String file = new File(config.getFolder(), jsonObject.getString("fileName")).getAbsolutePath();

		ThemeMusicInfo info = new ThemeMusicInfo();

		info.setBeginTime(0);
		info.setDuration(0);
		info.setPath(file);
		config.getMusics().add(info);
	}

	/**
	 * 配置音乐
	 * 
	 * @param config
	 * @param music
	 * @throws JSONException
	 */
	@Deprecated
	public final void parseLegacyMusic(ThemeConfig config, JSONObject music) throws JSONException {

		if (null == music)
			return;

		ThemeMusicInfo info = new ThemeMusicInfo();

		// Both times are optional: a missing key gives NaN, which casts to 0. "src" is required.
		info.setBeginTime((int) (music.optDouble("begintime") * 1000));
		info.setDuration((int) (music.optDouble("duration") * 1000));
		info.setPath(new File(config.getFolder(), music.getString("src")).getAbsolutePath());

		config.getMusics().add(info);
	}

	/**
	 * 加载中间部分的背景、动画和效果
	 * 
	 * @param config
	 * @param globalObj
	 * @param settingVersion
	 * @throws JSONException
	 */
	@Deprecated
	public final void parseLegacyBackgrounds(ThemeConfig config, JSONObject globalObj, int settingVersion) throws JSONException {
		if (null == globalObj)
			return;

		JSONObject json = null;

		// Each background becomes a timeline video clip with optional times, crop mode ("clip",
		// default 0), music and source.
		JSONArray bgData = globalObj.optJSONArray("backgrounds");

		for (int i = 0; null != bgData && i < bgData.length(); i++) {

			json = bgData.getJSONObject(i);

			ThemeVideoInfo info = new ThemeVideoInfo();

			info.setBeginTime((int) (json.optDouble("begintime") * 1000));

			info.setDuration((int) (json.optDouble("duration") * 1000));

			info.setPrioritized(false);

			info.setUseTimeline(true);

			info.setCropMode(json.optInt("clip"));

			/** 照片的音乐 */
			String mus = json.optString("music");
			if (!TextUtils.isEmpty(mus)) {
				info.setMusic(new File(config.getFolder(), mus).getAbsolutePath());
			}
			String src = json.optString("src");
			if (!TextUtils.isEmpty(src)) {
				info.setSource(new File(config.getFolder(), src).getAbsolutePath());
			}

			config.getVideoInfos().add(info);
		}

		/***
		 * animations
		 */
		JSONArray mid_clips = globalObj.optJSONArray("animations");

		for (int i = 0; null != mid_clips && i < mid_clips.length(); i++) {
			// Entries that ThemeTrack.fromJson returns null for are skipped.
			ThemeTrack section = ThemeTrack.fromJson(mid_clips.optJSONObject(i));
			if (null != section) {
				config.getSections().add(section);
			}
		}

		/***
		 * effects
		 */
		JSONArray midEffectsData = globalObj.optJSONArray("effects");
		if (null != midEffectsData)
			this.parseFilterEffects(config, midEffectsData, settingVersion);

		JSONObject acv = globalObj.optJSONObject("acv");
		if (null != acv) {
			String name = acv.getString("filter");
			// Returning here only skips the acv entry, since it is the last part read.
			if (TextUtils.isEmpty(name))
				return;

			// Any exception, such as a missing begintime, is swallowed; only a filter named "acv"
			// is added.
			try {
				if ("acv".equalsIgnoreCase(name)) {
					ThemeEffectInfo info = new ThemeEffectInfo();
					info.setFilterName(name);

					info.setBeginTime((int) (acv.getDouble("begintime") * 1000));

					info.setDuration((int) (acv.getDouble("duration") * 1000));

					info.setPath(new File(config.getFolder(), acv.getString("src")).getAbsolutePath());

					config.getEffects().add(info);
				}
			} catch (Exception e) {
			}
		}
	}

	@Deprecated
	public final void parseLegacyAe(ThemeConfig config, JSONObject aesetting) {
		if (null == aesetting)
			return;

		// The data file path becomes the description.
		String url = aesetting.optString("data");
		if (!TextUtils.isEmpty(url)) {
			config.setDescription(new File(config.getFolder(), url).getAbsolutePath());
		}

		// "bgArray" is preferred, with "aeNoneEdit" as fallback; the list replaces any earlier
		// tags.
		JSONArray bgmat = aesetting.optJSONArray("bgArray");
		if (null == bgmat)
			bgmat = aesetting.optJSONArray("aeNoneEdit");
		if (null != bgmat) {
			ArrayList<String> tmp = new ArrayList<String>();
			for (int i = 0; i < bgmat.length(); i++) {
				tmp.add(new File(config.getFolder(), bgmat.optString(i)).getAbsolutePath());
			}
			config.setTags(tmp);
		}
	}

	public final void parseSoundTrack(ThemeConfig config, String sound) throws JSONException {
		if (TextUtils.isEmpty(sound))
			return;

		ThemeMusicInfo info = new ThemeMusicInfo();

		info.setBeginTime(0);
		// -1 tells toAudioObject to play the file for its whole length.
		info.setDuration(-1);
		info.setPath(new File(config.getFolder(), sound).getAbsolutePath());

		config.getMusics().add(info);
	}

	/**
	 * parse music
	 * 
	 * @param config
	 * @param music
	 * @throws JSONException
	 */
	@Deprecated
	public final void parseLegacyFileMusic(ThemeConfig config, JSONObject music) throws JSONException {

		if (null == music)
			return;

		ThemeMusicInfo info = new ThemeMusicInfo();

		info.setBeginTime((int) (music.optDouble("begintime") * 1000));
		info.setDuration((int) (music.optDouble("duration") * 1000));
		// Same as parseLegacyMusic, but the file comes from "fileName".
		info.setPath(new File(config.getFolder(), music.getString("fileName")).getAbsolutePath());

		config.getMusics().add(info);
	}

	/**
	 * @param config
	 * @param lutJson
	 */
	@Deprecated
	public final void parseLegacyLut(ThemeConfig config, JSONObject lutJson) {
		if (null == lutJson)
			return;

		String url = lutJson.optString("data");
		if (!TextUtils.isEmpty(url)) {
			config.setDescription(new File(config.getFolder(), url).getAbsolutePath());
		}

		// Reads "bgArry" with no fallback key, and replaces any earlier tags.
		JSONArray bgmat = lutJson.optJSONArray("bgArry");
		if (null != bgmat) {
			ArrayList<String> tmp = new ArrayList<String>();
			for (int i = 0; i < bgmat.length(); i++) {
				tmp.add(new File(config.getFolder(), bgmat.optString(i)).getAbsolutePath());
			}
			config.setTags(tmp);
		}
	}

	public boolean loadConfigFromFile(ThemeConfig config, String fpath) throws JSONException {
		// Loads without a parent clip, so only the config is filled.
		return this.loadConfig(config, null, fpath);
	}

	/**
	 * Same background parsing as parseLegacyBackgrounds, for the ver 2 "background" array; missing
	 * times become 0.
	 */
	public static void parseClips(ThemeConfig config, JSONArray clips, int settingVersion) throws JSONException {

		if (null == clips)
			return;

		JSONObject json;
		final int LENGTH = clips.length();
		for (int i = 0; i < LENGTH; i++) {

			json = clips.getJSONObject(i);

			ThemeVideoInfo info = new ThemeVideoInfo();

			info.setBeginTime((int) (json.optDouble("begintime") * 1000));

			info.setDuration((int) (json.optDouble("duration") * 1000));

			info.setPrioritized(false);

			info.setUseTimeline(true);

			info.setCropMode(json.optInt("clip"));

			String path = json.optString("music");
			if (!TextUtils.isEmpty(path)) {
				info.setMusic(new File(config.getFolder(), path).getAbsolutePath());
			}

			path = json.optString("src");
			if (!TextUtils.isEmpty(path)) {
				info.setSource(new File(config.getFolder(), path).getAbsolutePath());
			}

			config.getVideoInfos().add(info);
		}
	}

	public boolean importBlendEffects(ThemeConfig config, List<BlendEffectObject> effects) {

		// Returns false only for a null list; an empty list returns true and adds nothing.
		if (null == effects)
			return false;

		ThemeEffectInfo info = null;
		for (BlendEffectObject object : effects) {

			info = new ThemeEffectInfo();

			// The effect type's enum name becomes the filter name; only CHROMA also copies a
			// colour.
			String name = object.getEffectObjectType().name();
			info.setFilterName(name);

			if (TextUtils.equals(name, BlendEffectObject.EffectObjectType.CHROMA.name())) {
				info.setChromaColor(object.getChromaColor());
			}

			info.setBeginTime((int) (1000 * object.getTimelineFrom()));

			// Timeline seconds become ms: from 2.5 to 6 gives begin 2500 and duration 3500.
			info.setDuration((int) (1000 * (object.getTimelineTo() - object.getTimelineFrom())));

			// Trim points are converted from seconds to ms the same way.
			info.setTrim((int) (1000 * object.getTrimStart()), (int) (1000 * object.getTrimEnd()));

			info.setForceSoftware(object.isForceSWDecoder());

			info.setLoop(object.isRepeat());

			info.setFilterType(String.valueOf(object.getFilterType()));

			info.setPath(object.getMediaPath());
			info.setMaskPath(object.getMaskMediaPath());

			config.getEffects().add(info);
		}
		return true;
	}
}
