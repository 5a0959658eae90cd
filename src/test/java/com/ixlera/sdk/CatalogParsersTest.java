/*
 * Feeds hand-written JSON bodies through the SDK's response parsers and checks what each one
 * keeps, drops and orders. Most tests wrap a body with body(), call buildDataFromResponse on a
 * data object and read getArrayListObjects. The two sort tests build objects directly and call
 * Collections.sort, so they rest on the compareTo of ProductAvailability and Product. A data
 * object is reused within a test, and the sizes asserted after the second parse show that each
 * call replaces the earlier list rather than appending to it.
 */
package com.ixlera.sdk;

import com.ixlera.sdk.box.MPBox;
import com.ixlera.sdk.box.MPBoxData;
import com.ixlera.sdk.coupon.Coupon;
import com.ixlera.sdk.coupon.CouponData;
import com.ixlera.sdk.data.Location;
import com.ixlera.sdk.http.Response;
import com.ixlera.sdk.location.LocationData;
import com.ixlera.sdk.product.Product;
import com.ixlera.sdk.product.ProductAvailability;
import com.ixlera.sdk.product.ProductAvailabilityData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

/** The parsers' rules that the catalog jobs rest on. */
public class CatalogParsersTest {

    /**
     * Single quotes are swapped for double quotes so the bodies can be written without escaping,
     * which means no test value may contain an apostrophe. The code is always 200 and the type
     * JSON, so only the parsers' success path is exercised.
     */
    private static Response body(String json) {
        Response response = new Response();
        response.setResponseCode(200);
        response.setResponse(json.replace('\'', '"'), Response.TYPE_JSON);
        return response;
    }

    @Test
    public void couponDataReadsOneCouponOrAList() {
        CouponData data = new CouponData();
        // An object under data, rather than a coupons list, is read as a single coupon.
        data.buildDataFromResponse(body("{'data':{'uuid':'c-1','name':'One'}}"));
        Assert.assertEquals("c-1", data.getArrayListObjects().get(0).getUuid());

        // Size 2 rather than 3 shows that the first call's coupon was discarded.
        data.buildDataFromResponse(body("{'data':{'coupons':[{'uuid':'c-1'},{'uuid':'c-2'}]}}"));
        List<Coupon> coupons = data.getArrayListObjects();
        Assert.assertEquals(2, coupons.size());
        Assert.assertEquals("c-2", coupons.get(1).getUuid());
    }

    @Test
    public void boxDataReadsAnArrayOrOneBoxAndSortsByPosition() {
        MPBoxData data = new MPBoxData();
        // Positions 3, 1, 2 must come back as b c a, which is ascending position and not array
        // order.
        data.buildDataFromResponse(body("{'data':[{'uuid':'a','position':3},{'uuid':'b','position':1},{'uuid':'c','position':2}]}"));
        ArrayList<MPBox> boxes = data.getArrayListObjects();
        Assert.assertEquals("b c a", boxes.get(0).getUuid() + " " + boxes.get(1).getUuid() + " " + boxes.get(2).getUuid());

        // A single object under data is accepted as well, and size 1 shows the earlier three boxes
        // were dropped.
        data.buildDataFromResponse(body("{'data':{'uuid':'only','position':7}}"));
        Assert.assertEquals(1, data.getArrayListObjects().size());
    }

