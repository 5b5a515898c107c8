package com.galvovex.dps.utils.deque;

/**
 * The reader's queue of pages waiting to be drawn: the platform's resizable array deque.
 */
public class ArrayDeque<E> extends java.util.ArrayDeque<E> {
	private static final long serialVersionUID = 1L;

	public ArrayDeque(int numElements) {
		super(numElements);
	}
}
