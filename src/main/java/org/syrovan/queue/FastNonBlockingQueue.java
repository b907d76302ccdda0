package org.syrovan.queue;

import java.lang.reflect.Array;
import java.util.concurrent.TimeUnit;

/**
 * Lock-free ring buffer for one producer and one consumer thread; timeouts are waited out with short sleeps.
 */
public class FastNonBlockingQueue<E> implements IQueue<E> {
	private static final long SLEEP_MILLIS = 1;

	private final E[] buffer;
	// head: next slot to read (consumer only writes it), tail: next slot to write (producer only writes it)
	private volatile long head = 0;
	private volatile long tail = 0;

	@SuppressWarnings("unchecked")
	public FastNonBlockingQueue(Class<E> clazz, int capacity) {
		this.buffer = (E[]) Array.newInstance(clazz, capacity);
	}

	@Override
	public boolean offer(E e, long timeout, TimeUnit unit) throws InterruptedException {
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		while (tail - head >= buffer.length) {
			if (System.nanoTime() - deadline >= 0) {
				return false;
			}
			Thread.sleep(SLEEP_MILLIS);
		}
		buffer[(int) (tail % buffer.length)] = e;
		tail = tail + 1;
		return true;
	}

	@Override
	public E poll(long timeout, TimeUnit unit) throws InterruptedException {
		long deadline = System.nanoTime() + unit.toNanos(timeout);
		while (head == tail) {
			if (System.nanoTime() - deadline >= 0) {
				return null;
			}
			Thread.sleep(SLEEP_MILLIS);
		}
		int index = (int) (head % buffer.length);
		E e = buffer[index];
		buffer[index] = null;
		head = head + 1;
		return e;
	}
}
