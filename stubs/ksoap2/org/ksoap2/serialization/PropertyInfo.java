/*
 * Stand-in for ksoap2-android's org.ksoap2.serialization.PropertyInfo (ksoap2 is not served by
 * any registry): only the members the app calls.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public String name;
    public String namespace;
    /**
     * Starts as null here; ksoap2 initialises type to PropertyInfo.OBJECT_CLASS.
     */
    public Object type;
    protected Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setType(Object type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