    @Test
    public void availabilityDropsZeroQuantitiesAndEmptyVariants() {
        ProductAvailabilityData data = new ProductAvailabilityData();
        // Trace: in 'X1 42' the zero-quantity entry is dropped and location 2 is kept. 'X1 43' has
        // only a zero quantity, so the whole variant goes. 'X2' has no part after a space, so its
        // size is null. That leaves two variants with one location each.
        data.buildDataFromResponse(body("{'X1 42':[{'locationIdent':1,'quantity':0},{'locationIdent':2,'quantity':5,'quantityOnWay':1}],"
                + "'X1 43':[{'locationIdent':1,'quantity':0}],'X2':[{'locationIdent':3,'quantity':2,'quantityOnWay':0}]}"));
        List<ProductAvailability> variants = data.getArrayListObjects();
        Assert.assertEquals(2, variants.size());
        for (ProductAvailability variant : variants) {
            Assert.assertEquals(1, variant.getAvailableInLocation().size());
            if (variant.getItemIndex().equals("X2")) {
                Assert.assertNull(variant.getSize());
            } else {
                Assert.assertEquals("42", variant.getSize());
                Assert.assertEquals(2, variant.getAvailableInLocation().get(0).getLocationIdent());
            }
        }
    }

    @Test
    public void availabilityOrdersSizesWithDecimalCommas() {
        List<ProductAvailability> sizes = new ArrayList<>();
        // The expected order is 42, then 42,5, then 43, with the comma read as a decimal
        // separator.
        for (String size : new String[] {"43", "42,5", "42"}) {
            ProductAvailability a = new ProductAvailability();
            a.setSize(size);
            sizes.add(a);
        }
        Collections.sort(sizes);
        Assert.assertEquals("42 42,5 43", sizes.get(0).getSize() + " " + sizes.get(1).getSize() + " " + sizes.get(2).getSize());
        // A variant whose key had no size sorts without failing
        sizes.add(new ProductAvailability());
        // Only the absence of an exception is checked, and where the size-less entry lands is not
        // asserted.
        Collections.sort(sizes);
    }

    @Test
    public void locationDataTurnsABadIdentIntoZeroAndKeepsTheLocation() {
        // These fields are shared by both entries, so the entries differ only in name and
        // locationIdent.
        String fields = "'address':'a','city':'c','postal_code':'p','description':'d','phone':'1','email':'e','lat':1,'lng':2,"
                + "'website':'w','state':'s','open_saturday_from':'','open_saturday_to':'','open_sunday_from':'','open_sunday_to':'',"
                + "'open_workdays_from':'','open_workdays_to':''";
        LocationData data = new LocationData();
        // 'x7' is not a number, yet its location is kept with ident 0, while the string '12' is
        // read as 12. The array order is kept.
        data.buildDataFromResponse(body("{'status':'ok','location':[{'name':'bad','locationIdent':'x7'," + fields + "},"
                + "{'name':'good','locationIdent':'12'," + fields + "}]}"));
        List<Location> locations = data.getArrayListObjects();
        Assert.assertEquals(2, locations.size());
        Assert.assertEquals(0, locations.get(0).getLocationIdent());
        Assert.assertEquals(12, locations.get(1).getLocationIdent());
    }

    @Test
    public void productKeepsOtherKeysAsFeaturesAndOrdersByStartDateTime() throws Exception {
        // priceSell is given as a string and still read as the double 9.5, and two of the five
        // keys come back as product features.
        Product later = new Product(new JSONObject("{\"id\":1,\"name\":\"a\",\"priceSell\":\"9.5\",\"Color\":\"red\",\"StartDateTime\":\"2024-03-01T10:00:00GMT\"}"));
        // The two StartDateTime values use different zone notations, GMT and a numeric offset, so
        // both forms have to parse for the order to come out right.
        Product earlier = new Product(new JSONObject("{\"id\":2,\"name\":\"b\",\"StartDateTime\":\"2024-01-01T10:00:00+0100\"}"));
        Assert.assertEquals(9.5, later.getPriceSell(), 0);
        Assert.assertEquals(2, later.getProductFeature().size());
        Product undated = new Product(new JSONObject("{\"id\":3,\"name\":\"c\"}"));
        List<Product> products = new ArrayList<>(Arrays.asList(undated, later, earlier));
        // Whatever the input order, the earlier StartDateTime comes first and the product without
        // one comes last.
        Collections.sort(products);
        Assert.assertEquals(Arrays.asList(earlier, later, undated), products);
    }
}
