/*
 * A coupon built from its JSON object; the uuid, e.g. "c-1", is what detail lookups and activation
 * refer to.
 */
package com.ixlera.sdk.coupon;

import com.ixlera.sdk.IxleraJsonField;
import com.ixlera.sdk.data.IxleraObject;

import org.json.JSONObject;

/**
 * A coupon, identified by its uuid.
 */
public class Coupon extends IxleraObject
{
    /**
     * Sent as the "uuid" field of the activation request, as the recorded calls in the tests show.
     */
    @IxleraJsonField(fieldName = "uuid")
    private String uuid;
    @IxleraJsonField(fieldName = "name")
    private String name;
    @IxleraJsonField(fieldName = "description")
    private String description;

    public Coupon(JSONObject coupon)
    {
        createObjectFromJson(coupon);
    }

    public String getUuid()
    {
        return uuid;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }
}
