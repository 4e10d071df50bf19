package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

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
import fr.fentefen.lefigarov3.ui.fragments.settings.SettingsFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signing in from the settings on the account pages of the stand-in backend (stubs/server): the test plays the
 * browser's part (the form post and the authorization redirect), the sign-in screen exchanges the
 * code for tokens and loads the account, which the settings show (never premium). Then logging out
 * from the settings.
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
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // works run at once, as in WorkersTest (in this process, which the host's application info leaves unnamed)
        Configuration configuration = new Configuration.Builder().setExecutor(Runnable::run).setTaskExecutor(Runnable::run)
                .setDefaultProcessName(Application.getProcessName()).build();
        WorkManagerImpl.setDelegate(new WorkManagerImpl(host, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor()), true));
        host.setContentView(R.layout.activity_fragment_host);
        host.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, SettingsFragment.Companion.newInstance()).commitNow();
        host.findViewById(R.id.settings_account_connect).performClick();
        LoginWebViewActivity login = Robolectric.buildActivity(LoginWebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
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
        // the account shows in the settings, never premium
        TextView mail = host.findViewById(R.id.settings_account_user_mail);
        assertEquals(View.VISIBLE, mail.getVisibility());
        assertEquals("reader@mail.example", mail.getText().toString());
        assertFalse(host.findViewById(R.id.settings_account_user_icon).isSelected());
        assertFalse(UtilsBase.isPremium());

        host.findViewById(R.id.settings_account_logout_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag(LogoutDialog.TAG)).getView().findViewById(R.id.logout_button_accept).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, host.findViewById(R.id.settings_account_connect).getVisibility());
        assertNull(CommonsBase.sUser);
        assertNull(CommonsBase.sAgoraToken);
        assertEquals(LogoutWebViewActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
