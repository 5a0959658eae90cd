/*
 * A product category built from its JSON object, with id, parentId and name.
 */
package com.ixlera.sdk.product;

import com.ixlera.sdk.IxleraJsonField;
import com.ixlera.sdk.data.IxleraObject;

import org.json.JSONObject;

/**
 * A product category; parentId names the category above it.
 */
public class Category extends IxleraObject
{
	@IxleraJsonField(fieldName = "id")
	private int id;
	/**
	 * Links the tree: CatalogJobsTest lists the children of category 1 as Running and Boots.
	 */
	@IxleraJsonField(fieldName = "parentId")
	private int parentId;
	@IxleraJsonField(fieldName = "name")
	private String name;

	public Category(JSONObject category)
	{
		createObjectFromJson(category);
	}

	public int getId()
	{
		return id;
	}

	public int getParentId()
	{
		return parentId;
	}

	public String getName()
	{
		return name;
	}
}
