package fr.fentefen.lefigarov3.data.model;

/**
 * Field initializers are the defaults. formatConfiguration then clamps only the ad counters and
 * game-ad values. Every other field reaches callers unchanged.
 */
public class Configuration {

    /**
     * Lowest period allowed for Nexus and diaporama ads. A period of 1 would put an ad on every
     * item.
     */
    private static final int MINIMAL_AD_COUNTER = 2;

    /**
     * Video Preroll/Postroll options
     */
    private int firstPostrollVideoAd = 1;
    private int postrollVideoAdPeriod = 1;

    // Version minimale de l'application
    private int versionCode = 0;

    // Nexus
    private int nexusAds = 3;
    private int initialNexusCounter = 2;

    // Diaporama Ads
    private int initialDiaporamaAdsCounter = -1;
    private int diaporamaAdsPeriod = -1;

    // Nexus additionel: apres un certain nombre de fois ou l'utilisateur n'a pas swipe()
    private int noSwipeNexusCounter = 5;

    private int articleFirstBlocPosition = 3;

    /**
     * Neither this nor the other -1 defaults are checked by formatConfiguration, so callers
     * receive -1 as is.
     */
    private int articleSecondBlocPosition = -1;

    private int articleThirdBlocPosition = -1;

    // Video Ads Preroll Period
    private int firstPrerollVideoAd = 1;
    private int prerollVideoAdPeriod = 1;

    private boolean isNexusEnable = true;

    // If set to false do not display Taboola ads
    private boolean isTaboolaEnable = true;

    // If set to false do not display Krux trackers
    private boolean isKruxEnable = true;

    private boolean isArticleTagsAfterBottomAds = false;

    private boolean isBannerArticleEnable = true;

    // Notifications
    private boolean canShowPremiumOptionInNotifications = false;

    // Program detail: Blocs
    private boolean isFirstBlocProgramDetail = true;
    private boolean isSecondBlocProgramDetail = true;

    // Emplacement du bloc sur l'Hp
    private int favouriteBlocPosition = -1;

    // Autres apps du groupe fenbelix
    private boolean isOtherAppButtonEnabled = false;

    /**
     * Not clamped. A zero or negative period from the data reaches callers unchanged.
     */
    private int adHpPositionFirst = 8;
    private int adHpPositionPeriod = 10;

    // enable report issue widget alos for articles
    private boolean enableReportIssueAlsoForArticles = false;

    // 7 Lettres: Max propositions des mots
    private int sevenLettersDailyLimit = 1;
    // Le mot juste
    private int countItRightDailyLimit = 1;

    private boolean isReportIssueAfterBottomAds = true;

    // Creates more text space on Game HP Card (hides image)
    private boolean useNewGameHPCard = false;

    // Default selection in subscription screen
    private int defaultSubscriptionPlan = 1;

    // Display Ad poster on some splashscreen
    private boolean useAdSplashscreen = false;

    // activer la demande du video banner
    private boolean allowAppNexusBannerVideoDemand = false;

    // activer l'affichage des pub app quotidien dans la page d'accueil
    private boolean gameAppAdInHpEnable = false;

    // Position de la zone pub app dans la page d'accueil
    private int gameAppAdInHpPosition = 7;

    // The version control the display of the ads.
    private int gameAppAdInHpVersion = 0;

    // Paywall Varient on OnBoarding
    private int paywallVariant = 0;

    // Landing page variant on OnBoarding
    private int landingPageVariant = 0;

    // Elections
    private int electionsWidget = -1;

    // Display bourse on paywall.
    private boolean boursePaywallDisplayed = false;

    // Display subscription pricing in onboarding
    private int displaySubscribeTop = -1;

    private boolean hideMaUne = false;

    // Elections widget
    private int electionWidgetPosition = -1;

    private String electionWidgetUrl = "https://widget-host.example/manager_app";


    /**
     * Order matters. Each period is raised first, and the values that depend on it are then
     * compared against the clamped period. Example: nexusAds=1, initialNexusCounter=5,
     * noSwipeNexusCounter=0 becomes 2, 1, 2.
     */
    public void formatConfiguration() {

        // Nexus
        // Minimum Nexus display every x articles is 2
        if (nexusAds < MINIMAL_AD_COUNTER) {
            nexusAds = MINIMAL_AD_COUNTER;
        }
        // Keeps the initial counter strictly below the period. There is no lower bound, so
        // negative counters pass through.
        if (initialNexusCounter >= nexusAds) {
            initialNexusCounter = nexusAds - 1;
        }

        // The -1 default is always raised to 2 here. So after this call diaporamaAdsPeriod is
        // never below 2.
        if (diaporamaAdsPeriod < MINIMAL_AD_COUNTER) {
            diaporamaAdsPeriod = MINIMAL_AD_COUNTER;
        }
        // With the -1 default the initial counter stays -1, because only values at or above the
        // period are lowered.
        if (initialDiaporamaAdsCounter >= diaporamaAdsPeriod) {
            initialDiaporamaAdsCounter = diaporamaAdsPeriod - 1;
        }

        // The extra no-swipe ad never fires sooner than the regular Nexus period.
        if (noSwipeNexusCounter < nexusAds) {
            noSwipeNexusCounter = nexusAds;
        }

        // Position is at least 1, and the version is forced into the range 0 to 2.
        if (gameAppAdInHpPosition < 1) {
            gameAppAdInHpPosition = 1;
        }
        if (gameAppAdInHpVersion < 0) {
            gameAppAdInHpVersion = 0;
        }
        if (gameAppAdInHpVersion > 2) {
            gameAppAdInHpVersion = 2;
        }
    }

