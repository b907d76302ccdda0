package org.syrovan.queue;

import java.util.concurrent.TimeUnit;

/**
 * Queue between one producer and one consumer thread
 */
public interface IQueue<E> {
	/** @return false when the queue stayed full during timeout */
	boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException;

	/** @return null when the queue stayed empty during timeout */
	E poll(long timeout, TimeUnit unit) throws InterruptedException;
}
