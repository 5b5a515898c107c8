package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;

/**
 * Runs commands; a command's checked exception comes out unchecked.
 */
public interface CommandService {

	<T> T execute(Command<T> command);
}
