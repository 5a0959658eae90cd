/*
 * Stock of one combination at one location: its locationIdent, the quantity on hand and the
 * quantity on the way, as read by ProductAvailabilityData.
 */
package com.ixlera.sdk.product;

public class ProductAvailabilityLocation
{
	private int locationIdent;
	private int quantity;
	private int quantityOnWay;
	
	public int getQuantityOnWay()
	{
		return quantityOnWay;
	}
	public void setQuantityOnWay(int quantityOnWay)
	{
		this.quantityOnWay = quantityOnWay;
	}
	public int getQuantity()
	{
		return quantity;
	}
	public void setQuantity(int quantity)
	{
		this.quantity = quantity;
	}
	public int getLocationIdent()
	{
		return locationIdent;
	}
	public void setLocationIdent(int locationIdent)
	{
		this.locationIdent = locationIdent;
	}
}
