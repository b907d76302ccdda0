/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.KvmSerializable (ksoap2 is not served by
 * any registry): only the members the app calls.
 */
package org.ksoap2.serialization;

import java.util.Hashtable;

/**
 * Unlike ksoap2's interface, getProperty and setProperty are absent.
 */
public interface KvmSerializable {

    int getPropertyCount();

    void getPropertyInfo(int index, Hashtable properties, PropertyInfo info);
}
