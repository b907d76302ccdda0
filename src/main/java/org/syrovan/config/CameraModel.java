package org.syrovan.config;

import java.io.Serializable;

public class CameraModel implements Serializable {
	private static final String TAG = CameraModel.class.getSimpleName();

	private String name;
	private String description;
	private CameraURL cameraPhotoUrls;
	private CameraURL cameraVideoUrls;
	private Boolean enableAudio;
	private Boolean ownedBySystem;		// created by the system
	private Boolean temporary;

	public CameraModel(String name, String description, CameraURL cameraPhotoUrls, CameraURL cameraVideoUrls, boolean ownedBySystem) {
		this.name=name;
		this.description=description;
		this.cameraPhotoUrls=cameraPhotoUrls;
		this.cameraVideoUrls=cameraVideoUrls;
		this.ownedBySystem=ownedBySystem;
		enableAudio=false;
		temporary=false;
	}

	public CameraModel(String name, String description,
			String photoInitUrl, String photoUrl, Integer photoWidth, Integer photoHeight,
			String videoInitUrl, String videoUrl, Integer videoWidth, Integer videoHeight,
			boolean enableAudio, boolean ownedBySystem) {
		this(name, description, new CameraURL(photoInitUrl, photoUrl, photoWidth, photoHeight),
				new CameraURL(videoInitUrl, videoUrl, videoWidth, videoHeight), ownedBySystem);
		this.enableAudio=enableAudio;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		Config.setConfigurationHasChanged("CameraModel Name",true);

		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		Config.setConfigurationHasChanged("CameraModel Description",true);

		this.description = description;
	}

	public CameraURL getCameraPhotoUrls() {
		return cameraPhotoUrls;
	}

	public void setCameraPhotoUrls(CameraURL cameraPhotoUrls) {
		Config.setConfigurationHasChanged("CameraModel CameraPhotoUrls",true);

		this.cameraPhotoUrls = cameraPhotoUrls;
	}

	public CameraURL getCameraVideoUrls() {
		return cameraVideoUrls;
	}

	public void setCameraVideoUrls(CameraURL cameraVideoUrls) {
		Config.setConfigurationHasChanged("CameraModel CameraVideoUrls",true);

		this.cameraVideoUrls = cameraVideoUrls;
	}

	public Boolean getEnableAudio() {
		return enableAudio;
	}

	public Boolean getOwnedBySystem() {
		return ownedBySystem;
	}

	public void setOwnedBySystem(Boolean ownedBySystem) {
		Config.setConfigurationHasChanged("CameraModel OwnedBySystem",true);

		this.ownedBySystem = ownedBySystem;
	}

	public Boolean getTemporary() {
		return temporary;
	}

	public void setTemporary(Boolean temporary) {
		this.temporary = temporary;
	}
}
