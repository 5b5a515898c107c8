/*
 * Holds an audio plugin, type code 2, with the sound's path and its play icon's path; AudioParser
 * sets both, and each is null when its key is absent or empty.
 */
package com.galvovex.cebx.internal.domain.plugin.audio;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * A sound on the page, started from its play icon.
 */
public class Audio extends AbsPlugin {
	private String audioPath;
	private String playIcon;

	public Audio() {
		super(2);
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getPlayIcon() {
		return playIcon;
	}

	public void setPlayIcon(String playIcon) {
		this.playIcon = playIcon;
	}
}
