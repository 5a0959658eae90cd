/*
 * Exercises the catalog side of the SDK against the back end inherited from SdkTest: coupons,
 * promotions, locations, categories, products, availability and screen blocks. Each helper starts
 * one asynchronous call and hands an Outcome to its callback through success or error. It then
 * awaits that Outcome and returns it, so a test reads either outcome.value or outcome.code.
 * Several tests also read backEnd.calls(path), the requests recorded for a path, each as a
 * JSONObject, to check what was sent.
 */
package com.ixlera.sdk;

import com.ixlera.sdk.box.BoxApiFunction;
import com.ixlera.sdk.box.BoxComplete;
import com.ixlera.sdk.box.MPBox;
import com.ixlera.sdk.coupon.ActivateCouponFunction;
import com.ixlera.sdk.coupon.Coupon;
import com.ixlera.sdk.coupon.CouponActivateCallback;
import com.ixlera.sdk.coupon.CouponDetailsCallback;
import com.ixlera.sdk.coupon.CouponFunction;
import com.ixlera.sdk.coupon.CouponListCallback;
import com.ixlera.sdk.coupon.CouponListFunction;
import com.ixlera.sdk.data.Location;
import com.ixlera.sdk.data.SimpleIxleraObject;
import com.ixlera.sdk.location.LocationFunction;
import com.ixlera.sdk.location.NewApiLocationCallback;
import com.ixlera.sdk.product.Category;
import com.ixlera.sdk.product.CategoryCallback;
import com.ixlera.sdk.product.CategoryFunction;
import com.ixlera.sdk.product.Product;
import com.ixlera.sdk.product.ProductAvailability;
import com.ixlera.sdk.product.ProductAvailabilityCallback;
import com.ixlera.sdk.product.ProductAvailabilityFunction;
import com.ixlera.sdk.product.ProductCallback;
import com.ixlera.sdk.product.ProductFeatureCallback;
import com.ixlera.sdk.product.ProductFeatureFunction;
import com.ixlera.sdk.product.ProductFunction;
import com.ixlera.sdk.promotions.Promotion;
import com.ixlera.sdk.promotions.PromotionCallback;
import com.ixlera.sdk.promotions.PromotionFunction;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

/**
 * app, backEnd, loggedIn and metaData are inherited from SdkTest.
 */
public class CatalogJobsTest extends SdkTest {

    /**
     * Looks up details by uuid; an unknown uuid arrives through onError and is read back as
     * outcome.code.
     */
    private Outcome coupon(String uuid) throws InterruptedException {
        Outcome outcome = new Outcome();
        new CouponFunction(app).getCouponDetails(uuid, new CouponDetailsCallback() {
            public void onSuccess(Coupon coupon) { outcome.success(coupon); }
            public void onError(int code, String message, String description) { outcome.error(code); }
        });
        outcome.await();
        return outcome;
    }

    /**
     * On success the value is the Coupon given to onSuccess; on error, the code.
     */
    private Outcome activate(Coupon coupon) throws InterruptedException {
        Outcome outcome = new Outcome();
        new ActivateCouponFunction(app).activateCoupon(coupon, new CouponActivateCallback() {
            public void onSuccess(Coupon coupon) { outcome.success(coupon); }
            public void onError(int code, String message, String description) { outcome.error(code); }
        });
        outcome.await();
        return outcome;
    }

    /**
     * Takes the function from the caller, so the limit, filters and paging position set on it
     * carry over between calls.
     */
    private Outcome promotions(PromotionFunction function) throws InterruptedException {
        Outcome outcome = new Outcome();
        function.getAsyncPromotion(new PromotionCallback() {
            public void onSuccess(ArrayList<Promotion> promotions) { outcome.success(promotions); }
            public void onError(int code, String message) { outcome.error(code); }
        });
        outcome.await();
        return outcome;
    }

    /**
     * -1 asks for every category, 0 for the top level, and any other value for that category's
     * children.
     */
    private Outcome categories(int parentId) throws InterruptedException {
        Outcome outcome = new Outcome();
        CategoryCallback callback = new CategoryCallback() {
            public void onSuccess(ArrayList<Category> categories) { outcome.success(categories); }
            public void onError(int code, String message, String description) { outcome.error(code); }
        };
        if (parentId == -1) {
            new CategoryFunction(app).getAllCategories(callback);
        } else if (parentId == 0) {
            new CategoryFunction(app).getCategories(callback);
        } else {
            new CategoryFunction(app).getCategories(parentId, callback);
        }
        outcome.await();
        return outcome;
    }

    /**
     * Joins names as "a;b;" with a ';' after each item, so an empty list gives ""; each type is
     * matched in turn and anything else is cast to MPBox.
     */
    private static String names(List<?> items) {
        StringBuilder names = new StringBuilder();
        for (Object item : items) {
            names.append(item instanceof Promotion ? ((Promotion) item).getName() : item instanceof Category
                    ? ((Category) item).getName() : item instanceof Location ? ((Location) item).getName()
                    : item instanceof Product ? ((Product) item).getName() : ((MPBox) item).getName()).append(';');
        }
        return names.toString();
    }

