package fr.fentefen.lefigarov3;

/**
 * Constants of this app (golf) on top of CommonsBase.
 */
public class Commons extends CommonsBase {

    // Firebase "HomeLanding" user property by default tab
    public static final String[] HP_USER_PROPERTY = {"ALaUne", "MaUne", "Flash"};

    /*
     * Categories the database holds from its creation, before any configuration: the app's own
     * screens (74088 and up, kept when the configuration replaces the sections) and the flash feed.
     * Same index in every array. Names are inserted as SQL text: no quote in them.
     */
    public static final long[] HARD_CODED_CATEGORY_IDS = {
            GraphQLCategories.MAIN_HP, GraphQLCategories.MA_UNE_GRID, GraphQLCategories.MA_UNE_LIST, GraphQLCategories.SEARCH,
            GraphQLCategories.FAVOURITES, GraphQLCategories.SEARCH_RECIPE, GraphQLCategories.SEARCH_TAG, GraphQLCategories.DAILY_NEWS,
            GraphQLCategories.TOPIC, GraphQLCategories.UNCATEGORIZED, GraphQLCategories.FLASH_GOLF_NEWS};
    public static final String[] HARD_CODED_CATEGORY_NAMES = {
            "À la une", "Ma Une", "Ma Une", "Recherche", "Favoris", "Recettes", "Tag", "Les plus lus", "Dossier", "Rubrique", "Flash actu"};
    public static final String[] HARD_CODED_RANKING_TYPES = {
            "EDITORIAL", "EDITORIAL", "EDITORIAL", "", "", "", "", "", "MOST_RECENT", "EDITORIAL", "MOST_RECENT"};
    public static final String[] HARD_CODED_DOMAINS = {
            "GOLF", "GOLF", "GOLF", "GOLF", "GOLF", "GOLF", "GOLF", "GOLF", "GOLF", "GOLF", "GOLF"};
    public static final String[] HARD_CODED_SERVER_IDS = {
            "golf-une", "", "", "", "", "", "", "", "", "", "golf-flash"};
    public static final String[] HARD_CODED_URLS = {
            "https://www.news.example/golf/", "", "", "", "", "", "", "", "", "", "https://www.news.example/golf/flash/"};
}
