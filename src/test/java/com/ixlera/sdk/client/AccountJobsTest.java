/*
 * Drives the SDK's client-account jobs (registration, password and Facebook login, profile read
 * and update, password change and reset, logout and notification subscription) against the
 * in-process back end, and checks both what the callbacks report and what the back end was sent.
 * Each job is asynchronous: a test hands it a callback that records success or an error code in an
 * Outcome, then blocks on that Outcome before asserting. The helpers register, login and loggedIn
 * come from SdkTest and give the same kind of Outcome or a ClientSession. Several tests rely on
 * ClientSession keeping one stored session per app, which a failed login does not create and
 * logout clears.
 */
package com.ixlera.sdk.client;

import com.ixlera.sdk.NoDataApiCallback;
import com.ixlera.sdk.SdkTest;
import com.ixlera.sdk.http.IxleraValuePair;
import com.ixlera.sdk.http.Response;

import java.util.Iterator;

import org.json.JSONObject;
import org.junit.Assert;
import org.junit.Test;

public class AccountJobsTest extends SdkTest {

    /**
     * Adapts any job that takes a NoDataApiCallback to an Outcome. The job gets a callback that
     * marks success with no value or keeps only the error code, dropping message and errors. The
     * method returns only after one of the two has fired.
     */
    private Outcome noData(java.util.function.Consumer<NoDataApiCallback> job) throws InterruptedException {
        Outcome outcome = new Outcome();
        job.accept(new NoDataApiCallback() {
            public void onSuccess() { outcome.success(null); }
            public void onError(int code, String message, String errors) { outcome.error(code); }
        });
        outcome.await();
        return outcome;
    }

    @Test
    public void registerCreatesTheClientOnceOnly() throws Exception {
        Assert.assertTrue(register("secret1", "ann@shop.test").ok);
        Assert.assertEquals("ann@shop.test", backEnd.client("ann@shop.test").getString("email"));

        // The same email with another password still counts as an existing client, so the check is
        // by email alone. The code is compared with IxleraRegister's constants, so those must
        // match what the back end sends.
        Assert.assertEquals(IxleraRegister.CLIENT_EXISTS, register("other12", "ann@shop.test").code);
        // The password here is valid, so only the malformed address can cause this refusal.
        Assert.assertEquals(IxleraRegister.INCORRECT_MAIL, register("secret1", "not-an-email").code);
    }

    @Test
    public void loginStoresTheSessionAndFetchesTheProfile() throws Exception {
        ClientSession session = loggedIn("bob@shop.test");

        // getClientSession returns the very object handed to the login callback, not a second
        // instance.
        Assert.assertSame(session, ClientSession.getClientSession(app));
        Assert.assertEquals("bob@shop.test", session.getClientData().getEmail());
        // The first call to /client/ after login carries the new session token, so login includes
        // fetching the profile.
        Assert.assertEquals(session.getLoginToken(), backEnd.calls("/client/").get(0).getString("token"));

        // Clearing the cached singleton by reflection forces getClientSession to rebuild the
        // session from state kept outside that field. Token and email must both survive, so login
        // has to keep both there.
        setStatic(ClientSession.class, "clientSessionInstance", null);
        ClientSession rebuilt = ClientSession.getClientSession(app);
        Assert.assertEquals(session.getLoginToken(), rebuilt.getLoginToken());
        Assert.assertEquals("bob@shop.test", rebuilt.getClientData().getEmail());
    }

    @Test
    public void loginWithAWrongPasswordFails() throws Exception {
        register("secret1", "cid@shop.test");
        Outcome outcome = login("wrong12", "cid@shop.test");
        Assert.assertFalse(outcome.ok);
        // A wrong password surfaces as 403 through onError and leaves no session stored for app.
        Assert.assertEquals(403, outcome.code);
        Assert.assertNull(ClientSession.getClientSession(app));
    }

    @Test
    public void facebookLoginOpensASession() throws Exception {
        Outcome outcome = new Outcome();
        new Facebook(app).login(new ClientLoginCallback() {
            public void onSuccess(ClientSession session) { outcome.success(session); }
            public void onError(int code, String message, String text) { outcome.error(code); }
        }, "fb-user-token");
        outcome.await();

        Assert.assertTrue(outcome.ok);
        JSONObject sent = backEnd.calls("/client/login/facebook").get(0);
        // No app id is passed to login, so Facebook(app) takes it from app; the test expects
        // fb-app-1 to be sent.
        Assert.assertEquals("fb-app-1", sent.getString("appid"));
        Assert.assertEquals("fb-user-token", sent.getString("accesstoken"));
        // The session token comes from the back end's login answer, not from the Facebook token.
        Assert.assertNotNull(((ClientSession) outcome.value).getLoginToken());
    }

