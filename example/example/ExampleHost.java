/*
 * Drives a host app through the SDK's client flow under Robolectric. It starts the back end with
 * an API key, writes the same key into the app's manifest meta-data, then registers, logs in and
 * reads the profile. Each SDK call is asynchronous and reports to an anonymous callback that
 * prints the outcome and sets the shared done flag. waitForCallback runs the main looper until
 * that flag is set and then clears it, so the three steps run strictly one after another. The back
 * end is stopped only after the last step has returned.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.ixlera.sdk.client.ClientData;
import com.ixlera.sdk.client.ClientDataCallback;
import com.ixlera.sdk.client.ClientDataFunction;
import com.ixlera.sdk.client.ClientLoginCallback;
import com.ixlera.sdk.client.ClientSession;
import com.ixlera.sdk.client.IxleraLogin;
import com.ixlera.sdk.client.IxleraRegister;
import com.ixlera.sdk.client.RegisterCallback;

import backend.BackEndStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A host app's use of the SDK, run under Robolectric against the back end stand-in: it registers a
 * client, logs in and reads the profile. Run it with: mvn -B -q test -Dtest=ExampleHost
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Set by whichever callback fires, success and error alike; waitForCallback polls it and
     * resets it before the next step starts.
     */
    private boolean done;

    @Test
    public void registerLogInAndReadTheProfile() throws Exception {
        BackEndStub backEnd = BackEndStub.startForSdk("example-api-key");
        Application app = RuntimeEnvironment.getApplication();
        // The host app's manifest carries its API key as meta-data.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // A fresh Bundle replaces any meta-data the package already had, so the key below is its
        // only entry.
        info.metaData = new Bundle();
        // Same value as the one given to startForSdk above.
        info.metaData.putString("com.humanoitgroup.ixlera.ApiKey", "example-api-key");

        new IxleraRegister(app).registerClient("secret1", "ann@shop.test", new RegisterCallback() {
            public void onSuccess() { System.out.println("registered ann@shop.test"); done = true; }
            public void onError(int code, String message, String text) { System.out.println("register failed: " + code); done = true; }
        });
        // Returns once the register callback has reported, so login is issued only afterwards.
        waitForCallback();

        new IxleraLogin(app).loginUser("secret1", "ann@shop.test", new ClientLoginCallback() {
            public void onSuccess(ClientSession session) { System.out.println("logged in, token " + session.getLoginToken()); done = true; }
            public void onError(int code, String message, String text) { System.out.println("login failed: " + code); done = true; }
        });
        waitForCallback();

        // Issued only after the login callback has reported.
        new ClientDataFunction(app).getUserData(new ClientDataCallback() {
            public void onSuccess(ClientData data) {
                System.out.println("profile: email=" + data.getEmail() + " firstname=" + data.getFirstname()
                        + " lastname=" + data.getLastname() + " city=" + data.getCity());
                done = true;
            }
            public void onError(int code, String message, String text) { System.out.println("profile failed: " + code); done = true; }
        });
        waitForCallback();
        backEnd.stop();
    }

    /** Callbacks arrive on the main thread: run its looper until one has. */
    private void waitForCallback() throws InterruptedException {
        // Up to 100 rounds of idle plus a 50 ms sleep, about five seconds; if no callback arrives
        // by then, the loop simply ends and the next step runs anyway.
        for (int i = 0; i < 100 && !done; i++) {
            // Runs the tasks already queued on the main looper; the sleep gives the request time
            // to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Cleared here so that the next step waits for its own callback rather than seeing this
        // one's flag.
        done = false;
    }
}
