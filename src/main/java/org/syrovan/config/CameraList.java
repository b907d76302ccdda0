/*
 * Holds the application's single ordered list of Camera configurations and the static helpers that
 * read and change it. getInstance lazily creates the instance under a lock, and every helper then
 * works on the live backing list without further locking. Camera names act as keys: lookups return
 * the first match, adding refuses a name already present, and updating removes the old entry
 * before appending the new one. Other helpers report a camera's RTSP or HTTPS use by index and
 * test whether any camera references a model, control or dimension. Others rewrite internet hosts
 * or seed and remove a fixed set of demo cameras.
 */
package org.syrovan.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;

public class CameraList implements Serializable {
    private static final String TAG = CameraList.class.getSimpleName();

    /**
     * Lazily created shared instance, returned by getInstance.
     */
    private static CameraList instance = null;
    /**
     * Used only in getInstance to guard creation of the instance; reads and writes of the list
     * itself are not made under it.
     */
    private static LockUtils lock = new LockUtils("CameraList");

    public static final boolean CREATE_CAMERA = false;
    /**
     * Passed to setRtspOverTCPOnInternet for the streaming demo camera added last in
     * addDemoCameras.
     */
    public static final boolean RTSP_OVER_TCP = false;

    /**
     * Can become null again through setCameraList(null), which is why getCameraList re-checks
     * before returning it.
     */
    private ArrayList<Camera> cameraList = null;

    public CameraList() {
        Logger.debug(TAG, "CameraList Constructor");
        // The field starts as null, so this check always passes and a new instance begins with an
        // empty list.
        if (this.cameraList == null) {
            this.cameraList = new ArrayList<Camera>();
        }
        Logger.debug(TAG, "CameraList: " + this.cameraList.size());
    }

    /**
     * Installs the given list object as the backing list, so later static helpers read and mutate
     * that same object.
     */
    public void setCameraList(ArrayList<Camera> cameraList) {
        this.cameraList = cameraList;
    }

    /**
     * Recreates an empty list if a caller installed null, so helpers built on it never see a null
     * list.
     */
    private ArrayList<Camera> getCameraList() {
        if (this.cameraList == null) {
            this.cameraList = new ArrayList<Camera>();
        }
        return this.cameraList;
    }

