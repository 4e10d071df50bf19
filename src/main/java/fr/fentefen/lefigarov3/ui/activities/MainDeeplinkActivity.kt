/*
 * Routes an incoming view link to the matching screen. onCreate reads the link through onNewIntent
 * and rewrites its host and scheme. It then tries, in order, home-type paths, which open
 * MainActivity, and a URL known to the local category store, which opens that section. Failing
 * both, it asks the GraphQL content-type endpoint and dispatches on the returned type in
 * proceedWithType. Network failure, an empty answer or an unknown type falls back to a web view,
 * and every path finishes this activity.
 */
package fr.fentefen.lefigarov3.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.GraphQLCategories
import fr.fentefen.lefigarov3.R
import fr.fentefen.lefigarov3.communication.GraphQLRestClient
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType
import fr.fentefen.lefigarov3.data.model.graphql.helper.ResourceInfoResponse
import fr.fentefen.lefigarov3.utils.ActivityHelper
import fr.fentefen.lefigarov3.utils.ArticleActivityHelper
import fr.fentefen.lefigarov3.utils.ArticleHPActivityHelper
import fr.fentefen.lefigarov3.utils.BaseActivityHelper

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainDeeplinkActivity : AppCompatActivity() {
    /**
     * Stays empty unless the intent was an ACTION_VIEW carrying data.
     */
    private var url = ""

    private fun defaultHandling() {
        BaseActivityHelper.openWebViewActivity(this, url, null)
        finish()
    }

    /**
     * Forwards the normalised link as ACTION_VIEW data rather than the original intent.
     */
    private fun moveToMainActivity() {
        val intent = Intent(this, MainActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.data = Uri.parse(url)
        startActivity(intent)
        finish()
    }

    /**
     * Types are matched by exact, case-sensitive string comparison.
     */
    private fun proceedWithType(type: String) {
        if (ARTICLE_TYPES.contains(type)) {
            ArticleActivityHelper.openSingleArticleUrlActivity(this,
                GraphQLCategories.UNCATEGORIZED,
                url,
                2)
        } else if (STORY_TYPE == type) {
            ActivityHelper.openGazetteActivity(this, url, null, false)
        } else if (SECTION_TYPE == type) {
            ArticleHPActivityHelper.openSingleSectionCategoryActivity(this,
                GraphQLCategories.UNCATEGORIZED,
                null,
                CommonsBase.SECTION_DEFAULT_RANKING_TYPE,
                url)
        } else if (TOPIC_TYPE == type) {
            ArticleHPActivityHelper.openSingleSectionCategoryActivity(this,
                GraphQLCategories.TOPIC,
                null,
                CommonsBase.TOPIC_DEFAULT_RANKING_TYPE,
                url)
        } else {
            defaultHandling()
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called directly so the launch intent fills url the same way a later intent would.
        // Routing happens only here, so a later intent updates url without re-routing.
        onNewIntent(intent)
        // The rewritten link is both what gets compared and what is passed on to every screen.
        url = url.replace("accel.newspaper.example", "web.newspaper.example")
        url = url.replace("http://", "https://")
        // The prefix with the trailing slash is removed first. For example, the site root plus
        // "/hp" becomes "hp"; in the other order "/hp" would remain and fail to match. replace
        // strips every occurrence, not just a leading one.
        var urlToCompare = url
        for (item in POSSIBLE_STARTS) {
            urlToCompare = urlToCompare.replace(item, "")
        }
        var finished = false
        if (MAIN_ACTIVITY_DEEPLINKS.contains(urlToCompare)) {
            moveToMainActivity()
            finished = true
        }
        if (!finished) {
            // A local category match avoids the network request entirely.
            val category = ArticleDirectDatabase.getCategoryByUrl(this, url)
            if (category != null) {
                ArticleHPActivityHelper.openSingleSectionCategoryActivity(this,
                    category.id,
                    null,
                    null,
                    null)
                finish()
                finished = true
            }
        }

        if (!finished) {
            // The splash layout is shown only while waiting for the network answer.
            setContentView(R.layout.activity_splash)
            GraphQLRestClient.getRestGraphQL()
                .getContentType(String.format("{\n\"url\": \"%s\"\n}", url)).enqueue(object : Callback<ResourceInfoResponse?> {
                    public override fun onFailure(call: Call<ResourceInfoResponse?>, t: Throwable) {
                        defaultHandling()
                    }

                    public override fun onResponse(call: Call<ResourceInfoResponse?>, response: Response<ResourceInfoResponse?>) {
                        val result = response.body()
                        // A null body, as Retrofit gives for a non-success status, or a missing
                        // type both fall back to the web view.
                        if (result?.type != null) {
                            proceedWithType(result?.type!!)
                        } else {
                            defaultHandling()
                        }
                    }
                })
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        if (intent != null) {
            val action = intent.action
            val data = intent.dataString
            // Any other action, or missing data, leaves url unchanged.
            if (Intent.ACTION_VIEW == action && data != null) {
                url = data
            }
        }
    }

    companion object {
        private val POSSIBLE_STARTS = arrayOf("https://site.newspaper.example/",
            "https://site.newspaper.example")
        /**
         * The empty entry matches the bare site root once the prefixes are stripped.
         */
        private val MAIN_ACTIVITY_DEEPLINKS = arrayOf("",
            "hp",
            "flash",
            "favourites",
            "calendar")
        /**
         * Each of these types opens the single-article screen as uncategorized.
         */
        private val ARTICLE_TYPES = arrayOf(ArticleType.FLASH.type,
            ArticleType.ARTICLE.type,
            ArticleType.POLL.type,
            ArticleType.RECIPE.type,
            ArticleType.VIDEO.type,
            ArticleType.HOTEL.type)
        private const val STORY_TYPE = "Story"
        private const val SECTION_TYPE = "Section"
        private const val TOPIC_TYPE = "Topic"
    }
}
