package fr.fentefen.lefigarov3.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.communication.StandInBackendTest;
import fr.fentefen.lefigarov3.launch.AppLauncher;
import fr.fentefen.lefigarov3.ui.activities.LoginWebViewActivity;
import fr.fentefen.lefigarov3.ui.activities.LogoutWebViewActivity;
import fr.fentefen.lefigarov3.ui.dialogs.LogoutDialog;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signing in from the menu of the running app on the account pages of the stand-in backend
 * (stubs/server), then logging out from the settings. The test is the web view's engine (it loads
 * what a screen asks for and hands each redirect to the screen's client, as a device does) and the
 * reader who fills the form: a wrong password gives the form's error, the right one the account,
 * which the settings show (never premium).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    private final List<Cookie> mCookies = new ArrayList<>();
    private final OkHttpClient mEngine = new OkHttpClient.Builder().followRedirects(false).cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
            for (Cookie cookie : cookies) {
                mCookies.removeIf(kept -> kept.name().equals(cookie.name()));
                mCookies.add(cookie);
            }
        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl url) {
            List<Cookie> sent = new ArrayList<>();
            for (Cookie cookie : mCookies) {
                if (cookie.matches(url) && cookie.expiresAt() > System.currentTimeMillis()) sent.add(cookie);
            }
            return sent;
        }
    }).build();
    private String mPageUrl;

    @BeforeClass
    public static void serverUp() throws Exception {
        StandInBackendTest.serverUp();
    }

    /**
     * Loads the request in the web view, following redirects through its client: the page it
     * stops on, or null when the client took the navigation and loaded nothing new.
     */
    private String load(WebView webView, Request request) throws IOException {
        while (true) {
            String next;
            try (Response response = mEngine.newCall(request).execute()) {
                if (!response.isRedirect()) {
                    mPageUrl = response.request().url().toString();
                    return response.body().string();
                }
                next = URI.create(response.request().url().toString()).resolve(response.header("Location")).toString();
            }
            String loaded = shadowOf(webView).getLastLoadedUrl();
            if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, next)) {
                request = new Request.Builder().url(next).build();
            } else if (!loaded.equals(shadowOf(webView).getLastLoadedUrl())) {
                request = new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build();
            } else {
                return null;
            }
        }
    }

    private String open(Activity screen) throws IOException {
        WebView webView = screen.findViewById(R.id.webview);
        return load(webView, new Request.Builder().url(shadowOf(webView).getLastLoadedUrl()).build());
    }

    /** The reader fills the page's form and sends it. */
    private String signIn(Activity screen, String page, String password) throws IOException {
        Matcher action = Pattern.compile("action='([^']*)'").matcher(page);
        Matcher redirect = Pattern.compile("name='redirect_uri' type='hidden' value='([^']*)'").matcher(page);
        assertTrue(page, action.find() && redirect.find());
        return load(screen.findViewById(R.id.webview), new Request.Builder().url(URI.create(mPageUrl).resolve(action.group(1)).toString())
                .post(new FormBody.Builder().add("email", "reader@mail.example").add("password", password).add("redirect_uri", redirect.group(1)).build()).build());
    }

    @Test
    public void signInFromTheMenuThenLogOutFromTheSettings() throws Exception {
        AppLauncher host = new AppLauncher();
        Activity main = host.launchPastNotice(AppLauncher::showsFeed, 60000);
        main.findViewById(R.id.main_tab_menu).performClick();
        host.runUntil(activity -> main.findViewById(R.id.menu_user_login) != null, 10000);
        main.findViewById(R.id.menu_user_login).performClick();
        Activity login = host.runUntil(activity -> activity instanceof LoginWebViewActivity, 10000);

        // the screen starts on the logout page, which sends it back to the server: the sign-in form
        String form = open(login);
        assertTrue(form, form.contains("name='password'") && !form.contains("Identifiants incorrects"));
        String error = signIn(login, form, "bogey");
        assertTrue(error, error.contains("Identifiants incorrects"));
        // the right password: the screen exchanges the code for tokens, loads the account and closes
        assertNull(signIn(login, error, "green-fairway"));
        host.runUntil(activity -> login.isFinishing(), 20000);
        assertTrue(login.isFinishing());

        // the account shows in the settings, never premium
        main.findViewById(R.id.menu_settings).performClick();
        host.runUntil(activity -> main.findViewById(R.id.settings_account_user_mail) != null, 10000);
        TextView mail = main.findViewById(R.id.settings_account_user_mail);
        assertEquals(View.VISIBLE, mail.getVisibility());
        assertEquals("reader@mail.example", mail.getText().toString());
        assertFalse(main.findViewById(R.id.settings_account_user_icon).isSelected());
        assertFalse(UtilsBase.isPremium());

        main.findViewById(R.id.settings_account_logout_layout).performClick();
        host.runUntil(activity -> ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(LogoutDialog.TAG) != null, 10000);
        ((DialogFragment) ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(LogoutDialog.TAG)).getView().findViewById(R.id.logout_button_accept).performClick();
        Activity logout = host.runUntil(activity -> activity instanceof LogoutWebViewActivity, 10000);

        assertEquals(View.VISIBLE, main.findViewById(R.id.settings_account_connect).getVisibility());
        assertNull(CommonsBase.sUser);
        assertNull(CommonsBase.sAgoraToken);
        // the logout page sends the screen back to the server, and the screen closes
        assertNull(open(logout));
        assertTrue(logout.isFinishing());
    }
}
