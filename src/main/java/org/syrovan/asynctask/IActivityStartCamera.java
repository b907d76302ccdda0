package org.syrovan.asynctask;

import org.syrovan.config.Camera;
import org.syrovan.utils.PositionLineColumn;

public interface IActivityStartCamera {
	/**
	 * Start the camera.
	 *
	 * @param camera the camera
	 * @param positionLineColumn the position
	 * @return true if started
	 */
    boolean startCamera(Camera camera, PositionLineColumn positionLineColumn);
}
