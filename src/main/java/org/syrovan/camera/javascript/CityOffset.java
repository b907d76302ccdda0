/*
 * Holds one time-zone offset with the cities grouped under it: a zone ID, the sign-reversed offset
 * in seconds, the names joined with "/", and how many were joined. getTimeZoneListOffset finds
 * entries with hasOffset and replaces them with new instances.
 */
package org.syrovan.camera.javascript;

import java.util.List;

public class CityOffset implements Comparable<CityOffset> {

	private String id;
	private int rawOffset;
	private String city;
	private int count;
	public CityOffset(String id, int rawOffset, String city, int count) {
		super();
		this.id = id;
		this.rawOffset = rawOffset;
		this.city = city;
		this.count = count;
	}
	/**
	 * Linear search that returns the index of the first entry with this offset, or -1 when none
	 * matches, including for an empty list.
	 */
	public static int hasOffset(List<CityOffset> cityOffsetList, int rawOffset)
	{
		int result = -1;
		
		for (int i = 0; i < cityOffsetList.size(); i++)
		{
			CityOffset offSet = cityOffsetList.get(i);
			if (offSet.getRawOffset() == rawOffset)
			{
				result = i;
				break;
			}
		}
		
		return result;
		
	}
	public int getRawOffset() {
		return rawOffset;
	}
	public void setRawOffset(int rawOffset) {
		this.rawOffset = rawOffset;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Orders by offset, then by city text, so equal offsets still sort in a fixed order.
	 */
	@Override
	public int compareTo(CityOffset offset)
	{
		int result = 0;
		
		if (getRawOffset() < offset.getRawOffset())
		{
			result = -1;
		}
		else if (getRawOffset() > offset.getRawOffset())
		{
			result = 1;
		}
		else {
			result = getCity().compareTo(offset.getCity());
		}
		
		return result;
	}
	
}
