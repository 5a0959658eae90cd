/*
 * Carries the client's profile fields, each tagged with the JSON key it maps to, plus an untagged
 * list of custom name/value entries. The no-argument constructor starts an empty profile to fill
 * through setters; the JSON one builds it from a response object. Custom entries are appended with
 * addDataToCustom and read back in insertion order through the iterator.
 */
package com.ixlera.sdk.client;

import com.ixlera.sdk.IxleraJsonField;
import com.ixlera.sdk.data.IxleraObject;
import com.ixlera.sdk.http.IxleraValuePair;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The client's profile, with the custom data entries sent and received beside it.
 */
public class ClientData extends IxleraObject {

	@IxleraJsonField(fieldName = "firstname")
	private String firstname;
	@IxleraJsonField(fieldName = "lastname")
	private String lastname;
	@IxleraJsonField(fieldName = "address")
	private String address;
	@IxleraJsonField(fieldName = "zipcode")
	private String zipCode;
	@IxleraJsonField(fieldName = "city")
	private String city;
	@IxleraJsonField(fieldName = "email")
	private String email;
	private ArrayList<IxleraValuePair> customData = new ArrayList<IxleraValuePair>();

	public ClientData() {
	}

	public ClientData(JSONObject client) {
		createObjectFromJson(client);
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Appends without checking names, so a repeated name yields two entries in insertion order.
	 */
	public void addDataToCustom(String name, String value) {
		customData.add(new IxleraValuePair(name, value));
	}

	/**
	 * A live iterator over the list: adding entries while iterating makes ArrayList's iterator
	 * throw ConcurrentModificationException, and its remove deletes from this profile.
	 */
	public Iterator<IxleraValuePair> getCustomDataIterator() {
		return customData.iterator();
	}
}
