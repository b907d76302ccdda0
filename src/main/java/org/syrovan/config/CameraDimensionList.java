/*
 * A lazily created, process-wide registry of camera dimensions, reached through static wrappers
 * that each call getInstance. Entries are identified by generated names of the form
 * DIM_<width>x<height>, so addDimension returns the existing entry instead of adding a second one
 * with the same name. The create methods first search by width and height and return any match. On
 * first access, if Config.getInstanceInitDefaultDimensions() is true, seven system-owned presets
 * are added in a fixed order.
 */
package org.syrovan.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.syrovan.utils.LockUtils;
import org.syrovan.utils.Logger;

public class CameraDimensionList implements Serializable {
	private static final String TAG = CameraDimensionList.class.getSimpleName();
	 
	// ---------------------------- ZONE SINGLETON -------------------------
	private static LockUtils lock = new LockUtils("CameraDimensionList");
	/**
	 * Created on the first getInstance call, inside the lock.
	 */
	private static CameraDimensionList instance = null;
	//---------------------------------------------------------------------
	 
	private List<CameraDimension> cameraDimensionList = null;

	private CameraDimensionList() {
		Logger.debug(TAG, "CameraControlList Constructor");
		cameraDimensionList		= new ArrayList<CameraDimension>();
		// Order matters for index lookups: with defaults on, index 0 is DIM_0x0 and index 6 is
		// DIM_1920x1080.
		if (Config.getInstanceInitDefaultDimensions()) {
			addDimension(createSystemOwnedDimension(0,0)); // Default Dimension
			addDimension(createSystemOwnedDimension(240,160));
			addDimension(createSystemOwnedDimension(320,240));
			addDimension(createSystemOwnedDimension(640,352));
			addDimension(createSystemOwnedDimension(640,480));
			addDimension(createSystemOwnedDimension(1280,720));
			addDimension(createSystemOwnedDimension(1920,1080));		
		}
	}
	
	//------------------------------ INSTANCE ----------------------------------------------------------------------------------------	
	/**
	  * @return cameraDimensionList
	  */
	 public static List<CameraDimension> getInstanceCameraDimensionList() {
		// Returns the live list, so additions made through it skip the duplicate-name check in
		// addDimension.
		return getInstance().cameraDimensionList;
	 }
	 
	 /**
	  * @param cameraDimension 
	  */
	 public static void getInstanceAddDimension(CameraDimension cameraDimension) {
		 // A dimension whose name is already present is not added.
		 getInstance().addDimension(cameraDimension);
	 }
	 
	 /**
	  * @param name
	  * @return the position in the list
	  */
	 public static int getInstanceDimensionIndex (String name) {
		 // Returns -1 when no entry has that name.
		 return getInstance().getDimensionIndex(name);
	 }
	 
	 /**
	  * @param dimensionIndex 
	  * @return the camera dimension
	  */
	 public static CameraDimension getInstanceDimensionByNum(int dimensionIndex) {
		// Returns null for a negative index or one at or past the list size.
		return getInstance().dimensionByNum(dimensionIndex);
	 }
	 
	 /**
	  * @return the number of dimensions
	  */
	 public static int getCount() {
		return getInstance().cameraDimensionList.size();		 
	 }
	 
	 /**
	  * @param name 
	  */
	 public static void getInstanceRemoveDimension(String name) {
		 getInstance().removeDimension(name);
	 }
	 
	 /**
	  * @param name
	  * @return the camera dimension
	  */
	 public static CameraDimension getInstanceDimensionByName(String name) {
		 return getInstance().getDimensionByName(name);
	 }

	/**
	 * @return the Singleton Instance 
	 */
	public static CameraDimensionList getInstance(){
		// Holding the lock across the null check and the creation stops two threads from each
		// building an instance.
		synchronized (lock) {
			if(null ==  instance )	{
				instance = new CameraDimensionList();
			}
			return instance;
		} 
	}

	public static CameraDimension instanceSearchDimension(int width, int height) {
		return getInstance().searchDimension(width,height);
	}

	public static CameraDimension instanceCreateSystemOwnedDimension(int width,int height) {
		CameraDimension cameraDimension = instanceSearchDimension(width, height);
		// An existing match is returned unchanged, even if it is not system owned: if 640x480 was
		// created earlier through instanceCreateDimension, this returns that entry with its owned
		// flag still false.
		if (cameraDimension != null) {
			Logger.debug(TAG, "instanceCreateSystemOwnedDimension : "+cameraDimension.getName() + " already exist");
			return cameraDimension;
		}	
		
		cameraDimension= getInstance().createSystemOwnedDimension(width,height); 
		// addDimension checks the name again; since the name is derived from width and height, the
		// search above has normally found any such entry already.
		return getInstance().addDimension(cameraDimension);			
	}

