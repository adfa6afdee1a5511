/*
 * Builds absolute paths under external storage for the editor's inputs, outputs and caches, keyed
 * per work by the work name, by an id, or by an MD5 of an id. Getters that go through
 * FileUtils.createDirectoryIfNeeded create the folder as a side effect of being asked for the
 * path. The HDR using/unused getters and the AI root with its frame, export and explode roots
 * return paths without that call. Folders nest by calling one another: the per-work explode folder
 * holds thumb/, frame/ and the json files, and the optimized-file folder holds seamless/, hdr/,
 * hdr_unused/ and hdr_using/. The shared state is the cached storage root ROOT_PATH.
 */
package com.melsatra.insta360.editor.single.utils;

import android.os.Environment;

import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.model.IWork;
import com.melsatra.insta360.frameworks.util.FileUtils;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.MD5Util;

import java.io.File;

/**
 * 存放编辑相关的输入和输出路径
 * 默认路径: Environment.getExternalStorageDirectory().getAbsolutePath()
 */
public class EditorPathUtils {

	private static Logger sLogger = Logger.getLogger(EditorPathUtils.class);

	/**
	 * Resolved when the class loads, and read only through getRootPath, which is where every path
	 * below starts.
	 */
	private static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	/**
	 * Returns the cached root, and queries external storage again when the field is null.
	 */
	private static String getRootPath() {
		if (ROOT_PATH == null) {
			ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return ROOT_PATH;
	}

	/**
	 * Snapshots go in DCIM/Camera under the root, and the folder is created on demand.
	 */
	private static String getDCIMFolder() {
		return FileUtils.createDirectoryIfNeeded(getRootPath() + "/DCIM/Camera/");
	}

	/**
	 * 获取Snapshot图片
	 * @param item 输入的基础信息
	 * @return Snapshot图片路径
	 */
	public static String getSnapshotPath(String item) {
		// The name from getIncreasingFileName is appended to the DCIM folder, starting from the
		// candidate Snapshot_<item>.jpg; for item "001" the candidate is
		// .../DCIM/Camera/Snapshot_001.jpg. The folder is resolved three times, and each call
		// creates it if needed.
		return getDCIMFolder() + FrameworksSystemUtils.getIncreasingFileName(getDCIMFolder() + "Snapshot_" + item + ".jpg", getDCIMFolder(), ".jpg");
	}

	/**
	 * 获取优化工程文件夹
	 * @param mediaName 作品数据路径
	 * @return 优化工程的文件夹路径
	 */
	public static String getWorkOptimizedFileFolder(String mediaName) {
		// A per-work folder under the optimized-file directory, named from mediaName with its
		// extension removed; the seamless, HDR, hdr_unused and hdr_using paths all nest inside it,
		// so asking for any of them creates this parent first.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_APP_WORK_OPTIMIZED_FILE + FileUtils.removeFileExtension(mediaName));
	}

	/** Seamless-stitched outputs of one work, inside its optimized-file folder. */
	public static String getWorkOptimizedFileSeamlessFolder(String mediaName) {
		return FileUtils.createDirectoryIfNeeded(new File(getWorkOptimizedFileFolder(mediaName), "seamless").getAbsolutePath());
	}

	/** HDR outputs of one work, inside its optimized-file folder. */
	public static String getWorkOptimizedFileHDRFolder(String mediaName) {
		return FileUtils.createDirectoryIfNeeded(new File(getWorkOptimizedFileFolder(mediaName), "hdr").getAbsolutePath());
	}

	/** Intermediate jpg of one bracket converted for HDR, in the optimize cache folder. */
	public static String getHDRStitchPath(String fileName) {
		// One cache folder is shared by all works here, so two inputs with the same base name from
		// different works resolve to the same jpg path.
		return new File(getWorkOptimizedCacheFolder(), FileUtils.replaceFileExtension(fileName, ".jpg")).getAbsolutePath();
	}

	/** HDR results made but not in use (not created here). */
	public static String getHDRUnusedFolder(String mediaName) {
		// The parent optimized-file folder is created, but this subfolder is only named, not
		// created.
		return new File(getWorkOptimizedFileFolder(mediaName), "hdr_unused").getAbsolutePath();
	}

	/** HDR results in use (not created here). */
	public static String getHDRUsingFolder(String mediaName) {
		return new File(getWorkOptimizedFileFolder(mediaName), "hdr_using").getAbsolutePath();
	}

	/**
	 * 获取预览优化文件的文件夹
	 * @return 预览优化文件的文件夹
	 */
	public static String getWorkOptimizedCacheFolder() {
		// A shared folder rather than a per-work one; getHDRStitchPath also places its files here.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_WORK_OPTIMIZED);
	}

	/**
	 * 获取单个作品切图 根文件夹路径
	 * @param work 作品
	 * @return 切图根文件夹路径
	 */
	private static String getExplodeFolder(IWork work) {
		// The per-work root for explode outputs; the thumb/ and frame/ subfolders and the
		// exportImage, target and direction json files all sit inside it.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_EXPLODE + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	/**
	 * 获取骨架跟踪切图文件夹路径
	 * @param work 作品
	 * @return 骨架跟踪切图文件夹路径
	 */
	public static String getSkeletonFolder(IWork work) {
		// Also the folder for the per-start-time skeleton cache json built by
		// getSkeletonCacheFilePath.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_SKELETON + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	/**
	 * 获取Dolly zoom跟踪切图文件夹路径
	 * @param work 作品
	 * @return Dolly zoom 跟踪切图文件夹路径
	 */
	public static String getDollyZoomFolder(IWork work) {
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_DOLLY_ZOOM + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	/**
	 * 获取Exif信息文件夹路经
	 * @param work 作品
	 * @return Exif信息文件夹路经
	 */
	public static String getExifFolder(IWork work) {
		// The path does not depend on work, so all works share one Exif folder.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_EXIF);
	}

	/**
	 * 获取切图原图列表的Thumb文件夹路径
	 * @param work 作品
	 * @return 切图原图列表的Thumb文件夹路径
	 */
	public static String getExplodeThumbDir(IWork work) {
		// Creates the explode root first, then its thumb/ child.
		return FileUtils.createDirectoryIfNeeded(getExplodeFolder(work) + "thumb" + File.separator);
	}

	/**
	 * 获取切图原图文件夹路径
	 * @param work 作品
	 * @return 切图原图文件夹路径
	 */
	public static String getExplodeFrameDir(IWork work) {
		return FileUtils.createDirectoryIfNeeded(getExplodeFolder(work) + "frame" + File.separator);
	}

	/**
	 * 获取子弹时间快拼帧文件夹路径
	 * @param work 作品
	 * @return 子弹时间快拼帧文件夹路径
	 */
	public static String getBulletMixFrameDir(IWork work) {
		// Frames sit in a frame/ child of the per-work bullet-mix folder, which is created before
		// the child.
		return FileUtils.createDirectoryIfNeeded(getBulletMixJpegFolder(work) + "frame" + File.separator);
	}

	/**
	 * 获取行走星球帧文件夹路径
	 * @param work 作品
	 * @return 行走星球帧文件夹路径
	 */
	public static String getWalkPlanetFrameDir(IWork work) {
		// Same layout as the bullet-mix frames: a frame/ child inside the per-work walk-planet
		// folder.
		return FileUtils.createDirectoryIfNeeded(getWalkPlanetJpegFolder(work) + "frame" + File.separator);
	}

	/**
	 * 获取作品切图拼图 json
	 * @param work 作品
	 * @return 作品切图拼图 json 位置
	 */
	public static String getExplodeExportJsonPath(IWork work) {
		// Passes the already-created explode folder through createDirectoryIfNeeded again;
		// exportImage.json, target.json and direction.json all share that folder, so each work
		// name has one file of each kind.
		return FileUtils.createDirectoryIfNeeded(getExplodeFolder(work)) + "exportImage.json";
	}

	/**
	 * 目标追踪Json
	 * @param work 作品
	 * @return 目标追踪Json文件路径
	 */
	public static String getExplodeTargetJsonPath(IWork work) {
		return FileUtils.createDirectoryIfNeeded(getExplodeFolder(work)) + "target.json";
	}

	/**
	 * 角度追踪Json
	 * @param work 作品
	 * @return 角度追踪Json文件路径
	 */
	public static String getExplodeDirectionJsonPath(IWork work) {
		return FileUtils.createDirectoryIfNeeded(getExplodeFolder(work)) + "direction.json";
	}

	/**
	 * 骨架跟踪缓存Json
	 * @param work 作品
	 * @return 骨架跟踪缓存Json地址
	 */
	public static String getSkeletonCacheFilePath(IWork work, long startTimeStamp) {
		// Example: a startTimeStamp of 1500 gives the skeleton folder plus "cache_1500.json", so
		// each start time keeps its own cache file.
		return getSkeletonFolder(work) + "cache_" + startTimeStamp + ".json";
	}

	/**
	 * 获取行走星球文件夹路径
	 * @param work 作品
	 * @return 行走星球文件夹路径
	 */
	private static String getWalkPlanetJpegFolder(IWork work) {
		// Private, and reached only through getWalkPlanetFrameDir.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_WALK_PLANET + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	/**
	 * 获取子弹时间快拼文件夹路径
	 * @param work 作品
	 * @return 子弹时间快拼文件夹路径
	 */
	private static String getBulletMixJpegFolder(IWork work) {
		// Private, and reached only through getBulletMixFrameDir.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_BULLET_MIX + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	/**
	 * 获得小程序预览视频的缓存文件路径
	 * @param cacheId 缓存id
	 */
	public static String getTinyProgramPreviewVideoCachePath(String cacheId) {
		// Hashing cacheId gives a fixed-length file name that repeats for the same id, so a
		// repeated request maps to the same mp4.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_TINY_PROGRAM_PREIVEW_VIDEO) + File.separator + MD5Util.getMD5String(cacheId) + ".mp4";
	}

	/**
	 * 获取 时间偏移的缩略图的Thumb文件夹路径
	 * @param work 作品
	 * @return 时间偏移的缩略图的Thumb文件夹路径
	 */
	public static String getTimeShiftThumbDir(IWork work) {
		// Category comes before work here: thumbnails go under thumb/<work>/ and previews under
		// preview/<work>/ of the same time-shift base.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_TINY_PROGRAM_TIME_SHIFT + "thumb" + File.separator + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	/**
	 * 获取 时间偏移的预览图的路径
	 * @param work 作品
	 * @return 时间偏移的预览图的路径
	 */
	public static String getTimeShiftPreviewDir(IWork work) {
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_TINY_PROGRAM_TIME_SHIFT + "preview" + File.separator + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	/**
	 * 获取工程保存路径文件
	 * @param projectId 用于标记唯一工程文件
	 * @return 工程存储路径
	 */
	public static String getProjectPath(String projectId) {
		// Example: projectId "abc" gives the project folder plus "record_abc.gzip".
		return getProjectFolder() + "record_" + projectId + ".gzip";
	}

	/**
	 * 获取工程文件夹路径
	 *
	 * @return 工程文件夹路径
	 */
	private static String getProjectFolder() {
		// This folder also holds default_project.jpg from getFakeProjectNodeDataPath.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_PROJECT_PLAYER);
	}

	/**
	 * 获取Interval缩略图路径
	 * @param fileName 文件名
	 * @return Interval缩略图存放路径
	 */
	public static String getIntervalThumbPath(IWork work, String fileName) {
		// The per-work interval folder is created, and ".jpg" is appended to fileName, so a
		// fileName of "12" becomes "12.jpg".
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_INTERVAL + File.separator + FileUtils.removeFileExtension(work.getName()) + File.separator) + fileName + ".jpg";
	}

	/**
	 * 获取工程模式 预览界面中 导播模式下 每一个镜头缩略图的存放路径
	 */
	public static String getProjectThumbFolder(IWork work) {
		// The project_thumb, project_item_thumb and smart_album_thumb folders share one thumb
		// base, with the work folder nested under each category name.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_THUMB + "project_thumb" + File.separator + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	public static String getProjectItemThumbFolder(IWork work) {
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_THUMB + "project_item_thumb" + File.separator + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	public static String getSmartTemplateVideoCachePath(String guid) {
		// As with the preview-video cache, the MD5 of guid gives a stable mp4 name for each guid.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_SMART_CACHE) + MD5Util.getMD5String(guid) + ".mp4";
	}

	public static String getSmartAlbumThumbFolder(IWork work) {
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_THUMB + "smart_album_thumb" + File.separator + FileUtils.removeFileExtension(work.getName()) + File.separator);
	}

	/**
	 * 获取工程实色背景缓存地址
	 */
	public static String getProjectSolidPicturePath() {
		// Returns the created folder itself, with no file name appended.
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_APP_EDITOR_PROJECT_SOLID);
	}

	public static String getAiRootPath() {
		// Only builds the string; AI subfolders are created by the child getters that call
		// createDirectoryIfNeeded, such as getAiDirAutoPath and getAiIdentifyRootPath.
		return getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_AI;
	}

	/**
	 * 星空延时导出缓存存放路径
	 */
	public static String getStarLapseExportCacheFolder() {
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_STARLAPSE);
	}

	public static String getAiExportFramePath(IWork work) {
		// Neither level is created here; the result is AI root + "frame/" + work name + separator.
		return getAiExportFrameRootPath() + FileUtils.removeFileExtension(work.getName()) + File.separator;
	}

	public static String getAiSegmentExportRootPath() {
		// Not created here; getAiSegmentExportPath creates it when it builds a per-work path.
		return getAiRootPath() + "export/";
	}

	public static String getExplodeSegmentExportRootPath() {
		return getAiRootPath() + "explode/";
	}

	public static String getAiDirAutoPath() {
		return FileUtils.createDirectoryIfNeeded(getAiRootPath() + "dirAutoDetect/");
	}

	/**
	 * 获取自动检测缓存文件夹
	 */
	public static String getAiAutoDetectCachePath() {
		return FileUtils.createDirectoryIfNeeded(getRootPath() + EditorAppConstants.Constants.DIR_MAIN_CACHE_EDITOR_AUTO_DETECT);
	}

	public static String getAiExportFrameRootPath() {
		return getAiRootPath() + "frame/";
	}

	public static String getAiDirAutoDetectResultPath(IWork work) {
		// The per-work result is <name>.json inside dirAutoDetect/, and getAiDirAutoPath creates
		// that folder first.
		return getAiDirAutoPath() + FileUtils.removeFileExtension(work.getName()) + ".json";
	}

	public static String getAiSegmentExportPath(IWork work) {
		// Creates only the export root; the per-work folder appended after it is not created.
		return FileUtils.createDirectoryIfNeeded(getAiSegmentExportRootPath()) + FileUtils.removeFileExtension(work.getName()) + File.separator;
	}

	public static String getExplodeSegmentExportPath(IWork work) {
		// Same pattern under explode/: the root is created, and the per-work folder after it is
		// not.
		return FileUtils.createDirectoryIfNeeded(getExplodeSegmentExportRootPath()) + FileUtils.removeFileExtension(work.getName()) + File.separator;
	}

	public static String getFakeProjectNodeDataPath() {
		return FileUtils.createDirectoryIfNeeded(getProjectFolder()) + "default_project.jpg";
	}

	public static String getAiIdentifyRootPath() {
		return FileUtils.createDirectoryIfNeeded(getAiRootPath() + "identify/");
	}

	public static String getAiIdentifyResultPath(IWork work, String mode) {
		// Example: mode "face" gives the identify folder plus "<name>_face.json", so each work
		// keeps one result per mode.
		return getAiIdentifyRootPath() + FileUtils.removeFileExtension(work.getName()) + "_" + mode + ".json";
	}
}
