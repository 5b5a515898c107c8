/*
 * Holds a video plugin, type code 1: its path, the local-or-web choice that decides how that path
 * is resolved, the image shown before playing, playback flags and a start delay. Field defaults
 * here are all false or 0, but VideoParser sets its own defaults for every field it reads.
 */
package com.galvovex.cebx.internal.domain.plugin.video;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * A video on the page: played in its box, or full screen.
 */
public class Video extends AbsPlugin {
	/** false: the path is a web address */
	private boolean localFile;
	/**
	 * A path joined to the book folder when localFile is true, otherwise the raw text as read.
	 */
	private String videoPath;
	/** image shown before playing */
	private String FPOContentImage;
	/**
	 * Java default is false, but VideoParser defaults it to true when Show_Panel is absent.
	 */
	private boolean showPanel;
	/**
	 * False until set; VideoParser also defaults it to false.
	 */
	private boolean autoPlay;
	private boolean playLoop;
	/**
	 * False until set; VideoParser defaults it to false.
	 */
	private boolean fullScreen;
	/** seconds before an automatic start */
	private int delayTime;

	public Video() {
		super(1);
	}

	/**
	 * VideoParser defaults this to true when Is_Local_File is absent.
	 */
	public boolean isLocalFile() {
		return localFile;
	}

	public void setLocalFile(boolean localFile) {
		this.localFile = localFile;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getFPOContentImage() {
		return FPOContentImage;
	}

	public void setFPOContentImage(String FPOContentImage) {
		this.FPOContentImage = FPOContentImage;
	}

	public boolean isShowPanel() {
		return showPanel;
	}

	public void setShowPanel(boolean showPanel) {
		this.showPanel = showPanel;
	}

	public boolean isAutoPlay() {
		return autoPlay;
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	public boolean isPlayLoop() {
		return playLoop;
	}

	public void setPlayLoop(boolean playLoop) {
		this.playLoop = playLoop;
	}

	public boolean isFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public int getDelayTime() {
		return delayTime;
	}

	public void setDelayTime(int delayTime) {
		this.delayTime = delayTime;
	}
}
