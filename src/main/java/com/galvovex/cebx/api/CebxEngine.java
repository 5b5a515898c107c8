package com.galvovex.cebx.api;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.internal.cfg.Config;

/**
 * The book engine: runs commands against the current book and hands out its services.
 */
public interface CebxEngine {

	/**
	 * Runs a command in the engine's environment.
	 */
	<T> T execute(Command<T> command);

	/**
	 * Closes the native document kit.
	 */
	void close();

	ExcutionService getExcutionService();

	JournalService getJournalService();

	Config getConfig();
}
