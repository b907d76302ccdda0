/*
 * A configuration record for one named camera control, grouping a set of movement URLs with reboot
 * and reset URLs. Each setter except setTemporary first flags the global configuration as changed
 * through Config, with a label naming the field, and then stores the value. The constructor
 * assigns fields directly, so creating an object raises no flag.
 */
package org.syrovan.config;

public class CameraControl {
	private static final String TAG = CameraControl.class.getSimpleName();
	
	private String name;
	private String description;
	private CameraControlMove cameraMove;
	private CameraControlURL  cameraReboot;
	private CameraControlURL  cameraReset;
	/**
	 * Both flags start false in the constructor; as Boolean objects they can be set to null, and
	 * the getters then return null.
	 */
	private Boolean ownedBySystem;		// created by the system
	private Boolean temporary;
	
	
	public CameraControl(String name,String description) {
		this.name=name;
		this.description=description;
		ownedBySystem=false;
		temporary=false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		// The flag is raised before the assignment and is raised even if the new value equals the
		// old one.
		Config.setConfigurationHasChanged("CameraControl Name",true);

		this.name = name;
	}

	public CameraControlURL getCameraReboot() {
		return cameraReboot;
	}

	public void setCameraReboot(CameraControlURL cameraReboot) {
		Config.setConfigurationHasChanged("CameraControl CameraReboot",true);

		this.cameraReboot = cameraReboot;
	}

	public CameraControlURL getCameraReset() {
		return cameraReset;
	}

	public void setCameraReset(CameraControlURL cameraReset) {
		Config.setConfigurationHasChanged("CameraControl CameraReset",true);

		this.cameraReset = cameraReset;
	}

	public CameraControlMove getCameraMove() {
		return cameraMove;
	}

	public void setCameraMove(CameraControlMove cameraMove) {
		Config.setConfigurationHasChanged("CameraControl CameraMove",true);

		this.cameraMove = cameraMove;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		Config.setConfigurationHasChanged("CameraControl Description",true);

		this.description = description;
	}
	
	public Boolean getOwnedBySystem() {
		return ownedBySystem;
	}

	public void setOwnedBySystem(Boolean ownedBySystem) {
		Config.setConfigurationHasChanged("CameraControl OwnedBySystem",true);

		this.ownedBySystem = ownedBySystem;
	}

	public Boolean getTemporary() {
		return temporary;
	}

	/**
	 * Unlike the other setters, this one does not mark the configuration as changed.
	 */
	public void setTemporary(Boolean temporary) {
		this.temporary = temporary;
	}
}
