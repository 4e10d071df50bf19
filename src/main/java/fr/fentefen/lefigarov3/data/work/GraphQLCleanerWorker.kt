/*
 * Deletes stored articles that are candidates for removal but no longer appear in any section. It
 * builds the candidate collection, removes from it every id found in sections, and deletes what is
 * left by _id. When the application does not implement GraphQLDatabaseInterface, nothing is
 * deleted, though the work still succeeds.
 */
package fr.fentefen.lefigarov3.data.work

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import fr.fentefen.lefigarov3.data.ArticleDirectDatabase
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface

class GraphQLCleanerWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        //compare the articles possibly to remove with all articles in the sections, to see if we need to delete something
        val articlesPossiblyToRemove = ArticleDirectDatabase.getArticlesPossiblyToRemove(applicationContext)
        val articlesInSections = ArticleDirectDatabase.getAllArticlesInSections(applicationContext)
        for (articleId in articlesInSections) {
            // Ids in sections that are not candidates are simply not found and change nothing.
            articlesPossiblyToRemove.remove(articleId)
        }
        if (articlesPossiblyToRemove.size > 0) {
            if (applicationContext is GraphQLDatabaseInterface) {
                val database = (applicationContext as GraphQLDatabaseInterface).graphQLDatabase.writableDatabase
                for (articleId in articlesPossiblyToRemove) {
                    // One delete per id, each its own statement with no enclosing transaction.
                    database.delete("article", "_id = ?", arrayOf(articleId))
                }
            }
        }

        // Indicate whether the work finished successfully with the Result
        return Result.success()
    }

    companion object {
        fun scheduleWork() {
            val cleanerWorkRequest =
                OneTimeWorkRequest.Builder(GraphQLCleanerWorker::class.java).build()
            WorkManager
                .getInstance()
                .enqueue(cleanerWorkRequest)
        }
    }
}
