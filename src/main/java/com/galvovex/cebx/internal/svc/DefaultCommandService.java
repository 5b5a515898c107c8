package com.galvovex.cebx.internal.svc;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.internal.cmd.CommandService;
import com.galvovex.cebx.internal.env.EnvironmentImpl;

/**
 * Runs each command in the process's current environment, one at a time: the book state and the
 * shared plugin parsers are used from the UI thread and from the page pool threads.
 */
public class DefaultCommandService implements CommandService {

	@Override
	public synchronized <T> T execute(Command<T> command) {
		try {
			return command.execute(EnvironmentImpl.getCurrent());
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