	public static CameraDimension instanceCreateDimension(int width,int height) {
		CameraDimension cameraDimension = instanceSearchDimension(width, height);
		if (cameraDimension != null) {
			Logger.debug(TAG, "instanceCreateDimension : "+cameraDimension.getName() + " already exist");
			return cameraDimension;
		}	
		cameraDimension = getInstance().createDimension(width,height);
		Logger.debug(TAG, "instanceCreateDimension : "+cameraDimension.getName() + " Created");
		return getInstance().addDimension(cameraDimension);			
	}

	//------------------------------ Private routines --------------------------------------------------------------
	private void removeDimension(String name) {
		// Removes only the first entry with that name, system-owned or not; an unknown name leaves
		// the list unchanged.
		for (int dimensionIndex=0;dimensionIndex<cameraDimensionList.size();dimensionIndex++){
			if (cameraDimensionList.get(dimensionIndex).getName().equals(name)) {
				cameraDimensionList.remove(dimensionIndex);
				break;
			}
		}		
		
	}
	
	/**
	 * @return dimensione
	 */
	private CameraDimension dimensionByNum(int dimensionIndex) {
		// Bounds check; for example, with seven entries, index 7 returns null rather than
		// throwing.
		if (dimensionIndex >= 0 && dimensionIndex < cameraDimensionList.size()) {
			return cameraDimensionList.get(dimensionIndex);
		} else {
			return null;
		}
	}

	private int getDimensionIndex (String name) {
		for (int dimensionIndex=0;dimensionIndex<cameraDimensionList.size();dimensionIndex++){
			// Returns the first match in list order.
			if (cameraDimensionList.get(dimensionIndex).getName().equals(name))
				return dimensionIndex;
		}
		return -1;
	}
	
	private CameraDimension getDimensionByName(String name) {
		CameraDimension dimension=null;
		Iterator<CameraDimension> it=cameraDimensionList.iterator();
		
		// A non-matching entry is reset to null so that the loop continues; the loop ends at the
		// first match or at the end of the list, and then null is returned.
		while (it.hasNext() && dimension == null ) {
			dimension=it.next();
			if (dimension.getName().equals(name) == false) {
				dimension=null;
			} 
		}
		
		return dimension;
	}


	private CameraDimension createDimension(int width,int height) {
		// For 640x352 this gives the name DIM_640x352 and the description "Width : 640 / Height :
		// 352"; the name is the key that addDimension and the name lookups use.
		String name = "DIM_"+width+"x"+height;
		String description="Width : "+width+" / Height : "+height;
		return new CameraDimension(name,description,width,height);
	}
	
	private CameraDimension createSystemOwnedDimension(int width,int height) {
		CameraDimension dimension = createDimension(width,height);
		dimension.setOwnedBySystem(true);
		return dimension;
	}
	

	private CameraDimension addDimension(CameraDimension cameraDimension) {
		
		// The caller gets back the already stored instance when the name exists, not its argument,
		// so callers should use the returned object.
		CameraDimension dimension = getDimensionByName(cameraDimension.getName());
		if (dimension != null) {
			Logger.debug(TAG, "addDimension : "+dimension.getName() + " already exist");
			return dimension;
		}
		
		Logger.debug(TAG, "addDimension : "+cameraDimension.getName() + " Created");
		cameraDimensionList.add(cameraDimension);
		
		return cameraDimension;
	}

	private CameraDimension searchDimension(int width, int height) {
		CameraDimension dimension=null;
		Iterator<CameraDimension> it=cameraDimensionList.iterator();
		
		while (it.hasNext() ) {
			dimension=it.next();
			// Compares the int values of width and height and returns the first entry in list
			// order that matches both.
			if (dimension.getWidth().intValue() == width && dimension.getHeight().intValue() == height) {
				Logger.debug(TAG, "searchDimension : "+dimension.getName() + " exists");
				return dimension;
			} 
		}
		
		// Returns null when no entry has both the given width and height.
		Logger.debug(TAG, "searchDimension : "+width+"x"+height + " does not exist");
		return null;
	}

}
