/*
 * Checks how IxleraResponseObject reads a JSON Response through a SimpleIxleraData parser. The
 * success body has code 1 and a data object with one login field, and is expected to yield one
 * SimpleIxleraObject holding that value. The error body has code 10101 and no data, and is
 * expected to yield that code, its message and an empty data list. The private helpers build each
 * Response with TYPE_JSON and leave the response code unset.
 */
package test.com.ixlera.sdk;

import com.ixlera.sdk.data.SimpleIxleraData;
import com.ixlera.sdk.data.SimpleIxleraObject;
import com.ixlera.sdk.function.IxleraResponseObject;
import com.ixlera.sdk.http.Response;

import org.junit.Assert;
import org.junit.Test;

public class TestResponseObject
{
    @Test
    public void IxleraResponseObjectSuccessTest()
    {
        Response response = getSuccessResponse();

        IxleraResponseObject ixleraResponseObject = new IxleraResponseObject(response, new SimpleIxleraData());

        Assert.assertEquals(ixleraResponseObject.getCode(), 1);
        Assert.assertEquals(ixleraResponseObject.getData().size(), 1);

        // The cast assumes SimpleIxleraData produces SimpleIxleraObject entries.
        SimpleIxleraObject object = (SimpleIxleraObject) ixleraResponseObject.getData().get(0);
        Assert.assertTrue(object.getValue().equals("ee27aa18274b4ead15c17f27c872fda1"));
    }

    @Test
    public void IxleraResponseObjectErrorTest()
    {
        Response response = getErrorResponse();

        IxleraResponseObject ixleraResponseObject = new IxleraResponseObject(response, new SimpleIxleraData());

        Assert.assertEquals(ixleraResponseObject.getCode(), 10101);
        Assert.assertTrue(ixleraResponseObject.getMessage().equals("General.Request.InvalidMethod"));

        // The test expects an empty list, not null, when the body has no data key.
        Assert.assertEquals(ixleraResponseObject.getData().size(), 0);
    }


    /* PRIVATE */

    private Response getSuccessResponse()
    {
        String jsonBody = "{ \"code\" : 1, \"message\" : \"General.Status.Success\", \"data\" : {\"login\" : \"ee27aa18274b4ead15c17f27c872fda1\"}, \"description\": \"Test description\"}";
        Response response = new Response();
        response.setResponse(jsonBody, Response.TYPE_JSON);

        return response;
    }

    private Response getErrorResponse()
    {
        String jsonBody = "{ \"code\" : 10101, \"message\" : \"General.Request.InvalidMethod\", \"description\": \"Test error description\"}";
        Response response = new Response();
        response.setResponse(jsonBody, Response.TYPE_JSON);

        return response;
    }
}
