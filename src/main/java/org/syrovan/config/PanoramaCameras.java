package org.syrovan.config;

import java.util.ArrayList;
import java.util.List;

/*
 * The cameras of the CameraList shown on the panorama, with their position in the CameraList
 */
public class PanoramaCameras {
	private static final String TAG = PanoramaCameras.class.getSimpleName();

	private List<Camera> cameras = new ArrayList<Camera>();
	private List<Integer> indexes = new ArrayList<Integer>();

	public PanoramaCameras() {
		List<Camera> cameraList = CameraList.getInstanceCameraList();
		for (int i = 0; i < cameraList.size(); i++) {
			Camera camera = cameraList.get(i);
			if (camera != null && Boolean.TRUE.equals(camera.getOnPanorama())) {
				cameras.add(camera);
				indexes.add(i);
			}
		}
	}

	public int size() {
		return cameras.size();
	}

	public Camera getCamera(int panoramaIndex) {
		if (panoramaIndex >= 0 && panoramaIndex < cameras.size()) {
			return cameras.get(panoramaIndex);
		}
		return null;
	}

	public int getIndex(int panoramaIndex) {
		return indexes.get(panoramaIndex);
	}
}
