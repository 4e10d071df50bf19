package fr.fentefen.lefigarov3;

/**
 * Article screen options of this app.
 */
public class ArticleDetailsCommons {

    public static final boolean SHOW_TAGS = true;
    public static final boolean LINKS_UNDERLINED = true;
    public static final boolean CHANGE_LINKS_COLOR = true;
    // Flash articles get their own layout
    public static final boolean DIFFERENT_TREAT_FLASH = true;

    // Snack messages: [0] added to favourites, [1] removed
    public static final int[] FAVOURITES_POP_UP_BODY = {R.string.favourites_pop_up_added, R.string.favourites_pop_up_removed};
}
