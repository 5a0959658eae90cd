/*
 * A promotion built from its JSON object. The JSON key "path" lands in imagePath, and "value" with
 * "unit" describe the discount. Start and end stay as unparsed text. The location idents carry no
 * @IxleraJsonField tag and are set through setLocationIdents.
 */
package com.ixlera.sdk.promotions;

import com.ixlera.sdk.IxleraJsonField;
import com.ixlera.sdk.data.IxleraObject;

import org.json.JSONObject;

/**
 * A promotion with its discount, image path, period and the idents of the locations that offer it.
 */
public class Promotion extends IxleraObject {

    @IxleraJsonField(fieldName = "id")
    private int id;
    @IxleraJsonField(fieldName = "name")
    private String name;
    @IxleraJsonField(fieldName = "description")
    private String description;
    /**
     * The tests see a path that ends in "/images/promo.png".
     */
    @IxleraJsonField(fieldName = "path")
    private String imagePath;
    @IxleraJsonField(fieldName = "value")
    private double value;
    @IxleraJsonField(fieldName = "unit")
    private String unit;
    @IxleraJsonField(fieldName = "discountCode")
    private String discountCode;
    @IxleraJsonField(fieldName = "start")
    private String start;
    @IxleraJsonField(fieldName = "end")
    private String end;
    /**
     * Idents as text, e.g. "103", unlike Location's int ident.
     */
    private String[] locationIdents;

    public Promotion(JSONObject promotion) {
        createObjectFromJson(promotion);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public double getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }

    public String getDiscountCode() {
        return discountCode;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes show up in this
     * promotion; the setter likewise keeps the caller's array.
     */
    public String[] getLocationIdents() {
        return locationIdents;
    }

    public void setLocationIdents(String[] locationIdents) {
        this.locationIdents = locationIdents;
    }
}
