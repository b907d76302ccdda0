/*
 * Keeps one in-memory list of notification items behind a lazily created singleton, with static
 * wrappers that forward to it. insertAtTop puts new items at the front and insertAtEnd appends
 * them at the back. After every insert the list is trimmed from the tail down to the configured
 * maximum. A shared lock object guards creation, the saved bitmap and the insert and sort paths. A
 * static counter triggers a periodic save through NotificationHistoryUtils. Two flags record
 * whether the list has changed and whether it was loaded at least once, and callers read and reset
 * them through the static accessors.
 */
package org.syrovan.notification;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.syrovan.config.Config;
import org.syrovan.utils.LockUtils;
import org.syrovan.utils.NotificationHistoryUtils;

/**
 * 
 * Notification History is static
 */
public class NotificationHistory {

	private static final String TAG = NotificationHistory.class.getSimpleName();
	
	private static NotificationHistory instance = null;
	
	
	/**
	 * Serves as the monitor for every synchronized block in this class, shared by the static and
	 * instance paths.
	 */
	private static LockUtils lock = new LockUtils(TAG);


	/**
	 * Held statically and apart from the item list; clean() also drops it.
	 */
	private static Bitmap savedBitmap = null;
	public static Bitmap getSavedBitmap() {
		synchronized (lock) {
			return savedBitmap;	
		}
	}
	public static void setSavedBitmap(Bitmap savedBitmap) {
		synchronized (lock) {
			NotificationHistory.savedBitmap = savedBitmap;
		}		
	}
	/**
	 * Counts accepted top inserts for the periodic save; being static, it is not reset by clean()
	 * and keeps growing across clears.
	 */
	private static int count = 0;
	
	private List<NotificationItem> notificationHistory = new ArrayList<NotificationItem>();

	
	/**
	 * Set on each accepted insert and on clear; reset after a periodic save or by
	 * setChanged(false).
	 */
	private boolean hasChanged = false;	
	private boolean loadedOnce = false;
	
	
	private NotificationHistory(){
		
	}

	/**
	 * Lazy creation runs under the lock so concurrent first calls end up sharing one instance.
	 */
	public static NotificationHistory getInstance(){
		synchronized (lock) {
			if (instance == null)
				instance = new NotificationHistory();			
		}
		return instance;
	}
	
	public static void addAtTop(Context context, NotificationItem notificationItem){
		getInstance().insertAtTop(context, notificationItem);				
	}
	public static void addAtEnd(Context context, NotificationItem notificationItem){
		getInstance().insertAtEnd(context, notificationItem);
	}

	public static List<NotificationItem> listDescending(){
		return getInstance().listByDateDescending();
	}
	
	/**
	 * Drops the bitmap, empties the list and marks the history changed.
	 */
	public static void clean(){
		NotificationHistory.savedBitmap = null;

		getInstance().cleanHistory();
	}
	
	public static boolean hasChanged(){
		return getInstance().isHasChanged();
	}
	public static void setChanged(boolean hasChanged){
		getInstance().setHasChanged(hasChanged);
	}
	

	public static boolean isLoaded(){
		return getInstance().isLoadedOnce();
	}
	public static void setLoaded(boolean loaded){
		getInstance().setLoadedOnce(loaded);
	}

	private void cleanHistory(){
		notificationHistory.clear();		
		hasChanged = true;
	}

	
	/**
	 * Returns the live backing list in stored order, with the newest top inserts first; it is
	 * neither copied nor sorted here, and sortByDescendingDate gives date order.
	 */
	private List<NotificationItem> listByDateDescending(){
		return notificationHistory;
	}
	
	
	/**
	 * With a maximum of zero or less nothing is stored and no save is attempted; count grows only
	 * on accepted inserts.
	 */
	private void insertAtTop(Context context, NotificationItem notificationItem){
		synchronized (lock) {
			if (Config.getInstanceMaxNotificationHistory() > 0){				
				notificationHistory.add(0, notificationItem);
				hasChanged = true;
				count++;				
			}
			// Trimming runs before the save check, so the list is already within the maximum when
			// the save runs.
			cleanExtra();
			if (Config.getInstanceMaxNotificationHistory() > 0){
				int saveEvery = Config.getInstanceSaveNotificationEvery();
				// Example: with saveEvery 5 the list is saved after the 5th, 10th and 15th
				// accepted insert; saveEvery of 0 or less turns periodic saving off.
				if (saveEvery > 0 && (count % saveEvery) == 0){
					NotificationHistoryUtils.saveNotificationHistory(context);
					NotificationHistory.setChanged(false);				
				}				
			}
		}
	}

	/**
	 * Unlike insertAtTop, this neither bumps count nor triggers a save; only the change flag is
	 * set.
	 */
	private void insertAtEnd(Context context, NotificationItem notificationItem){
		synchronized (lock) {
			if (Config.getInstanceMaxNotificationHistory() > 0){
				notificationHistory.add(notificationItem);
				hasChanged = true;
			}
			cleanExtra();
		}
	}	
	

	
	/**
	 * Removes from the tail, which holds the oldest top inserts, until size is at most the
	 * maximum; for example, maximum 3 and size 5 removes the last two, and a maximum of 0 or less
	 * empties the list.
	 */
	private void cleanExtra(){
		while (notificationHistory.size() > 0){
			if (notificationHistory.size() > Config.getInstanceMaxNotificationHistory())
				notificationHistory.remove(notificationHistory.size() - 1);
			else
				break;
		}
	}
	
	public boolean isHasChanged() {
		return hasChanged;
	}
	public void setHasChanged(boolean hasChanged) {
		this.hasChanged = hasChanged;
	}
	public boolean isLoadedOnce() {
		return loadedOnce;
	}
	public void setLoadedOnce(boolean loadedOnce) {
		this.loadedOnce = loadedOnce;
	}


	public void sortByDescendingDate(){
		synchronized (lock) {
			// Sorts in place under the lock: null items go last, then items with a null date
			// string, and the rest by date string in reverse text order, so 'b' comes before 'a';
			// this is newest-first only when the strings sort chronologically as text.
			Collections.sort(notificationHistory, new Comparator<NotificationItem>(){
				/**
				 * Order DESCENDING
				 * 
				 */
		        public int compare(NotificationItem n1, NotificationItem n2) {
		        	if (n1 == null && n2 == null){
		        		return 0;
		        	}
		        	else if (n2 == null){
		        		return -1;
		        	}
		        	else if (n1 == null){
		        		return 1;
		        	}
		        	else if (n1.getDateString() == null && n2.getDateString() == null){
		        		return 0;
		        	}
		        	else if (n2.getDateString() == null){
		        		return -1;
		        	}
		        	else if (n1.getDateString() == null){
		        		return 1;
		        	}
		            return n2.getDateString().compareTo(n1.getDateString());
		        }				
			});			
		}
	}

}
