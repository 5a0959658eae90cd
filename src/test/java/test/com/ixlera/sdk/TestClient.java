/*
 * Sets up a JUnit test class with a Mockito mock of HttpConnection, which initMocks fills in
 * before each test. Its one test asserts constants, and prepareRegisterOkResponse builds a 200
 * JSON Response carrying code 1.
 */
package test.com.ixlera.sdk;

import com.ixlera.sdk.http.HttpConnection;
import com.ixlera.sdk.http.Response;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.mockito.Mock;
import org.mockito.MockitoAnnotations;

public class TestClient
{
    @Mock
    private HttpConnection httpConnection;

    @Before
    public void start()
    {
        MockitoAnnotations.initMocks(this);
    }

    @Test
    public void testTest()
    {
        Assert.assertTrue(true);
        Assert.assertEquals(1, 1);
    }

    private Response prepareRegisterOkResponse()
    {
        Response response = new Response();
        response.setResponseCode(200);
        response.setResponse("{ \"code\" : 1, \"message\" : \"General.Status.Success\", \"description\": \"Test description\"}", Response.TYPE_JSON);
        return response;
    }
}
