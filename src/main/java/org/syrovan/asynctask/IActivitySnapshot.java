package org.syrovan.asynctask;

/**
 * Implemented by activities that hold a flag asking for a snapshot to be taken.
 */
public interface IActivitySnapshot {
	/**
	 * Sets take snapshot.
	 *
	 * @param takeSnapshot the take snapshot
	 */
    void setTakeSnapshot(boolean takeSnapshot);

	/**
	 * Is take snapshot.
	 *
	 * @return the boolean
	 */
    boolean isTakeSnapshot();
}
