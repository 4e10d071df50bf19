/*
 * Starts SingleSectionCategoryActivity with a category id, label, ranking type and URL, through
 * UtilsBase.startActivityFrom.
 */
package fr.fentefen.lefigarov3.utils

import android.content.Context
import android.content.Intent
import fr.fentefen.lefigarov3.ui.activities.SingleSectionCategoryActivity

/**
 * Opens the feed screens.
 */
object ArticleHPActivityHelper {

    fun openSingleSectionCategoryActivity(context: Context, categoryId: Long?, label: String?, typeRanking: String?, url: String?) {
        val intent = Intent(context, SingleSectionCategoryActivity::class.java)
        // A null category id is sent as 0L, because the long extra needs a value. Null strings are
        // put as null extras.
        intent.putExtra("category_id", categoryId ?: 0L)
        intent.putExtra("label", label)
        intent.putExtra("type_ranking", typeRanking)
        intent.putExtra("url", url)
        UtilsBase.startActivityFrom(context, intent)
    }
}