    /**
     * Both the null test and the return happen inside the lock, so two threads cannot each create
     * an instance.
     */
    public static CameraList getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new CameraList();
            }
            return instance;
        }
    }

    /**
     * An entry is added only when no camera of that name exists yet, so calling this repeatedly
     * does not create duplicates. setIntranetHost is called after add on the same object, so the
     * entry already in the list gets the host.
     */
    public static void addDemoCameras() {
        Logger.debug(TAG, "addDemoCameras");
        ArrayList<Camera> cameraList = getInstanceCameraList();
        Camera camera = getCameraByName("TRACKFIELD");
        if (camera == null) {
            camera = new Camera("TRACKFIELD", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "trackfield.webcam.oregonstate.edu", 80, "", "", false);
            cameraList.add(camera);
            camera.setIntranetHost("128.193.182.123");
        }

        camera = getCameraByName("MU");
        if (camera == null) {
            camera = new Camera("MU", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "mu.webcam.oregonstate.edu", 80, "", "", false);
            cameraList.add(camera);
            camera.setIntranetHost("128.193.182.146");
        }
        camera = getCameraByName("ASMA");
        if (camera == null) {
            camera = new Camera("ASMA", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "asma-cam.ne.oregonstate.edu", 80, "", "", false);
            cameraList.add(camera);
            camera.setIntranetHost("128.193.46.11");
        }
        camera = getCameraByName("BASEBALL");
        if (camera == null) {
            camera = new Camera("BASEBALL", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "baseball.webcam.oregonstate.edu", 80, "", "", false);
            cameraList.add(camera);
            camera.setIntranetHost("128.193.182.125");
        }
        camera = getCameraByName("JOHNSON");
        if (camera == null) {
            camera = new Camera("JOHNSON", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "johnson-cam1.eecs.oregonstate.edu", 80, "", "", false);
            cameraList.add(camera);
            camera.setIntranetHost("128.193.38.138");
        }
        camera = getCameraByName("CLASSROOM");
        if (camera == null) {
            camera = new Camera("CLASSROOM", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "classroom.webcam.oregonstate.edu", 80, "", "", false);
            cameraList.add(camera);
            camera.setIntranetHost("128.193.182.142");
        }
        camera = getCameraByName("MONROE");
        if (camera == null) {
            camera = new Camera("MONROE", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "monroe.webcam.oregonstate.edu", 80, "", "", false);
            cameraList.add(camera);
            camera.setIntranetHost("128.193.182.145");
        }
        camera = getCameraByName("SOUTH");
        if (camera == null) {
            camera = new Camera("SOUTH", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "south.webcam.oregonstate.edu", 80, "", "", false);
            cameraList.add(camera);
            camera.setIntranetHost("128.193.182.149");
        }
        camera = getCameraByName("NSR");
        if (camera == null) {
            camera = new Camera("NSR", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "nsr.webcam.oregonstate.edu", 80, "", "", false);
        }
        camera = getCameraByName("LIBRARY");
        if (camera == null) {
            camera = new Camera("LIBRARY", CameraModelList.OREGON640, CameraControlList.NO_CONTROL,
                    "library.webcam.oregonstate.edu", 80, "", "", false);
            cameraList.add(camera);
            camera.setIntranetHost("128.193.182.144");
        }
        camera = getCameraByName("WASHINGTON");
        if (camera == null) {
            camera = new Camera("WASHINGTON", CameraModelList.OREGON800, CameraControlList.NO_CONTROL,
                    "washington.webcam.oregonstate.edu", 80,
                    "",
                    "", false);
            camera.setIntranetHost("128.193.182.122");
            cameraList.add(camera);
        }
        // Unlike the entries above, this one turns off live view, turns on video conversion and
        // takes its RTSP-over-TCP setting from RTSP_OVER_TCP.
        camera = getCameraByName("BIGBUCKSBUNNY");
        if (camera == null) {
            camera = new Camera("BIGBUCKSBUNNY", CameraModelList.BIGBUCK, CameraControlList.NO_CONTROL,
                    "184.72.239.149", 554,
                    "",
                    "", false);
            camera.setUseLiveView(false);
            camera.setRtspOverTCPOnInternet(RTSP_OVER_TCP);
            camera.setUseVideoConversion(true);
            cameraList.add(camera);
        }
    }

    /**
     * Removes at most one camera per demo name, the first match, so a second camera with the same
     * name stays in the list. It calls getName().equals on every entry it checks, so it relies on
     * entries and their names being non-null.
     */
    public static void removeDemoCameras() {
        Logger.debug(TAG, "removeDemoCameras");
        ArrayList<Camera> cameraList = getInstanceCameraList();
        final String [] CAM_DEMO_NAMES =
            {"TRACKFIELD", "MU", "ASMA", "BASEBALL", "JOHNSON", "CLASSROOM",
                    "MONROE", "SOUTH", "NSR", "LIBRARY", "WASHINGTON", "BIGBUCKSBUNNY"
        };
        for (String demoName : CAM_DEMO_NAMES) {
            for (int i = 0; i < cameraList.size(); i++) {
                if (cameraList.get(i).getName().equals(demoName)) {
                    cameraList.remove(i);
                    // Breaking right after remove avoids continuing with indices that the removal
                    // has shifted down by one.
                    break;
                }
            }
        }
    }

    /**
     * Exact, case-sensitive match that returns the first camera with that name. A null name
     * returns null without scanning.
     */
    public static Camera getCameraByName(String name) {
        if (name != null) {
            ArrayList<Camera> cameraList = getInstanceCameraList();
            for (Camera camera : cameraList) {
                if (name.equals(camera.getName())) {
                    return camera;
                }
            }
        }
        return null;
    }

    /**
     * Returns null for an index outside 0 to size-1 instead of throwing.
     */
    public static Camera getCameraByNum(int position) {
        ArrayList<Camera> cameraList = getInstanceCameraList();
        if ((position >= 0) && (position < cameraList.size())) {
            return cameraList.get(position);
        }
        return null;
    }

    /**
     * isRTSPPhoto and the three methods after it share this pattern: they return false for a bad
     * index or a null entry and otherwise pass isOnInternet on to the matching Camera check.
     */
    public static boolean isRTSPPhoto(int position, boolean isOnInternet) {
        ArrayList<Camera> cameraList = getInstanceCameraList();
        if ((position >= 0) && (position < cameraList.size())) {
            Camera camera = cameraList.get(position);
            if (camera != null) {
                return camera.isPhotoRtsp(isOnInternet);
            }
        }
        return false;
    }

    public static boolean isRTSPVideo(int position, boolean isOnInternet) {
        ArrayList<Camera> cameraList = getInstanceCameraList();
        if ((position >= 0) && (position < cameraList.size())) {
            Camera camera = cameraList.get(position);
            if (camera != null) {
                return camera.isVideoRtsp(isOnInternet);
            }
        }
        return false;
    }

    public static boolean isHTTPSPhoto(int position, boolean isOnInternet) {
        ArrayList<Camera> cameraList = getInstanceCameraList();
        if ((position >= 0) && (position < cameraList.size())) {
            Camera camera = cameraList.get(position);
            if (camera != null) {
                return camera.isPhotoHttps(isOnInternet);
            }
        }
        return false;
    }

    public static boolean isHTTPSVideo(int position, boolean isOnInternet) {
        ArrayList<Camera> cameraList = getInstanceCameraList();
        if ((position >= 0) && (position < cameraList.size())) {
            Camera camera = cameraList.get(position);
            if (camera != null) {
                return camera.isVideoHttps(isOnInternet);
            }
        }
        return false;
    }

    /**
     * Returns -1 for a null name or when no camera matches; otherwise it returns the first
     * matching index.
     */
    public static int getCameraIndex(String name) {
        int position = -1;

        if (name != null) {
            ArrayList<Camera> cameraList = getInstanceCameraList();
            for (int i = 0; i < cameraList.size(); i++) {
                if (name.equals(cameraList.get(i).getName())) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * Matches by model name rather than object identity; isModelUsed(String) below applies the
     * same test but returns a primitive.
     */
    public static Boolean isModelNameUsed(String modelName) {
        if (modelName != null) {
            ArrayList<Camera> cameraList = getInstanceCameraList();
            for (Camera camera : cameraList) {
                if (camera != null) {
                    CameraModel cameraModel = camera.getCameraModel();
                    if (cameraModel != null) {
                        if (modelName.equals(cameraModel.getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Two distinct CameraModel objects with equal names count as a match, and a model with a null
     * name returns false.
     */
    public static Boolean isModelUsed(CameraModel cameraModel) {
        if ((cameraModel != null) && (cameraModel.getName() != null)) {
            ArrayList<Camera> cameraList = getInstanceCameraList();
            for (Camera camera : cameraList) {
                if (camera != null) {
                    CameraModel cm = camera.getCameraModel();
                    if (cm != null) {
                        if (cameraModel.getName().equals(cm.getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Like isModelUsed, this compares controls by name, and a control with a null name returns
     * false.
     */
    public static Boolean isControlUsed(CameraControl cameraControl) {
        if ((cameraControl != null) && (cameraControl.getName() != null)) {
            ArrayList<Camera> cameraList = getInstanceCameraList();
            for (Camera camera : cameraList) {
                if (camera != null) {
                    CameraControl ctrl = camera.getCameraControl();
                    if (ctrl != null) {
                        if (cameraControl.getName().equals(ctrl.getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static int getCameraCount() {
        return getInstance().getCameraList().size();
    }

    /*------------------------- CRUD ---------------------------*/
    public static ArrayList<Camera> getInstanceCameraList() {
        return getInstance().getCameraList();
    }

    public static int getCount() {
        return getInstance().getCameraList().size();
    }

    public static boolean isModelUsed(String modelName) {
        if (modelName != null) {
            ArrayList<Camera> cameraList = getInstanceCameraList();
            for (Camera camera : cameraList) {
                if (camera != null) {
                    CameraModel cameraModel = camera.getCameraModel();
                    if (cameraModel != null) {
                        if (modelName.equals(cameraModel.getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public static Camera getInstanceCameraByName(String name) {
        return getCameraByName(name);
    }

    public static Camera getInstanceCameraByNum(int position) {
        return getCameraByNum(position);
    }

    public static int getInstanceCameraIndex(String name) {
        return getCameraIndex(name);
    }

    /**
     * Requires a non-null camera and name. A duplicate name logs an error and returns false,
     * leaving the existing camera in place.
     */
    public static boolean getInstanceAddCamera(Camera camera) {
        if ((camera != null) && (camera.getName() != null)) {
            Camera oldCamera = getInstanceCameraByName(camera.getName());
            if (oldCamera == null) {
                getInstanceCameraList().add(camera);
                Logger.info(TAG, "Camera created : " + camera.getName());
                return true;
            } else {
                Logger.error(TAG, "Camera already exists");
            }
        }
        return false;
    }

    /**
     * Example: updating A in [A, B, C] removes A and appends the new object, giving [B, C, A], so
     * any position a caller saved earlier may now point elsewhere. With a non-null camera and name
     * it returns true in both branches.
     */
    public static boolean getInstanceUpdateCamera(Camera camera) {
        if ((camera != null) && (camera.getName() != null)) {
            Camera oldCam = getInstanceCameraByName(camera.getName());
            if (oldCam == null) {
                getInstanceCameraList().add(camera);
                Logger.info(TAG, "Camera created : " + camera.getName());
                return true;
            } else {
                getInstanceRemoveCamera(camera.getName());
                getInstanceAddCamera(camera);
                Logger.info(TAG, "Camera Updated : " + camera.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first camera with that name; a null or unknown name returns false.
     */
    public static boolean getInstanceRemoveCamera(String name) {
        if (name != null) {
            int position = getInstanceCameraIndex(name);
            if ((position >= 0) && (position < getInstanceCameraList().size())) {
                getInstanceCameraList().remove(position);
                Logger.info(TAG, "Camera Deleted : " + name);
                return true;
            } else {
                Logger.warn(TAG, "Camera does not exists : " + name);
            }
        }
        return false;
    }

    /**
     * A camera matches when ip equals its internet or intranet host. With rtspMode null, any match
     * is enough. With true, the camera must use RTSP for video or photo; with false, for neither,
     * where both checks pass false for isOnInternet. Example: a matching camera with RTSP video
     * only gives true for null and true, and false for false. The loop stops at the first success.
     */
    public static boolean getInstanceContainsIP(String ip, Boolean rtspMode) {
        boolean success = false;
        if (ip == null) {
            Logger.warn(TAG, "ip is null");
            return success;
        }
        List<Camera> cameraList = getInstanceCameraList();
        if (cameraList == null) {
            Logger.warn(TAG, "cameraList is null");
            return success;
        }
        for (Camera camera : cameraList) {
            if (camera != null) {
                String intranetHost = camera.getIntranetHost();
                if ((ip.equals(camera.getInternetHost())) || (ip.equals(intranetHost))) {
                    if (rtspMode == null) {
                        success = true;
                    } else {
                        boolean videoRtsp = camera.isVideoRtsp(false);
                        boolean photoRtsp = camera.isPhotoRtsp(false);
                        if (rtspMode) {
                            if (videoRtsp || photoRtsp) {
                                success = true;
                            }
                        } else {
                            if (!videoRtsp && !photoRtsp) {
                                success = true;
                            }
                        }
                    }
                }
            } else {
                Logger.warn(TAG, "camera is null");
            }
            if (success) {
                break;
            }
        }
        return success;
    }

    /**
     * Iterates over a copy because getInstanceRemoveCamera changes the live list during the loop.
     * Cameras owned by the system are kept. Removal goes by name, so it deletes the first camera
     * with that name.
     */
    public static void clear() {
        ArrayList<Camera> cameraList = getInstance().getCameraList();
        if (cameraList != null) {
            List<Camera> copy = new ArrayList<Camera>();
            copy.addAll(cameraList);
            for (Camera camera : copy) {
                if ((camera != null) && (!camera.getOwnedBySystem())) {
                    getInstanceRemoveCamera(camera.getName());
                }
            }
        }
    }

    /**
     * Points the internet host of every non-null camera at the same given host.
     */
    public static int changeInternetAddress(String host) {
        int count = 0;
        List<Camera> cameraList = getInstanceCameraList();
        if (cameraList == null) {
            Logger.warn(TAG, "cameraList is null");
            return count;
        }
        for (Camera camera : cameraList) {
            if (camera != null) {
                camera.setInternetHost(host);
            }
        }
        return count;
    }

    /**
     * Copies each camera's intranet host into its internet host. After this, getInstanceContainsIP
     * matches the same address through either field.
     */
    public static int resetInternetAddress() {
        int count = 0;
        List<Camera> cameraList = getInstanceCameraList();
        if (cameraList == null) {
            Logger.warn(TAG, "cameraList is null");
            return count;
        }
        for (Camera camera : cameraList) {
            if (camera != null) {
                camera.setInternetHost(camera.getIntranetHost());
            }
        }
        return count;
    }

    /**
     * Matches when either the photo or the video dimension name equals the given dimension's name.
     * It reads cameraDimension.getName() without a null check, so it relies on a non-null argument
     * once the list contains any camera.
     */
    public static boolean isDimensionUsed(CameraDimension cameraDimension) {
        ArrayList<Camera> cameraList = getInstanceCameraList();
        for (Camera camera : cameraList) {
            if ((camera.getPhotoDimension() != null) && (camera.getPhotoDimension().getName() != null)) {
                if (camera.getPhotoDimension().getName().equals(cameraDimension.getName())) {
                    return true;
                }
            }
            if ((camera.getVideoDimension() != null) && (camera.getVideoDimension().getName() != null)) {
                if (camera.getVideoDimension().getName().equals(cameraDimension.getName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
