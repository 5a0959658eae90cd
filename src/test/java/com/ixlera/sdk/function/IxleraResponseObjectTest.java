/*
 * Checks that IxleraResponseObject falls back to the HTTP status as its code when the response has
 * no JSON body, whether the body is missing or is HTML.
 */
package com.ixlera.sdk.function;

import com.ixlera.sdk.data.SimpleIxleraData;
import com.ixlera.sdk.http.Response;

import org.junit.Assert;
import org.junit.Test;

public class IxleraResponseObjectTest {

    @Test
    public void withoutJsonBodyTheCodeIsTheHttpStatus() {
        Response noBody = new Response();
        noBody.setResponseCode(500);
        Assert.assertEquals(500, new IxleraResponseObject(noBody, new SimpleIxleraData()).getCode());

        Response html = new Response();
        html.setResponseCode(200);
        html.setResponse("<html>maintenance</html>", Response.TYPE_HTML);
        // A null data argument is accepted when the body is not JSON.
        Assert.assertEquals(200, new IxleraResponseObject(html, null).getCode());
    }
}
