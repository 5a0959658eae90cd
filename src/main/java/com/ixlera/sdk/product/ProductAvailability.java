/*
 * Stock of one product combination, an item index with an optional size, together with the
 * locations that hold it. ProductAvailabilityData fills it, and compareTo sorts entries by numeric
 * size.
 */
package com.ixlera.sdk.product;

import java.util.ArrayList;

public class ProductAvailability implements Comparable
{
	private String size;
	private String itemIndex;
	/**
	 * Starts empty, so addAvailableLocation works without a prior set call.
	 */
	private ArrayList<ProductAvailabilityLocation> availableInLocation;
	
	public ProductAvailability()
	{
		this.availableInLocation = new ArrayList<>();
	}
	
	public String getSize()
	{
		return size;
	}

	public void setSize(String size)
	{
		this.size = size;
	}

	public String getItemIndex()
	{
		return itemIndex;
	}

	public void setItemIndex(String itemIndex)
	{
		this.itemIndex = itemIndex;
	}

	public ArrayList<ProductAvailabilityLocation> getAvailableInLocation()
	{
		return availableInLocation;
	}

	public void setAvailableInLocation(ArrayList<ProductAvailabilityLocation> availableInLocation)
	{
		this.availableInLocation = availableInLocation;
	}

	public void addAvailableLocation(ProductAvailabilityLocation availableInLocation)
	{
		this.availableInLocation.add(availableInLocation);
	}


	@Override
	public int compareTo(Object another)
	{
		if(another instanceof ProductAvailability)
		{
			ProductAvailability a = (ProductAvailability) another;
			
			double size1;
			double size2;
			try
			{
				// A comma decimal separator is accepted: "42,5" becomes 42.5, which against "43"
				// returns -1.
				size1 = Double.parseDouble(this.getSize().replace(",", "."));
				size2 = Double.parseDouble(a.getSize().replace(",", "."));
			} catch (NumberFormatException | NullPointerException e)
			{
				e.printStackTrace();
				// A non-numeric or missing size on either side makes the pair compare equal.
				return 0;
			}
			if (size1 > size2)
			{
				return 1;
			} else if (size1 < size2)
			{
				return -1;
			} else
				return 0;
		}
		
		// Any other argument type compares equal.
		return 0;

	}
}
