package com.iu.clipbucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.widget.EditText;

import com.iu.utils.Config;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void emptyPasswordIsRefusedAndNothingIsSent() throws Exception {
        String old = Config.logInURL;
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            Config.logInURL = "http://127.0.0.1:" + server.getLocalPort() + "/api_public/login/";
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            ((EditText) login.findViewById(R.id.login_username)).setText("user");
            login.findViewById(R.id.login_button).performClick();
            ShadowLooper.idleMainLooper();

            assertEquals(login.getString(R.string.login_empty_field), ShadowToast.getTextOfLatestToast());
            server.setSoTimeout(1000);
            try {
                server.accept().close();
                fail("a login request was sent");
            } catch (SocketTimeoutException expected) {
            }
        } finally {
            Config.logInURL = old;
        }
    }
}
