/*
 * A shop location read from a JSON object or assembled through setters. Tagged fields name the
 * JSON key each maps to, which differs from the field name for phone (phoneNumber). The six
 * open-hours strings carry no tag. The ident is an int here, while a promotion lists the idents of
 * its locations as strings, so matching the two needs a conversion.
 */
package com.ixlera.sdk.data;

import com.ixlera.sdk.IxleraJsonField;

import org.json.JSONObject;

/**
 * A shop location with its address, contact, position and open hours.
 */
public class Location extends IxleraObject {

	@IxleraJsonField(fieldName = "name")
	private String name;
	@IxleraJsonField(fieldName = "address")
	private String address;
	@IxleraJsonField(fieldName = "city")
	private String city;
	@IxleraJsonField(fieldName = "postalCode")
	private String postalCode;
	@IxleraJsonField(fieldName = "description")
	private String description;
	/**
	 * Key "phone" lands in phoneNumber; the getter and setter use the longer name.
	 */
	@IxleraJsonField(fieldName = "phone")
	private String phoneNumber;
	@IxleraJsonField(fieldName = "email")
	private String email;
	/**
	 * Latitude and longitude; the tests search near 52.23, 21.0.
	 */
	@IxleraJsonField(fieldName = "lat")
	private double lat;
	@IxleraJsonField(fieldName = "lng")
	private double lng;
	@IxleraJsonField(fieldName = "website")
	private String website;
	@IxleraJsonField(fieldName = "state")
	private String state;
	/**
	 * A numeric ident such as 101 or 103 in the tests; Promotion.getLocationIdents gives idents as
	 * text, e.g. "103".
	 */
	@IxleraJsonField(fieldName = "locationIdent")
	private int locationIdent;
	private String openWorkDaysFrom;
	private String openWorkDaysTo;
	private String openSaturdayFrom;
	private String openSaturdayTo;
	private String openSundayFrom;
	private String openSundayTo;

	/**
	 * An empty location for callers to fill with the setters.
	 */
	public Location() {
	}

	public Location(JSONObject location) {
		createObjectFromJson(location);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public int getLocationIdent() {
		return locationIdent;
	}

	public void setLocationIdent(int locationIdent) {
		this.locationIdent = locationIdent;
	}

	public String getOpenWorkDaysFrom() {
		return openWorkDaysFrom;
	}

	public void setOpenWorkDaysFrom(String openWorkDaysFrom) {
		this.openWorkDaysFrom = openWorkDaysFrom;
	}

	public String getOpenWorkDaysTo() {
		return openWorkDaysTo;
	}

	public void setOpenWorkDaysTo(String openWorkDaysTo) {
		this.openWorkDaysTo = openWorkDaysTo;
	}

	public String getOpenSaturdayFrom() {
		return openSaturdayFrom;
	}

	public void setOpenSaturdayFrom(String openSaturdayFrom) {
		this.openSaturdayFrom = openSaturdayFrom;
	}

	public String getOpenSaturdayTo() {
		return openSaturdayTo;
	}

	public void setOpenSaturdayTo(String openSaturdayTo) {
		this.openSaturdayTo = openSaturdayTo;
	}

	public String getOpenSundayFrom() {
		return openSundayFrom;
	}

	public void setOpenSundayFrom(String openSundayFrom) {
		this.openSundayFrom = openSundayFrom;
	}

	public String getOpenSundayTo() {
		return openSundayTo;
	}

	public void setOpenSundayTo(String openSundayTo) {
		this.openSundayTo = openSundayTo;
	}
}
