package com.galvovex.cebx.internal.env;

import com.galvovex.cebx.api.cmd.Environment;

import java.util.ArrayList;

/**
 * An environment searches its contexts in the order they were set. One environment is current for
 * the whole process, whatever thread runs a command (pages are opened on pool threads).
 */
public class EnvironmentImpl implements Environment {

	private static volatile EnvironmentImpl current;

	protected final ArrayList<CebxContextImpl> contexts = new ArrayList<CebxContextImpl>();

	/**
	 * Makes this environment the process's current one.
	 */
	public static void pushEnvironment(EnvironmentImpl environment) {
		current = environment;
	}

	public static EnvironmentImpl getCurrent() {
		return current;
	}

	@Override
	public <T> T get(Class<T> type) {
		synchronized (contexts) {
			for (CebxContextImpl context : contexts) {
				T value = context.get(type);
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}
}