    @Test
    public void couponListIsPagedByLimitAndOffset() throws Exception {
        CouponListFunction function = new CouponListFunction(app);
        // Offset 1 skips one coupon and limit 2 takes the next two, hence c-2 and c-3.
        function.setLimit(2);
        function.setOffset(1);
        Outcome outcome = new Outcome();
        function.getAsyncCouponList(new CouponListCallback() {
            public void onSuccess(ArrayList<Coupon> coupons) { outcome.success(coupons); }
            public void onError(int code, String message, String description) { outcome.error(code); }
        });
        outcome.await();
        List<Coupon> coupons = (List<Coupon>) outcome.value;
        Assert.assertEquals(2, coupons.size());
        Assert.assertEquals("c-2 c-3", coupons.get(0).getUuid() + " " + coupons.get(1).getUuid());
    }

    @Test
    public void couponDetailsAndAnUnknownUuid() throws Exception {
        Assert.assertEquals("Jacket deal", ((Coupon) coupon("c-3").value).getName());
        // An unknown uuid surfaces as code 404 through onError rather than as a coupon.
        Assert.assertEquals(404, coupon("c-999").code);
    }

    @Test
    public void activateACouponOnceWhenLoggedIn() throws Exception {
        Coupon coupon = (Coupon) coupon("c-1").value;
        // Without a login the function reports NO_LOGIN_ERROR and, as the next line shows, sends
        // nothing to /coupons/use.
        Assert.assertEquals(ActivateCouponFunction.NO_LOGIN_ERROR, activate(coupon).code);
        Assert.assertTrue(backEnd.calls("/coupons/use").isEmpty());

        loggedIn("kim@shop.test");
        Outcome first = activate(coupon);
        // Success hands back the very Coupon passed in, not a fresh one parsed from the reply.
        Assert.assertSame(coupon, first.value);
        Assert.assertEquals("c-1", backEnd.calls("/coupons/use").get(0).getString("uuid"));
        // A second activation of the same coupon is refused with 409, so a coupon is used once.
        Assert.assertEquals(409, activate(coupon).code);
    }

    @Test
    public void promotionsPageUntilNoMoreData() throws Exception {
        PromotionFunction function = new PromotionFunction(app);
        // With limit 1 and one function object, each call returns the next single promotion.
        function.setLimit(1);
        Assert.assertEquals("Spring sale;", names((List<?>) promotions(function).value));
        Assert.assertEquals("Jacket week;", names((List<?>) promotions(function).value));
        // Still true after the last real page; the flag turns false only once a call comes back
        // empty, as the next two lines show.
        Assert.assertTrue(function.isMoreData());
        Assert.assertEquals("", names((List<?>) promotions(function).value));
        Assert.assertFalse(function.isMoreData());
    }

    @Test
    public void promotionsNearAPointAndOfAPeriod() throws Exception {
        PromotionFunction near = new PromotionFunction(app);
        near.setLat(52.23);
        near.setLng(21.0);
        // Keeps only promotions within distance 5 of 52.23, 21.0; here that is Jacket week alone.
        near.setDistance(5);
        List<Promotion> found = (List<Promotion>) promotions(near).value;
        Assert.assertEquals("Jacket week;", names(found));
        Assert.assertEquals("103", found.get(0).getLocationIdents()[0]);
        // endsWith lets the path carry any prefix before "/images/promo.png".
        Assert.assertTrue(found.get(0).getImagePath().endsWith("/images/promo.png"));

        PromotionFunction archive = new PromotionFunction(app);
        // The archive period yields Winter clearance, which the unfiltered pages in the paging
        // test never return.
        archive.setPeriodTimePromotion(PromotionFunction.TIME_PERIOD_ARCHIVE);
        Assert.assertEquals("Winter clearance;", names((List<?>) promotions(archive).value));
    }

    @Test
    public void locationsWithOpenHours() throws Exception {
        LocationFunction function = new LocationFunction(app);
        // Limit 2 returns the first two locations in the back end's order, Old Town then Oliwa.
        function.setLimit(2);
        Outcome outcome = new Outcome();
        function.getLocations(new NewApiLocationCallback() {
            public void onSuccess(ArrayList<Location> locations) { outcome.success(locations); }
            public void onError(int code, String message, String description) { outcome.error(code); }
        });
        outcome.await();
        List<Location> locations = (List<Location>) outcome.value;
        Assert.assertEquals("Old Town;Oliwa;", names(locations));
        // Saturday hours come back as separate from and to strings.
        Assert.assertEquals("10:00-18:00", locations.get(0).getOpenSaturdayFrom() + "-" + locations.get(0).getOpenSaturdayTo());
        Assert.assertEquals(101, locations.get(0).getLocationIdent());
    }

    @Test
    public void locationsNearAPointComeNearestFirst() throws Exception {
        Outcome outcome = new Outcome();
        // This callback takes a one-parameter lambda, so it has no error branch of its own.
        new LocationFunction(app).getLocationAsync(52.23, 21.0, locations -> outcome.success(locations));
        outcome.await();
        List<Location> locations = (List<Location>) outcome.value;
        // Nearest first: Centrum (ident 103) leads here, though it is not among the first two of
        // the plain list in locationsWithOpenHours.
        Assert.assertEquals("Centrum;Old Town;Oliwa;", names(locations));
        Assert.assertEquals("08:00", locations.get(0).getOpenWorkDaysFrom());
        Assert.assertEquals(103, locations.get(0).getLocationIdent());
    }

