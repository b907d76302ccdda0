package org.syrovan.config;

import java.io.Serializable;

public class CameraDimension implements Serializable {
	private static final String TAG = CameraDimension.class.getSimpleName();

	private String name;
	private String description;
	private Integer width;		// 0 = the size of the model
	private Integer height;
	private Boolean ownedBySystem;		// created by the system

	public CameraDimension(String name, String description, Integer width, Integer height) {
		this.name=name;
		this.description=description;
		this.width=width;
		this.height=height;
		ownedBySystem=false;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		Config.setConfigurationHasChanged("CameraDimension Name",true);

		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		Config.setConfigurationHasChanged("CameraDimension Description",true);

		this.description = description;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		Config.setConfigurationHasChanged("CameraDimension Width",true);

		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		Config.setConfigurationHasChanged("CameraDimension Height",true);

		this.height = height;
	}

	public Boolean getOwnedBySystem() {
		return ownedBySystem;
	}

	public void setOwnedBySystem(Boolean ownedBySystem) {
		Config.setConfigurationHasChanged("CameraDimension OwnedBySystem",true);

		this.ownedBySystem = ownedBySystem;
	}
}
