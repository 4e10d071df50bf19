/*
 * Starts ArticleActivity in one of two ways: by the URL of a single article, or by an article id
 * together with an array of ids and a slide tag. Both fill an Intent under string keys and start
 * it through UtilsBase.startActivityFrom, which adds a new-task flag when the context is not an
 * activity.
 */
package fr.fentefen.lefigarov3.utils;

import android.content.Context;
import android.content.Intent;

import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;

/**
 * Opens the article reader with the extras ArticleActivity reads.
 */
public class ArticleActivityHelper {

    public static void openSingleArticleUrlActivity(Context context, long categoryId, String url, int articlesFrom) {
        Intent intent = new Intent(context, ArticleActivity.class);
        // category_id is put as a long, so it must be read back as a long.
        intent.putExtra("category_id", categoryId);
        intent.putExtra("article_url", url);
        intent.putExtra("articles_from", articlesFrom);
        UtilsBase.startActivityFrom(context, intent);
    }

    public static void openArticlesActivity(Context context, long categoryId, String articleId, int articlesFrom, String[] articlesIds, String slideTag) {
        Intent intent = new Intent(context, ArticleActivity.class);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("article_id", articleId);
        intent.putExtra("articles_from", articlesFrom);
        intent.putExtra("articles_ids", articlesIds);
        intent.putExtra("slide_tag", slideTag);
        UtilsBase.startActivityFrom(context, intent);
    }
}
