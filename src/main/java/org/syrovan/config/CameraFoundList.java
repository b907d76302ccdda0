/*
 * Keeps one shared, ordered list of cameras found on the network and merges replies from three
 * discovery sources into per-camera records. Each add call looks for an existing record by an id
 * taken from the reply, or for ONVIF from the address, and refreshes that record's credentials and
 * raw reply; if none matches, it appends a new record. The static add and lookup wrappers take
 * camerasFoundLock before touching the singleton, while getCount, getName and rectifyNames read
 * the list without taking it. A record whose name equals IPCAM can later take the real name that
 * another record with the same IP carries.
 */
package org.syrovan.config;

import java.util.ArrayList;
import java.util.List;

import org.syrovan.onvif.Discovery;
import org.syrovan.onvif.FoscamResponse;
import org.syrovan.onvif.HedenResponse;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.StringsUtils;

public class CameraFoundList {

	private static final String TAG = "CameraFoundList";

	private static CameraFoundList instance = null;
	/**
	 * Placeholder name that the first pass of getName skips and that rectifyNames tries to
	 * replace.
	 */
	private static final String IPCAM = "IPCAM";

	private List<CameraFound> cameraFoundList = new ArrayList<>();

	/**
	 * Monitor object for the synchronized blocks that guard creating, resetting and adding to the
	 * singleton.
	 */
	private static LockUtils camerasFoundLock = new LockUtils("camerasFoundLock");

	public static enum CameraFoundType {
		HEDEN,
		FOSCAM,
		ONVIF,
		UNKNOWN,
	}

	/**
	 * Private, so new lists are created only inside this class, through getInstance or clear.
	 */
	private CameraFoundList() {
	}

	public static CameraFoundList getInstance() {
		synchronized(camerasFoundLock) {
			if (instance == null) {
				instance = new CameraFoundList();
			}
		}
		return instance;
	}

	public static void setInstance(CameraFoundList instance) {
		CameraFoundList.instance = instance;
	}

	/**
	 * Both branches swap in a fresh empty list, so a reference already obtained from getInstance
	 * still holds the old records.
	 */
	public static void clear() {
		synchronized(camerasFoundLock) {
			if (instance == null) {
				instance = new CameraFoundList();
			} else {
				instance = new CameraFoundList();
			}
		}
	}

	/**
	 * Returns null instead of throwing for an index outside 0 to size-1.
	 */
	public static CameraFound getCameraFound(int i) {
		CameraFound cameraFound = null;
		synchronized(camerasFoundLock) {
			if ((getInstance().cameraFoundList != null) && (i >= 0)
					&& (i < getInstance().cameraFoundList.size())) {
				cameraFound = getInstance().cameraFoundList.get(i);
			}
		}
		return cameraFound;
	}

	public static int getCount() {
		int count = 0;
		if (getInstance().cameraFoundList != null) {
			count = getInstance().cameraFoundList.size();
		}
		return count;
	}

	public static void addHeden(byte[] hedenResult, String username,
			String password) {
		synchronized(camerasFoundLock) {
			getInstance().addHedenCamera(hedenResult, username, password);
		}
	}

	public static void addFoscam(byte[] foscamResult, String username,
			String password) {
		synchronized(camerasFoundLock) {
			getInstance().addFoscamCamera(foscamResult, username, password);
		}
	}

	/**
	 * A null address returns null without taking the lock or changing the list.
	 */
	public static CameraFound addOnVif(String onVifKey, String onVifAddress,
			byte[] onVifResult, String username, String password) {
		CameraFound cameraFound = null;
		if (onVifAddress != null) {
			synchronized(camerasFoundLock) {
				cameraFound = getInstance().addOnVifCamera(onVifKey, onVifAddress,
						onVifResult, username, password);
			}
		}
		return cameraFound;
	}

	/**
	 * First pass looks for a matching camera with a real name (not empty and not "IPCAM");
	 * second pass falls back to the first matching camera's name.
	 */
	public static String getName(String ip) {
		String name = "";
		if (ip == null) {
			return "";
		}
		// Example: records [IP X named IPCAM, IP X named Door] give Door in pass one. Records [IP
		// X named IPCAM, IP X named empty] end pass one holding the empty name, because later
		// matches overwrite earlier ones, so pass two returns IPCAM. No matching IP returns the
		// empty string.
		for (int i = 1; i <= 2; i++) {
			for (int j = 0; j < getInstance().cameraFoundList.size(); j++) {
				CameraFound camera = getInstance().cameraFoundList.get(j);
				if (camera != null) {
					if (ip.equals(camera.getIpAddress())) {
						name = camera.getName();
						if (i == 1) {
							if (StringsUtils.isNotEmpty(name) && !IPCAM.equals(name)) {
								break;
							}
						} else if (i == 2) {
							break;
						}
					}
				}
			}
			if (StringsUtils.isNotEmpty(name) && !IPCAM.equals(name)) {
				break;
			}
		}
		return name;
	}