    @Test
    public void categoriesAllTopAndChildren() throws Exception {
        // 5 in all, of which two are top level and two are children of category 1.
        Assert.assertEquals(5, ((List<?>) categories(-1).value).size());
        Assert.assertEquals("Shoes;Clothes;", names((List<?>) categories(0).value));
        Assert.assertEquals("Running;Boots;", names((List<?>) categories(1).value));

        // A key with base64 characters reaches the server as it is, in a query string too
        metaData().putString("com.humanoitgroup.ixlera.ApiKey", "k3y+Q/w=");
        categories(1);
        List<JSONObject> sent = backEnd.calls("/product/category-children");
        // The last recorded call is the one just made; "+", "/" and "=" must arrive unchanged,
        // although "+" in a query string is commonly read as a space.
        Assert.assertEquals("k3y+Q/w=", sent.get(sent.size() - 1).getString("apikey"));
    }

    @Test
    public void productsOfACategoryWithOffset() throws Exception {
        ProductFunction function = new ProductFunction(app);
        function.setLimit(2);
        function.setOffset(1);
        Outcome outcome = new Outcome();
        function.getProducts(new ProductCallback() {
            public void onSuccess(ArrayList<Product> products) { outcome.success(products); }
            public void onError(int code, String message, String description) { outcome.error(code); }
        }, 11);
        outcome.await();
        List<Product> products = (List<Product>) outcome.value;
        Assert.assertEquals("Road runner;Track spike;", names(products));
        // Delta 0 demands the exact price 89.0.
        Assert.assertEquals(89.0, products.get(0).getPriceSell(), 0);
        // Products carry their features as key/value objects, the first keyed "Color".
        Assert.assertEquals("Color", products.get(0).getProductFeature().get(0).getKey());
    }

    @Test
    public void productFeatures() throws Exception {
        Outcome outcome = new Outcome();
        // Features of product 501, each a SimpleIxleraObject with a key and a value.
        new ProductFeatureFunction(app).getAsyncProductFeature(501, new ProductFeatureCallback() {
            public void onSuccess(ArrayList<SimpleIxleraObject> features) { outcome.success(features); }
            public void onError(int code, String message, String description) { outcome.error(code); }
        });
        outcome.await();
        List<SimpleIxleraObject> features = (List<SimpleIxleraObject>) outcome.value;
        Assert.assertEquals(2, features.size());
        Assert.assertEquals("Color=blue", features.get(0).getKey() + "=" + features.get(0).getValue());
    }

    @Test
    public void availabilityPerLocationForASize() throws Exception {
        Outcome outcome = new Outcome();
        // Looks up item TR1 in size 42; this callback reports errors as (body, status), the
        // reverse order of the others.
        new ProductAvailabilityFunction(app).getAsyncAvailability("TR1", "42", new ProductAvailabilityCallback() {
            public void onCallback(ArrayList<ProductAvailability> availability) { outcome.success(availability); }
            public void onError(String body, int status) { outcome.error(status); }
        });
        outcome.await();
        List<ProductAvailability> availability = (List<ProductAvailability>) outcome.value;
        Assert.assertEquals(1, availability.size());
        Assert.assertEquals("TR1 42", availability.get(0).getItemIndex() + " " + availability.get(0).getSize());
        // One entry, available in exactly one location, ident 101.
        Assert.assertEquals(101, availability.get(0).getAvailableInLocation().get(0).getLocationIdent());
        Assert.assertEquals(1, availability.get(0).getAvailableInLocation().size());
        JSONObject sent = backEnd.calls("/product/combination-location-avail-ident").get(0);
        // The size goes out under the capitalised key "Size" as the string "42".
        Assert.assertEquals("42", sent.getString("Size"));
    }

    @Test
    public void screenBlocksInOrderAndTheirDetails() throws Exception {
        Outcome list = new Outcome();
        // Separate Outcome objects, since each call reports to its own callback.
        Outcome details = new Outcome();
        new BoxApiFunction(app).loadScreenBlocks(new BoxComplete() {
            public void onSuccess(ArrayList<MPBox> boxes) { list.success(boxes); }
            public void onError(int code, String message, String text) { list.error(code); }
        });
        list.await();
        // Names in the order the callback delivers them.
        Assert.assertEquals("Welcome;Promotions;Coupons;", names((List<?>) list.value));

        // Details are requested by block uuid; the reply is still a list, whose first block is
        // b-3.
        new BoxApiFunction(app).loadBlocksDetails("b-3", new BoxComplete() {
            public void onSuccess(ArrayList<MPBox> boxes) { details.success(boxes); }
            public void onError(int code, String message, String text) { details.error(code); }
        });
        details.await();
        Assert.assertEquals("b-3", ((List<MPBox>) details.value).get(0).getUuid());
    }
}
