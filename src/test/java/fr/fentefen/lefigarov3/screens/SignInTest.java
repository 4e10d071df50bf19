package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.ui.activities.LoginWebViewActivity;
import fr.fentefen.lefigarov3.ui.activities.LogoutWebViewActivity;
import fr.fentefen.lefigarov3.ui.dialogs.LogoutDialog;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signing in on the account pages of the stand-in backend (stubs/server): the test plays the
 * browser's part (the form post and the authorization redirect), the sign-in screen exchanges the
 * code for tokens and loads the account, which is never premium. Then logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final OkHttpClient mBrowser = new OkHttpClient.Builder().followRedirects(false).build();

    @BeforeClass
    public static void serverUp() throws Exception {
        StandInBackendTest.serverUp();
    }

    @Test
    public void signInLoadsTheAccountThenLogOut() throws Exception {
        String server = CommonsBase.AGORA_CONNECT_SERVER;
        LoginWebViewActivity login = Robolectric.buildActivity(LoginWebViewActivity.class,
                new Intent().putExtra("type", 0).putExtra("login_from", 3)).setup().get();
        WebView webView = login.findViewById(R.id.webview);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // the logout page sends the browser back to the server, and the screen opens the login page
        assertTrue(client.shouldOverrideUrlLoading(webView, server));
        String loginPage = shadowOf(webView).getLastLoadedUrl();
        Response signedIn = mBrowser.newCall(new Request.Builder().url(server + "login").post(new FormBody.Builder()
                .add("email", "reader@mail.example").add("password", "green-fairway")
                .add("redirect_uri", Uri.parse(loginPage).getQueryParameter("redirect_uri")).build()).build()).execute();
        assertTrue(client.shouldOverrideUrlLoading(webView, signedIn.header("Location")));
        Response authorized = mBrowser.newCall(new Request.Builder().url(shadowOf(webView).getLastLoadedUrl())
                .header("Cookie", signedIn.header("Set-Cookie").split(";")[0]).build()).execute();
        assertTrue(client.shouldOverrideUrlLoading(webView, authorized.header("Location")));

        for (int i = 0; i < 100 && !login.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(login.isFinishing());
        assertEquals("reader@mail.example", CommonsBase.sUser.getEmail());
        assertFalse(UtilsBase.isPremium());

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        LogoutDialog.newInstance().show(host.getSupportFragmentManager(), LogoutDialog.TAG);
        shadowOf(Looper.getMainLooper()).idle();
        host.getSupportFragmentManager().findFragmentByTag(LogoutDialog.TAG).getView().findViewById(R.id.logout_button_accept).performClick();

        assertNull(CommonsBase.sUser);
        assertNull(CommonsBase.sAgoraToken);
        assertEquals(LogoutWebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