    public int getAdHpPositionFirst() {
        return adHpPositionFirst;
    }

    public int getAdHpPositionPeriod() {
        return adHpPositionPeriod;
    }

    public int getArticleFirstBlocPosition() {
        return articleFirstBlocPosition;
    }

    public int getArticleSecondBlocPosition() {
        return articleSecondBlocPosition;
    }

    public int getArticleThirdBlocPosition() {
        return articleThirdBlocPosition;
    }

    public int getCountItRightDailyLimit() {
        return countItRightDailyLimit;
    }

    public int getDefaultSubscriptionPlan() {
        return defaultSubscriptionPlan;
    }

    public int getDiaporamaAdsPeriod() {
        return diaporamaAdsPeriod;
    }

    public int getDisplaySubscribeTop() {
        return displaySubscribeTop;
    }


    public int getElectionWidgetPosition() {
        return electionWidgetPosition;
    }

    public String getElectionWidgetUrl() {
        return electionWidgetUrl;
    }

    public int getElectionsWidget() {
        return electionsWidget;
    }

    public int getFavouriteBlocPosition() {
        return favouriteBlocPosition;
    }

    public int getFirstPostrollVideoAd() {
        return firstPostrollVideoAd;
    }

    public int getFirstPrerollVideoAd() {
        return firstPrerollVideoAd;
    }

    public int getGameAppAdInHpPosition() {
        return gameAppAdInHpPosition;
    }

    public int getGameAppAdInHpVersion() {
        return gameAppAdInHpVersion;
    }

    public int getInitialDiaporamaAdsCounter() {
        return initialDiaporamaAdsCounter;
    }

    public int getInitialNexusCounter() {
        return initialNexusCounter;
    }

    public int getLandingPageVariant() {
        return landingPageVariant;
    }

    public int getNexusAds() {
        return nexusAds;
    }

    public int getNoSwipeNexusCounter() {
        return noSwipeNexusCounter;
    }

    public int getPaywallVariant() {
        return paywallVariant;
    }

    public int getPostrollVideoAdPeriod() {
        return postrollVideoAdPeriod;
    }

    public int getPrerollVideoAdPeriod() {
        return prerollVideoAdPeriod;
    }

    public int getSevenLettersDailyLimit() {
        return sevenLettersDailyLimit;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public boolean isAllowAppNexusBannerVideoDemand() {
        return allowAppNexusBannerVideoDemand;
    }

    public boolean isArticleTagsAfterBottomAds() {
        return isArticleTagsAfterBottomAds;
    }

    public boolean isBannerArticleEnable() {
        return isBannerArticleEnable;
    }

    public boolean isBoursePaywallDisplayed() {
        return boursePaywallDisplayed;
    }

    public boolean isCanShowPremiumOptionInNotifications() {
        return canShowPremiumOptionInNotifications;
    }

    public boolean isEnableReportIssueAlsoForArticles() {
        return enableReportIssueAlsoForArticles;
    }

    public boolean isFirstBlocProgramDetail() {
        return isFirstBlocProgramDetail;
    }

    public boolean isGameAppAdInHpEnable() {
        return gameAppAdInHpEnable;
    }

    public boolean isHideMaUne() {
        return hideMaUne;
    }

    public boolean isKruxEnable() {
        return isKruxEnable;
    }

    public boolean isNexusEnable() {
        return isNexusEnable;
    }

    public boolean isOtherAppButtonEnabled() {
        return isOtherAppButtonEnabled;
    }

    public boolean isReportIssueAfterBottomAds() {
        return isReportIssueAfterBottomAds;
    }

    public boolean isSecondBlocProgramDetail() {
        return isSecondBlocProgramDetail;
    }

    public boolean isTaboolaEnable() {
        return isTaboolaEnable;
    }

    public boolean isUseAdSplashscreen() {
        return useAdSplashscreen;
    }

    public boolean isUseNewGameHPCard() {
        return useNewGameHPCard;
    }
}
