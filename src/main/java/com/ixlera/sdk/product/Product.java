/*
 * A product read from JSON: the nine annotated fields are its standard keys, and every other key
 * of the source object is kept as a string key/value feature. A StartDateTime key is also parsed
 * into a date, and compareTo orders products by that date. ProductData builds one instance per
 * array element.
 */
package com.ixlera.sdk.product;

import com.ixlera.sdk.IxleraJsonField;
import com.ixlera.sdk.data.SimpleIxleraObject;
import com.ixlera.sdk.data.IxleraObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Product extends IxleraObject implements Serializable,
Comparable<Object>
{
	
	private static final long serialVersionUID = 7910564824154818703L;
	
	@IxleraJsonField(fieldName = "id")
	private int id;
	
	@IxleraJsonField(fieldName = "name")
	private String name;
	@IxleraJsonField(fieldName = "pid")
	private String pid;
	@IxleraJsonField(fieldName = "itemIndex")
	private String itemIndex;
	@IxleraJsonField(fieldName = "unit")
	private String unit;
	@IxleraJsonField(fieldName = "priceList")
	private double priceList;
	@IxleraJsonField(fieldName = "priceSell")
	private double priceSell;
	@IxleraJsonField(fieldName = "mainImage")
	private String mainImage;
	@IxleraJsonField(fieldName = "desc")
	private String desc;
	/**
	 * Set only from a StartDateTime key in the JSON constructor; stays null when that key is
	 * absent or unparsable, which puts the product last in compareTo.
	 */
	private Date date;
	/**
	 * Null for a Product made with the no-argument constructor; the JSON constructor always
	 * creates it.
	 */
	private ArrayList<SimpleIxleraObject> productFeature;
	
	public String getName()
	{
		return name;
	}
	public void setName(String title)
	{
		this.name = title;
	}
	public String getPid()
	{
		return pid;
	}
	public void setPid(String pid)
	{
		this.pid = pid;
	}
	public String getItemIndex()
	{
		return itemIndex;
	}
	public void setItemIndex(String sku)
	{
		this.itemIndex = sku;
	}
	public String getUnit()
	{
		return unit;
	}
	public void setUnit(String unit)
	{
		this.unit = unit;
	}
	public double getPriceList()
	{
		return priceList;
	}
	public void setPriceList(double priceList)
	{
		this.priceList = priceList;
	}
	public double getPriceSell()
	{
		return priceSell;
	}
	public void setPriceSell(double priceSell)
	{
		this.priceSell = priceSell;
	}
	public String getMainImage()
	{
		return mainImage;
	}
	public void setMainImage(String mainImage)
	{
		this.mainImage = mainImage;
	}
	public String getDesc()
	{
		return desc;
	}
	public void setDesc(String desc)
	{
		this.desc = desc;
	}
	public ArrayList<SimpleIxleraObject> getProductFeature()
	{
		return productFeature;
	}

	public Product(JSONObject product)
	{
		// The superclass receives the whole object; the loop below then handles only keys outside
		// standardKeys.
		createObjectFromJson(product);
		// Matches the fieldName values of the annotated fields; a key left out of this list would
		// also be copied into productFeature.
		List<String> standardKeys = Arrays.asList(
				new String[]
				{"id", "name", "pid", "itemIndex", "unit", "priceList", "priceSell", "mainImage", "desc"});
		productFeature = new ArrayList<>();
		@SuppressWarnings("unchecked")
		Iterator<String> keys = product.keys();
		while(keys.hasNext())
		{
			String key = keys.next();
			// For {"id":5,"name":"Shoe","color":"red"} only color passes this test, giving one
			// feature color=red.
			if(!(standardKeys.contains(key)))
			{
				// It is feature and it is processed here..
				SimpleIxleraObject object = new SimpleIxleraObject();
				object.setKey(key);
				try
				{
					// The feature is added only if its value can be read as a string; otherwise it
					// is skipped and the loop goes on.
					object.setValue(product.getString(key));
                    productFeature.add(object);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				// StartDateTime stays in productFeature and is parsed into date as well.
				if(key.equals("StartDateTime"))
				{
					// The trailing z pattern letter reads a time-zone designator after the
					// seconds; input that does not match leaves date null.
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ssz");
					try
					{
						date = dateFormat.parse(product.getString(key));
					} catch (ParseException e)
					{
						e.printStackTrace();
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	public Product()
	{
		super();
	}
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getId()
	{
		return id;
	}
	
	/**
	 * Orders by date; a null date comes last, and two null dates compare equal. A non-Product
	 * argument throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another)
	{
		if (date != null && ((Product) another).date != null)
		{
			if (this.date.getTime() > ((Product) another).date.getTime())
			{
				return 1;
			} else if (this.date.getTime() < ((Product) another).date.getTime())
			{
				return -1;
			} else
				return 0;
		} else
		{
			// A product without a date comes after every dated one.
			return date != null ? -1 : (((Product) another).date != null ? 1 : 0);
		}
		
	}
	
}
