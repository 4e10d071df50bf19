/*
 * Declares the calls article pages make on the screen around them: opening another article or a
 * link, opening the comments or a comment reply, reporting a mistake in a paragraph, and paging to
 * the next or previous article. Implementations decide what each call does.
 */
package fr.fentefen.lefigarov3.ui.activities.helper;

import androidx.fragment.app.Fragment;

import fr.fentefen.lefigarov3.data.model.Comment;
import fr.fentefen.lefigarov3.data.model.graphql.Article;

/**
 * The screen around the article pages, as the pages and their helpers see it.
 */
public interface ArticleFragmentHostActivity {

    void openSingleArticleByUrl(String url);

    void openReportMistake(Article article, String paragraph);

    void openPostComments(Comment comment, String title, String author, String text, String articleId);

    void openComments(int position, String code, Article article, String articleType);

    void openUrl(String url, Fragment fragmentToRemove, String title);

    void moveToNextArticle();

    void moveToPreviousArticle();

    void informComments(String url, boolean isAMessage);
}