	/**
	 * Example: records [X named IPCAM, X named Door] become [X named Door, X named Door], because
	 * getName(X) finds Door in its first pass.
	 */
	public static void rectifyNames() {
		for (int i = 0; i < getInstance().cameraFoundList.size(); i++) {
			CameraFound camera = getInstance().cameraFoundList.get(i);
			if (camera != null) {
				if (IPCAM.equals(camera.getName())) {
					String name = getName(camera.getIpAddress());
					if (StringsUtils.isNotEmpty(name) && !IPCAM.equals(name)) {
						camera.setName(name);
						getInstance().cameraFoundList.set(i, camera);
					}
				}
			}
		}
	}

	/**
	 * Linear scan that returns the first index whose record id equals the given id, or -1 for a
	 * null id or no match. The add paths call it while holding camerasFoundLock.
	 */
	public int searchCamera(String id) {
		int position = -1;
		if (id == null) {
			return position;
		}
		for (int i = 0; i < cameraFoundList.size(); i++) {
			CameraFound camera = cameraFoundList.get(i);
			if (camera != null) {
				if (id.equals(camera.getId())) {
					position = i;
					break;
				}
			}
		}
		return position;
	}

	/**
	 * Merge step: an existing record with the id HedenResponse extracts keeps its other fields and
	 * gets the new credentials and reply. Otherwise a new record is appended. Setting position to
	 * -1 sends the final branch to append.
	 */
	private CameraFound addHedenCamera(byte[] hedenResult, String username,
			String password) {
		CameraFound cameraFound = new CameraFound();

		int position = searchCamera(new HedenResponse().getID(hedenResult));
		if ((position >= 0) && (position < cameraFoundList.size())) {
			cameraFound = cameraFoundList.get(position);
		} else {
			position = -1;
		}
		cameraFound.setUsername(username);
		cameraFound.setPassword(password);
		cameraFound.setHedenResult(hedenResult);

		if (position >= 0) {
			cameraFoundList.set(position, cameraFound);
		} else {
			cameraFoundList.add(cameraFound);
		}
		return cameraFound;
	}

	/**
	 * Same merge as addHedenCamera, keyed by the id FoscamResponse extracts from the reply.
	 */
	private CameraFound addFoscamCamera(byte[] foscamResult, String username,
			String password) {
		CameraFound cameraFound = new CameraFound();

		int position = searchCamera(new FoscamResponse().getID(foscamResult));
		if ((position >= 0) && (position < cameraFoundList.size())) {
			cameraFound = cameraFoundList.get(position);
		} else {
			position = -1;
		}
		cameraFound.setUsername(username);
		cameraFound.setPassword(password);
		cameraFound.setFoscamResult(foscamResult);

		if (position >= 0) {
			cameraFoundList.set(position, cameraFound);
		} else {
			cameraFoundList.add(cameraFound);
		}
		return cameraFound;
	}

	private CameraFound addOnVifCamera(String key, String onVifAddress,
			byte[] onVifResult, String username, String password) {
		CameraFound cameraFound = new CameraFound();

		// Records are matched by the value Discovery.getHttpHost derives from the address, so a
		// record added earlier from another source merges here only if its id equals that value.
		int position = searchCamera(Discovery.getHttpHost(onVifAddress));
		if ((position >= 0) && (position < cameraFoundList.size())) {
			cameraFound = cameraFoundList.get(position);
		} else {
			position = -1;
		}
		cameraFound.setUsername(username);
		cameraFound.setPassword(password);
		cameraFound.setOnVifKey(key);
		cameraFound.setOnVifAddress(onVifAddress);
		cameraFound.setOnVifResult(onVifResult);

		if (position >= 0) {
			cameraFoundList.set(position, cameraFound);
		} else {
			cameraFoundList.add(cameraFound);
		}
		return cameraFound;
	}
}
