package com.galvovex.cebx.internal.svc;

import com.galvovex.cebx.internal.cmd.CommandService;

/**
 * A service that runs its work as commands.
 */
public abstract class AbstractServiceImpl {

	protected CommandService commandService;

	public void setCommandService(CommandService commandService) {
		this.commandService = commandService;
	}
}
