/*
 * Builds the main screen's tab bar and switches among four tab fragments kept in main_container
 * under fixed tags, hiding the others rather than removing them so each keeps its state. Screens
 * opened over the tabs go to fragment_container on the back stack, and selecting any tab first
 * pops that whole stack. The current tab is saved in the instance state and chosen again on
 * recreation, while deep links, from a fresh start or onNewIntent, clear the stack and pick the
 * tab. The activity also flags in CommonsBase whether it is alive or was recreated, and starts and
 * stops the interstitial and the orientation observer with itself.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.MainInterstitial;
import fr.fentefen.lefigarov3.helpers.MainInterstitialHost;
import fr.fentefen.lefigarov3.ui.activities.helper.FlashHost;
import fr.fentefen.lefigarov3.ui.activities.helper.MainActivityInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.activities.helper.StatSenderHost;
import fr.fentefen.lefigarov3.ui.fragments.FavouritesFragment;
import fr.fentefen.lefigarov3.ui.fragments.FlashFragment;
import fr.fentefen.lefigarov3.ui.fragments.HomePageFragment;
import fr.fentefen.lefigarov3.ui.fragments.MaUneFragment;
import fr.fentefen.lefigarov3.ui.fragments.MenuFragment;
import fr.fentefen.lefigarov3.ui.fragments.helpers.StatsSender;
import fr.fentefen.lefigarov3.utils.UtilsBase;

/**
 * Main screen: four tabs (home page, Ma Une, flashes, menu) in main_container, and the screens
 * the tabs open (sections, favourites, settings...) stacked over them in fragment_container.
 */
public class MainActivity extends AppCompatActivity implements MainActivityInterface, FlashHost, StatSenderHost, MainInterstitialHost {

    /**
     * Tab indexes: each is also the position of its view id in TAB_VIEWS and of its fragment tag
     * in TAB_TAGS, so the three must stay in the same order.
     */
    private static final int TAB_HP = 0;
    private static final int TAB_MA_UNE = 1;
    private static final int TAB_FLASH = 2;
    private static final int TAB_MENU = 3;

    private static final int[] TAB_VIEWS = {R.id.main_tab_hp, R.id.main_tab_ma_une, R.id.main_tab_flash, R.id.main_tab_menu};
    private static final String[] TAB_TAGS = {"hp", "ma_une", "flash", "menu"};

