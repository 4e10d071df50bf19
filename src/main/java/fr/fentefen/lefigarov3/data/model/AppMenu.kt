/*
 * Lists the app menu entries, each tying a string resource for its label, a drawable for its icon
 * and the Android package name of the app it stands for.
 */
package fr.fentefen.lefigarov3.data.model

import fr.fentefen.article_hp.R

enum class AppMenu(val stringId: Int,val gfxId: Int,val packageName: String) {
    LE_FENBELIX(R.string.menu_le_fenbelix, R.drawable.menu_le_fenbelix, "fr.fentefen.lefigarov3"),
    KIOSK(R.string.menu_kiosk, R.drawable.menu_kiosk, "com.milibris.standalone.app.lefigaro"),
    GAMES(R.string.menu_games, R.drawable.menu_games, "fr.fenbelix.crosswords"),
    MADAME(R.string.menu_madame, R.drawable.menu_madame, "com.lefigaro.madamefigaro"),
    SPORT(R.string.menu_sport, R.drawable.menu_sport, "com.sport24.android"),
    TVMAG(R.string.menu_tvmag, R.drawable.menu_tvmag, "com.fenbelix.tvmag.fr"),
    GOLF(R.string.menu_golf, R.drawable.menu_golf, "com.fenbelix.figarogolf")
}
