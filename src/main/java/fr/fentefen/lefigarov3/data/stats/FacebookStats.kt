/*
 * Builds Facebook app-event parameter bundles for article views, comment views and subscription
 * events, and sends them through one shared AppEventsLogger. The logger stays null until
 * initialize runs. Every public method goes through logEvent, which drops the event unless both
 * the build flag and StatsManager's Facebook flag are set, or while the logger is still null.
 */
package fr.fentefen.lefigarov3.data.stats

import android.content.Context
import android.os.Bundle

import com.facebook.appevents.AppEventsLogger

import fr.fentefen.lefigarov3.CommonsBase
import fr.fentefen.lefigarov3.data.model.graphql.Article
import fr.fentefen.lefigarov3.utils.UtilsBase

object FacebookStats {
	var logger: AppEventsLogger? = null

	private fun getSubscriptionBundle(subscriptionId: String): Bundle {
		val params = Bundle()
		params.putString("fb_product_category", "subscription")
		params.putString("fb_content_type", "subscription")
		params.putString("fb_content_id", subscriptionId)
		// With no cached info for the id, the bundle keeps only the generic category, type and id;
		// with info, price, currency and name are added, and the name replaces "subscription" as
		// content type.
		if (CommonsBase.sSubscriptionInfo.get(subscriptionId) != null) {
			params.putString("_valueToSum", CommonsBase.sSubscriptionInfo.get(subscriptionId)?.price)
			params.putString("fb_currency", CommonsBase.sSubscriptionInfo.get(subscriptionId)?.currency)
			params.putString("fb_content_type", CommonsBase.sSubscriptionInfo.get(subscriptionId)?.name)
		}
		return params
	}

	private fun logEvent(event: String, parameters: Bundle) {
		if (CommonsBase.IS_NEMO_BUILD && StatsManager.sCanUseFacebook) {
			logger?.logEvent(event, parameters)
		}
	}

	fun initialize(context: Context) {
		logger = AppEventsLogger.newLogger(context)
	}

	fun logArticleView(article: Article) {
		val params = Bundle()
		params.putString("fb_content_id", article.id)
		params.putString("fb_product_category", article.type.name)
		params.putString("fb_content_type", article.getShareTitle())
		params.putString("level1", article.getMainLabel())
		params.putString("level2", article.getLabel())
		val user = CommonsBase.sUser
		// A missing user with premium access gives "anonymous_sub"; a logged-in user whose
		// isPremium is null falls into "inscrit", since only true counts as subscribed.
		if (user == null) {
			if (UtilsBase.isPremium()) {
				params.putString("StatusFB", "anonymous_sub")
			} else {
				params.putString("StatusFB", "anonymous")
			}
		} else {
			if (user.isPremium == true) {
				params.putString("StatusFB", "abonne")
			} else {
				params.putString("StatusFB", "inscrit")
			}
		}
		// A premium article is tagged open or closed by the reader's own premium access; every
		// other article is "gratuit".
		if (article.isPremium()) {
			if (UtilsBase.isPremium()) {
				params.putString("content_tier", "payant-ouvert")
			} else {
				params.putString("content_tier", "payant-ferme")
			}
		} else {
			params.putString("content_tier", "gratuit")
		}
		logEvent("fb_mobile_content_view", params)
	}

	fun logCommentView(article: Article) {
		val params = Bundle()
		params.putString("fb_content_id", article.id)
		params.putString("fb_content_type", article.getShareTitle())
		logEvent("Comment", params)
	}

	fun logSubscription(subscriptionId: String) {
		logEvent("Subscribe", getSubscriptionBundle(subscriptionId))
	}

	fun logViewSubscription(subscriptionId: String) {
		logEvent("ViewSubscription", getSubscriptionBundle(subscriptionId))
	}
}
