/*
 * Holds one CameraControlURL for each camera movement: the home position, the four directions,
 * zoom in and out, and focus far and near. The constructor leaves every slot null, so a caller
 * must check a slot before using it. Each setter first flags the configuration as changed through
 * Config, with a label naming the slot, and then stores the value, null included.
 */
package org.syrovan.config;

public class CameraControlMove {
	private static final String TAG = CameraControlMove.class.getSimpleName();
	
	private CameraControlURL  cameraHome;	// Posizione di base
	private CameraControlURL  cameraUp;
	private CameraControlURL  cameraDown;
	private CameraControlURL  cameraLeft;
	private CameraControlURL  cameraRight;
	private CameraControlURL  cameraZoomIn;
	private CameraControlURL  cameraZoomOut;
	private CameraControlURL  cameraFocusFar;
	private CameraControlURL  cameraFocusNear;

	
	/**
	 * All nine URL slots stay null until their setters are called.
	 */
	public CameraControlMove() {
	}

	public CameraControlURL getCameraHome() {
		return cameraHome;
	}

	public void setCameraHome(CameraControlURL cameraHome) {
		// The change flag is raised before storing and is raised even when the same value is
		// stored again.
		Config.setConfigurationHasChanged("CameraControlMove CameraHome",true);

		this.cameraHome = cameraHome;
	}

	public CameraControlURL getCameraUp() {
		return cameraUp;
	}

	public void setCameraUp(CameraControlURL cameraUp) {
		Config.setConfigurationHasChanged("CameraControlMove CameraUp",true);

		this.cameraUp = cameraUp;
	}

	public CameraControlURL getCameraDown() {
		return cameraDown;
	}

	public void setCameraDown(CameraControlURL cameraDown) {
		Config.setConfigurationHasChanged("CameraControlMove CameraDown",true);

		this.cameraDown = cameraDown;
	}

	public CameraControlURL getCameraLeft() {
		return cameraLeft;
	}

	public void setCameraLeft(CameraControlURL cameraLeft) {
		Config.setConfigurationHasChanged("CameraControlMove CameraLeft",true);

		this.cameraLeft = cameraLeft;
	}

	public CameraControlURL getCameraRight() {
		return cameraRight;
	}

	public void setCameraRight(CameraControlURL cameraRight) {
		Config.setConfigurationHasChanged("CameraControlMove CameraRight",true);

		this.cameraRight = cameraRight;
	}

	public CameraControlURL getCameraZoomIn() {
		return cameraZoomIn;
	}

	public void setCameraZoomIn(CameraControlURL cameraZoomIn) {
		Config.setConfigurationHasChanged("CameraControlMove CameraZoomIn",true);

		this.cameraZoomIn = cameraZoomIn;
	}

	public CameraControlURL getCameraZoomOut() {
		return cameraZoomOut;
	}

	public void setCameraZoomOut(CameraControlURL cameraZoomOut) {
		Config.setConfigurationHasChanged("CameraControlMove CameraZoomOut",true);

		this.cameraZoomOut = cameraZoomOut;
	}

	public CameraControlURL getCameraFocusFar() {
		return cameraFocusFar;
	}

	/**
	 * Whatever its parameter name, the value goes into the far-focus slot, and the change label
	 * says CameraFocusFar.
	 */
	public void setCameraFocusFar(CameraControlURL cameraFocusIn) {
		Config.setConfigurationHasChanged("CameraControlMove CameraFocusFar",true);

		this.cameraFocusFar = cameraFocusIn;
	}

	public CameraControlURL getCameraFocusNear() {
		return cameraFocusNear;
	}

	/**
	 * The value goes into the near-focus slot and is reported under the CameraFocusNear label.
	 */
	public void setCameraFocusNear(CameraControlURL cameraFocusOut) {
		Config.setConfigurationHasChanged("CameraControlMove CameraFocusNear",true);

		this.cameraFocusNear = cameraFocusOut;
	}
}
