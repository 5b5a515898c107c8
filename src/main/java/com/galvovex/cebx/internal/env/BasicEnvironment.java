package com.galvovex.cebx.internal.env;

/**
 * The engine's environment: the engine's own context, then the current book's.
 */
public class BasicEnvironment extends EnvironmentImpl {

	public void setContext(CebxContextImpl context) {
		synchronized (contexts) {
			contexts.add(context);
		}
	}
}
