package org.syrovan.queue;

import java.util.concurrent.LinkedBlockingQueue;

public class StandardLinkedBlockingQueue<E> extends LinkedBlockingQueue<E> implements IQueue<E> {

	public StandardLinkedBlockingQueue(int capacity) {
		super(capacity);
	}
}