    /**
     * Stays -1 until the first selectTab, so that call never hits the early return and selectTab
     * can tell a first show from a switch.
     */
    private int mCurrentTab = -1;
    private MainInterstitial mMainInterstitial;
    private SettingsContentObserver mObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shared flags: the first holds only while this activity exists and is cleared in
        // onDestroy; the second records whether this creation restores saved state.
        CommonsBase.isMainActivityInStack = true;
        CommonsBase.sMainActivityWasRecreated = savedInstanceState != null;
        setContentView(R.layout.activity_main);
        for (int i = 0; i < TAB_VIEWS.length; i++) {
            final int tab = i;
            // Copy of the loop index, because the lambda needs an effectively final value.
            findViewById(TAB_VIEWS[i]).setOnClickListener(v -> selectTab(tab));
        }
        int tab = TAB_HP;
        if (savedInstanceState != null) {
            // Restores the tab stored by onSaveInstanceState; the tab fragments come back under
            // their tags, so selectTab finds them and only shows and hides.
            tab = savedInstanceState.getInt("tab", TAB_HP);
        }
        selectTab(tab);
        if (savedInstanceState == null) {
            // Only on a fresh start: getIntent returns the same intent after recreation, and
            // handling it again would override the restored tab.
            handleDeepLink(getIntent());
            // The consent notice, over the main screen, while the reader has made no choice
            CommonsBase.sAppConsent.presentNotice(false);
        }
        mMainInterstitial = new MainInterstitial(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent);
    }

    /**
     * Paths accepted from MainDeeplinkActivity: "" and "hp" (home), "flash", "favourites" and
     * "calendar" (no calendar screen: home).
     */
    private void handleDeepLink(Intent intent) {
        // Only VIEW intents that carry a URI count as deep links; anything else leaves the current
        // tab as it is.
        if (intent == null || !Intent.ACTION_VIEW.equals(intent.getAction()) || intent.getData() == null) {
            return;
        }
        Uri data = intent.getData();
        // Every slash is removed, so "/flash" and "/flash/" both become "flash"; a null path
        // becomes "", which falls through to the home tab.
        String path = data.getPath() == null ? "" : data.getPath().replace("/", "");
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        if ("flash".equals(path)) {
            selectTab(TAB_FLASH);
        } else if ("favourites".equals(path)) {
            // Favourites open over the home tab, so going back from them lands on home.
            selectTab(TAB_HP);
            openFavourites();
        } else {
            selectTab(TAB_HP);
        }
    }

    /**
     * Makes a new fragment for a tab index; any index other than 1, 2 or 3 gives the home page.
     */
    private Fragment createTab(int tab) {
        switch (tab) {
            case TAB_MA_UNE:
                return MaUneFragment.newInstance();
            case TAB_FLASH:
                return FlashFragment.newInstance();
            case TAB_MENU:
                return MenuFragment.Companion.newInstance();
            default:
                return HomePageFragment.newInstance();
        }
    }

    /**
     * Any selection, even of the current tab, first pops everything stacked over the tabs. The
     * chosen tab's fragment is shown, or added under its tag on first use; the others are hidden,
     * and each tab view's selected state follows. Example: going from tab 0 to 2 when only "hp"
     * exists, the loop adds "flash", hides "hp" and leaves the absent "ma_une" and "menu" alone.
     */
    private void selectTab(int tab) {
        FragmentManager manager = getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        // Reselecting the tab already shown only closes the screens over it.
        if (tab == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < TAB_TAGS.length; i++) {
            Fragment fragment = manager.findFragmentByTag(TAB_TAGS[i]);
            if (i == tab) {
                if (fragment == null) {
                    transaction.add(R.id.main_container, createTab(i), TAB_TAGS[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            findViewById(TAB_VIEWS[i]).setSelected(i == tab);
        }
        // Committed synchronously so that findFragmentByTag below already sees a tab fragment
        // added in this transaction.
        transaction.commitNow();
        // Read before mCurrentTab is overwritten.
        boolean firstShow = mCurrentTab == -1;
        mCurrentTab = tab;
        Fragment shown = manager.findFragmentByTag(TAB_TAGS[tab]);
        // A tab added now sends its stat when it starts; one shown again sends it here.
        if (!firstShow && shown instanceof StatsSender && shown.isAdded()) {
            ((StatsSender) shown).sendStat();
        }
    }

    @Override
    public void openFavourites() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The same animations are given for pop, so going back replays them.
        transaction.setCustomAnimations(R.anim.enter_fragment, R.anim.exit_fragment, R.anim.enter_fragment, R.anim.exit_fragment);
        transaction.replace(R.id.fragment_container, FavouritesFragment.newInstance());
        // On the back stack: back closes it, isOverlayed reports true meanwhile, and any selectTab
        // pops it.
        transaction.addToBackStack(null);
        // Allowed even after the state was saved, at the risk of losing this transaction if the
        // activity is then restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void moveToFlashTab() {
        selectTab(TAB_FLASH);
    }

    @Override
    public boolean isOverlayed() {
        // Any back-stack entry means a screen in fragment_container covers the tabs.
        return getSupportFragmentManager().getBackStackEntryCount() > 0;
    }

    @Override
    public void interstitialDisplayed() {
    }

    @Override
    public void interstitialFailed(boolean fromBackgroundDownload) {
    }

    @Override
    public void onBackPressed() {
        // Back on a tab other than home with nothing stacked goes to the home tab; otherwise the
        // default handling pops the stack, or leaves from home.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0 && mCurrentTab != TAB_HP) {
            selectTab(TAB_HP);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered at each start and removed in onStop, so orientation changes are followed only
        // while the activity is visible; the returned observer is kept for the removal.
        mObserver = UtilsBase.defineOrientationAndSetListener(this);
        mMainInterstitial.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        UtilsBase.unRegisterListener(this, mObserver);
        mMainInterstitial.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to select the same tab.
        outState.putInt("tab", mCurrentTab);
    }

    @Override
    protected void onDestroy() {
        CommonsBase.isMainActivityInStack = false;
        super.onDestroy();
    }

}
