/*
 * Checks that PromotionsData builds Promotion objects from a JSON Response. The test wraps a
 * canned body in a 200 Response and parses it. It expects one promotion named promotion1 with
 * value 10, discount code 983df, and two location idents taken from the locations array.
 */
package test.com.ixlera.sdk;

import com.ixlera.sdk.http.Response;
import com.ixlera.sdk.promotions.Promotion;
import com.ixlera.sdk.promotions.PromotionsData;

import java.util.ArrayList;

import org.junit.Assert;
import org.junit.Test;

public class TestPromotion
{
    @Test
    public void PromotionDataClassTest()
    {
        Response response = new Response();
        response.setResponseCode(200);
        response.setResponse(getJsonString(), "application/json");

        PromotionsData promotionsData = new PromotionsData();
        promotionsData.buildDataFromResponse(response);

        ArrayList<Promotion> promotions = promotionsData.getArrayListObjects();

        Assert.assertEquals(promotions.size(), 1);

        String[] location = promotions.get(0).getLocationIdents();
        Assert.assertEquals(location.length, 2);

        Promotion p = promotions.get(0);

        Assert.assertEquals(p.getName(), "promotion1");
        // A delta of 0 requires the double value to equal 10 exactly.
        Assert.assertEquals(p.getValue(), 10d, 0);
        Assert.assertEquals(p.getDiscountCode(), "983df");

    }

    private String getJsonString()
    {
        // The body nests the promotion list under data.items; the expected values in the test come
        // from its name, value, discountCode and locations fields.
        return "{\"data\": {\"items\": [ {" +
                "  \"id\": 2, " +
                "  \"name\": \"promotion1\", " +
                "  \"start\": \"2015-02-16\", " +
                "  \"end\": \"2015-02-19\", " +
                "  \"description\": \"opis promocji\", " +
                "  \"path\": \"0\u001e_1424148504.jpg\", " +
                "  \"value\": 10, " +
                "  \"unit\": \"percent\", " +
                "  \"discountCode\": \"983df\", " +
                "  \"locations\": [\"idn1\", \"idn2\"]" +
                " } ]}}";
    }
}