    @Test
    public void readAndUpdateTheProfileWithCustomData() throws Exception {
        loggedIn("dan@shop.test");
        ClientData changed = new ClientData();
        changed.setFirstname("Dan");
        changed.setCity("Gdansk");
        changed.addDataToCustom("shoeSize", "44");

        Outcome updated = new Outcome();
        new ClientDataFunction(app).updateUserData(changed, new ClientDataCallback() {
            public void onSuccess(ClientData data) { updated.success(data); }
            public void onError(int code, String message, String text) { updated.error(code); }
        });
        updated.await();
        // The update's callback receives the profile as the back end returns it after the change.
        Assert.assertEquals("Dan", ((ClientData) updated.value).getFirstname());

        Outcome read = new Outcome();
        new ClientDataFunction(app).getUserData(new ClientDataCallback() {
            public void onSuccess(ClientData data) { read.success(data); }
            public void onError(int code, String message, String text) { read.error(code); }
        });
        read.await();
        ClientData profile = (ClientData) read.value;
        Assert.assertEquals("Gdansk", profile.getCity());
        // The custom pair written above comes back as the first entry. Name and value are joined
        // so that one assertion checks both.
        Iterator<IxleraValuePair> custom = profile.getCustomDataIterator();
        IxleraValuePair size = custom.next();
        Assert.assertEquals("shoeSize=44", size.getName() + "=" + size.getValue());
        // One of the two calls above also refreshes the ClientData held by the stored session, so
        // it shows the new city without a new login.
        Assert.assertEquals("Gdansk", ClientSession.getClientSession(app).getClientData().getCity());
    }

    @Test
    public void aProfileWithoutCustomDataIsRead() {
        Response response = new Response();
        // The hand-built answer has no customData key, so this checks that parsing a profile
        // without it does not fail.
        response.setResponse("{\"code\":1,\"data\":{\"email\":\"jo@shop.test\",\"city\":\"Sopot\"}}", Response.TYPE_JSON);
        CreateClientData data = new CreateClientData();
        data.buildDataFromResponse(response);
        // The parsed profile is the first element of the list CreateClientData builds.
        Assert.assertEquals("Sopot", data.getArrayListObjects().get(0).getCity());
    }

    @Test
    public void changePasswordChangesWhatLoginChecks() throws Exception {
        ClientSession session = loggedIn("eve@shop.test");
        Outcome outcome = new Outcome();
        new ChangePassword(app).sendChangePassword(session, "newpass1", new ChangePasswordCallback() {
            public void onSuccess() { outcome.success(null); }
            public void onError(int code, String message, String text) { outcome.error(code); }
        });
        outcome.await();

        Assert.assertTrue(outcome.ok);
        // After the change the old password gets 403 and the new one logs in, so the change
        // reached what the server checks.
        Assert.assertEquals(403, login("secret1", "eve@shop.test").code);
        Assert.assertTrue(login("newpass1", "eve@shop.test").ok);
    }

    @Test
    public void resetRequestKnowsTheEmail() throws Exception {
        register("secret1", "fay@shop.test");
        Outcome known = new Outcome();
        Outcome unknown = new Outcome();
        new ResetPassword(app).resetPasswordRequest("fay@shop.test", new ResetPasswordCallback() {
            public void onSuccess() { known.success(null); }
            public void onError(int code, String message, String text) { known.error(code); }
        });
        // Both requests start before either is awaited, so they may run at once; each therefore
        // has its own Outcome.
        new ResetPassword(app).resetPasswordRequest("nobody@shop.test", new ResetPasswordCallback() {
            public void onSuccess() { unknown.success(null); }
            public void onError(int code, String message, String text) { unknown.error(code); }
        });
        known.await();
        unknown.await();
        Assert.assertTrue(known.ok);
        // An unregistered email is reported as 404 through onError.
        Assert.assertEquals(404, unknown.code);
    }

    @Test
    public void logoutEndsTheSessionHereAndOnTheServer() throws Exception {
        String token = loggedIn("gus@shop.test").getLoginToken();
        Outcome outcome = new Outcome();
        // logout takes a plain callback with no error path, so the lambda can only mark success.
        new LogoutFunction(app).logout(() -> outcome.success(null));
        outcome.await();

        Assert.assertNull(ClientSession.getClientSession(app));
        // The token sent to /client/logout is the one the session held before logout.
        Assert.assertEquals(token, backEnd.calls("/client/logout").get(0).getString("token"));
        Outcome read = new Outcome();
        ClientDataFunction function = new ClientDataFunction(app);
        // The token-taking getUserData returns its IxleraResponseObject directly instead of
        // calling back. It runs on its own thread, and its result is passed back through read.
        new Thread(() -> read.success(function.getUserData(token))).start();
        read.await();
        // Once the session is logged out, the server refuses the old token with 403.
        Assert.assertEquals(403, ((com.ixlera.sdk.function.IxleraResponseObject) read.value).getCode());

        Outcome readLoggedOut = new Outcome();
        // With no stored session, the callback form also ends in onError with 403.
        function.getUserData(new ClientDataCallback() {
            public void onSuccess(ClientData data) { readLoggedOut.success(data); }
            public void onError(int code, String message, String text) { readLoggedOut.error(code); }
        });
        readLoggedOut.await();
        Assert.assertEquals(403, readLoggedOut.code);
    }

    @Test
    public void subscribeToNotifications() throws Exception {
        Assert.assertTrue(noData(cb -> new ClientNotificationFunction(app).sendNotification("hal@shop.test", "weekly", cb)).ok);
        JSONObject sent = backEnd.calls("/client/subscribe-notification").get(0);
        Assert.assertEquals("hal@shop.test weekly", sent.getString("email") + " " + sent.getString("message"));
    }

    @Test
    public void withNoServerTheHttpStatusReachesOnError() throws Exception {
        backEnd.stop();
        Outcome outcome = register("secret1", "ivy@shop.test");
        // With the back end stopped no answer arrives, and registration is expected to report 500
        // through onError.
        Assert.assertEquals(500, outcome.code);
    }
}
