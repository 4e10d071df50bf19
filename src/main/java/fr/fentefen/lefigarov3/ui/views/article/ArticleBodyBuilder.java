/*
 * Turns an article's list of body items into Android views inside a container, with separate
 * layouts for recipe and hotel articles. build is the entry point. It either hands recipe and
 * hotel articles to the proceedWith methods, or walks each item, picks a create method by item
 * type, and decides per item what a reader without access to restricted content may see, cutting
 * the paragraph that crosses the cutoff. createParagraph and the hotel path place ad blocks from
 * createAdsBlock between paragraphs, counting with the shared mParagraphsCounter, which build
 * resets on every call, nested ones included. Links in HTML text are rewritten by
 * applyStyleForLinks so that taps go through handleClickUrl, which opens a native article, the
 * in-app browser or a system handler.
 */
package fr.fentefen.lefigarov3.ui.views.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.fentefen.articledetails.R;
import fr.fentefen.lefigarov3.ArticleDetailsCommons;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.AdsManager;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.graphql.Article;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItem;
import fr.fentefen.lefigarov3.data.model.graphql.BodyItemType;
import fr.fentefen.lefigarov3.data.model.graphql.BroadcastAudience;
import fr.fentefen.lefigarov3.data.model.graphql.Image;
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Hotel;
import fr.fentefen.lefigarov3.data.model.graphql.hotel.HotelServiceType;
import fr.fentefen.lefigarov3.data.model.graphql.hotel.Review;
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Ingredient;
import fr.fentefen.lefigarov3.data.model.graphql.recipe.Step;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.fragments.ArticleFragment;
import fr.fentefen.lefigarov3.ui.utils.MediaActivityHelper;
import fr.fentefen.lefigarov3.ui.views.CustomTypefaceSpan;
import fr.fentefen.lefigarov3.ui.views.video.BrightcovePreView;
import fr.fentefen.lefigarov3.ui.views.video.DailyMotionPreView;
import fr.fentefen.lefigarov3.ui.views.video.VideoPreView;
import fr.fentefen.lefigarov3.ui.views.video.YouTubePreView;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringEscapeUtils;

/**
 * Each instance is bound to one article and its ad ids, all set once in the constructor;
 * mParagraphsCounter is the only field that changes, and it changes during build.
 */
public class ArticleBodyBuilder  {
	
	/**
	 * Star view ids in display order; proceedWithHotel selects the first N of them for an N-star
	 * hotel, so a 3-star hotel selects indices 0 to 2 and leaves the last two unselected.
	 */
	private static final int[] HOTEL_STARS = { R.id.hotel_star_1, R.id.hotel_star_2, R.id.hotel_star_3, R.id.hotel_star_4, R.id.hotel_star_5 };

	private static final int NORMAL_TEXT = 0;
	/**
	 * Only used as the lower bound of the header range in createParagraph: item levels 1 through 3
	 * render as headers, any other level as a counted paragraph.
	 */
	private static final int MAIN_HEADER_TEXT = 1;
	private static final int SIMPLE_HEADER_TEXT = 2;
	/**
	 * Host fragments that make handleClickUrl open the in-app browser even for links on the site's
	 * own domain; they are matched with contains, so any host containing one of them matches too.
	 */
	private static final String[] DIRECT_OPEN_WEBVIEW = { "etudiant.news.example", "scope.news.example" };

	/**
	 * Default cutoff, in non-space characters, for a restricted reader when the article has no
	 * paywall item and its paragraphs total at least LONG_ARTICLE_MINIMUM characters.
	 */
	private static final int LONG_ARTICLE_VISIBLE_SYMBOLS = 500;

	/**
	 * Paragraph character total below which the free preview shrinks to a tenth of the text.
	 */
	private static final int LONG_ARTICLE_MINIMUM = 1000;
	
	private Article mArticle;
	
	/**
	 * Origin code passed through unchanged to video previews and the diaporama screen.
	 */
	private int mArticleFrom;
	
	/**
	 * Ad unit ids for the first, second and third in-body ad blocks; an empty id disables that
	 * block wherever it would be placed.
	 */
	private String mBlockPageId;
	
	private String mBlockPage2Id;
	
	private String mBlockPage3Id;
	
	/**
	 * Passed to the diaporama screen when an article image is tapped.
	 */
	private String mDiaporamaId;
	
	/**
	 * Supplies the native ad handler, the lifecycle activity, the child fragment manager for hotel
	 * maps and the report-mistake handler; it may be null, and most of its uses check for that
	 * first.
	 */
	private ArticleFragment mArticleFragment;
	
	/**
	 * Counts body paragraphs plus inserted ad blocks since the last build call; createParagraph
	 * compares it with the configured ad positions, and the hotel path advances it after each ad.
	 */
	int mParagraphsCounter = 0;
	
	/**
	 * Stores the values as given; no view work happens until build is called.
	 */
	public ArticleBodyBuilder(Article article, int from, String blocPageId, String blocPage2Id, String blocPage3Id, String diaporamaId, ArticleFragment articleFragment) {
		mArticle = article;
		mArticleFrom = from;
		mBlockPageId = blocPageId;
		mBlockPage2Id = blocPage2Id;
		mBlockPage3Id = blocPage3Id;
		mDiaporamaId = diaporamaId;
		mArticleFragment = articleFragment;
	}
	
	/**
	 * Routes a tapped link. Empty URLs, and applications that do not implement
	 * LeFenbelixApplicationInterface, are ignored. Other schemes go to the system, tag URLs open a
	 * tag search, links on the site's domain open natively when possible, and everything else
	 * opens as an external link with tracking parameters appended. URLs that fail to parse take
	 * that external route too.
	 */
	private static void handleClickUrl(View view, String url) {
		if (!TextUtils.isEmpty(url)) {
			final String finalUrl = url;
			if (view.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
				if (!finalUrl.startsWith("http")) {
					// Non-web schemes are handed to the system
					try {
						// Started from the application context, which is not an activity, so
						// FLAG_ACTIVITY_NEW_TASK is required; a failure such as no app handling
						// the scheme is reported rather than thrown.
						Intent mailIntent = new Intent(Intent.ACTION_VIEW);
						mailIntent.setData(Uri.parse(finalUrl));
						mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						view.getContext().getApplicationContext().startActivity(mailIntent);
					} catch (Exception e) {
			    		if (view.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
			    			((LeFenbelixApplicationInterface) view.getContext().getApplicationContext()).handleException(e);
			    		}
					}
				} else {
					// Tag links open the search screen with code 9; substring(28) drops the
					// 28-character prefix and keeps only the tag label, so the prefix followed by
					// 'sport' yields 'sport'.
					if (finalUrl.startsWith("http://plus.nws.example/tag/")) {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("articles_type", 0);
						data.put("category_id", GraphQLCategories.SEARCH_TAG);
						data.put("label", finalUrl.substring(28));
						((LeFenbelixApplicationInterface) view.getContext().getApplicationContext()).openActivity(view.getContext().getApplicationContext(), 9, data);
					} else {
						try {
							// new URL throws MalformedURLException for input it cannot parse,
							// which lands in the catch below and falls back to the external-link
							// route.
							URL constructedUrl = new URL(finalUrl);
							// Own site links open as native articles, except the listed hosts and the home page
							boolean lefigaro = false;
							// Only hosts containing the site domain can open natively; for any
							// other host the flag stays false and the link opens in the browser.
							if (constructedUrl.getHost().contains("news.example")) {
								lefigaro = true;
								if (TextUtils.isEmpty(constructedUrl.getProtocol())) {
									// getFile keeps both path and query, so only the protocol
									// changes when the URL is rebuilt with http.
									constructedUrl = new URL("http", constructedUrl.getHost(), constructedUrl.getPort(), constructedUrl.getFile());
								}
								// Links on the premium host are rewritten to the www host before
								// being opened as native articles.
								if ("premium.news.example".equals(constructedUrl.getHost())) {
									constructedUrl = new URL(constructedUrl.getProtocol(), "www.news.example", constructedUrl.getPort(), constructedUrl.getFile());
								}
								for (String host : DIRECT_OPEN_WEBVIEW) {
									if (constructedUrl.getHost().contains(host)) {
										lefigaro = false;
										break;
									}
								}
								// A path of '/' with no query clears the flag, while the same path
								// with a query keeps it.
								if ((TextUtils.isEmpty(constructedUrl.getPath()) || "/".equals(constructedUrl.getPath())) && TextUtils.isEmpty(constructedUrl.getQuery())) {
									lefigaro = false;
								}
							} 
							// Inside an article host activity that activity opens the target
							// itself; anywhere else the application opens a screen by code, 6 for
							// a native article and 3 for the browser.
							if (view.getContext() instanceof ArticleFragmentHostActivity) {
								if (lefigaro) {
									((ArticleFragmentHostActivity) view.getContext()).openSingleArticleByUrl(constructedUrl.toString());
								} else {
									((ArticleFragmentHostActivity) view.getContext()).openUrl(finalUrl + (finalUrl.contains("?") ? "&" : "?") + "noheader&utm_source=app&utm_medium=sms&utm_campaign=com.example.golf", null, "externalLink");
								}
							} else {
								if (lefigaro) {
									Map<String, Object> data = new HashMap<String, Object>();
									data.put("article_url", constructedUrl.toString());
									data.put("category_id", GraphQLCategories.UNCATEGORIZED);
				                    // A native article opened from a link has no category and
				                    // origin 0.
				                    data.put("article_from", 0);
									((LeFenbelixApplicationInterface) view.getContext().getApplicationContext()).openActivity(view.getContext(), 6, data);
								} else {
					    			Map<String, Object> data = new HashMap<String, Object>();
					    			// The tracking suffix is joined with '&' when the URL already
					    			// contains '?', and with '?' otherwise, so 'a?x=1' becomes
					    			// 'a?x=1&noheader&...' and 'a' becomes 'a?noheader&...'.
					    			data.put("url", finalUrl + (finalUrl.contains("?") ? "&" : "?") + "noheader&utm_source=app&utm_medium=sms&utm_campaign=com.example.golf");
					    			data.put("type", "externalLink");
					    			((LeFenbelixApplicationInterface) view.getContext().getApplicationContext()).openActivity(view.getContext(), 3, data);
								}
							}
						} catch (Exception e) {
							// Parse failures still open the raw URL as an external link with the
							// same suffix.
							if (view.getContext() instanceof ArticleFragmentHostActivity) {
								((ArticleFragmentHostActivity) view.getContext()).openUrl(finalUrl + (finalUrl.contains("?") ? "&" : "?") + "noheader&utm_source=app&utm_medium=sms&utm_campaign=com.example.golf", null, "externalLink");
							} else {
				    			Map<String, Object> data = new HashMap<String, Object>();
				    			data.put("url", finalUrl + (finalUrl.contains("?") ? "&" : "?") + "noheader&utm_source=app&utm_medium=sms&utm_campaign=com.example.golf");
				    			data.put("type", "externalLink");
				    			((LeFenbelixApplicationInterface) view.getContext().getApplicationContext()).openActivity(view.getContext(), 3, data);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Builds the TV audience block, with one row for each BroadcastAudience showing logo, program,
	 * share and viewer count. Any exception, such as a null audience list, is reported and gives
	 * null, which build skips.
	 */
	private View createATV(ViewGroup rootView, BodyItem item) {
		try {
			LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View result = inflater.inflate(R.layout.view_article_tvmag_media, rootView, false);
			((TextView) result.findViewById(R.id.artcile_tvmag_title)).setText(item.getTitle());
			ViewGroup listViews = result.findViewById(R.id.artcile_tvmag_items);
			BroadcastAudience singleAudience;
			View singleView;
			for (int position = 0; position < item.getBroadcastAudiences().size(); position++) {
				singleAudience = item.getBroadcastAudiences().get(position);
				// Each row shows the viewer count grouped with pt-BR separators, so 1234567 shows
				// as 1.234.567. Its bar counts in tenths of a percent: the maximum is 1000 and a
				// 37.5 share gives progress 375. The int cast truncates, so a 37.56 share also
				// gives 375.
				singleView = inflater.inflate(R.layout.view_article_tvmag_item, null);
				// The logo URL is built for the square logo dimension in pixels.
				UtilsBase.setImage((ImageView) singleView.findViewById(R.id.article_tvmag_logo), UtilsBase.buildImageUrl(singleAudience.getChannelLogoUrl(), rootView.getContext().getResources().getDimensionPixelSize(R.dimen.article_tvmag_logo_size), 0, false, true, false), false);
				((TextView) singleView.findViewById(R.id.article_tvmag_program)).setText(singleAudience.getProgramName());
				((TextView) singleView.findViewById(R.id.article_tvmag_percentages)).setText(String.format("%s", singleAudience.getPercentage()) + "%");
				((TextView) singleView.findViewById(R.id.article_tvmag_watchers)).setText(rootView.getContext().getString(R.string.new_article_tvmag_watchers, String.format(new Locale("pt", "BR"), "%,d", singleAudience.getViewers())));
				((ProgressBar) singleView.findViewById(R.id.article_tvmag_progressbar)).setMax(1000);
				((ProgressBar) singleView.findViewById(R.id.article_tvmag_progressbar)).setProgress((int) (singleAudience.getPercentage() * 10));
				listViews.addView(singleView);
			}
			return result;
		} catch (Exception e) {
    		if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
    			((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
    		}
		}
		return null;
	}
	
	/**
	 * Inflates a small ad layout for blocType 1 and a big one otherwise, sizes its premium
	 * fallback panel, starts loading through AdsManager and appends the block to mainView at once,
	 * before any ad result. createParagraph relies on this order: it calls here before its
	 * paragraph is added, so the ad lands just above that paragraph.
	 */
	public static void createAdsBlock(ViewGroup mainView, String blockId, int blocType, Article article, ArticleFragment articleFragment) {
		final View finalView = ((LayoutInflater) mainView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(blocType == 1 ? R.layout.view_combined_ads_small : R.layout.view_combined_ads_big, null);
        final int margin = mainView.getContext().getResources().getDimensionPixelSize(R.dimen.big_activity_margin);
        // The target width is the screen width minus both side margins. If that is narrower in dp
        // than the banner size, the block uses the full screen width and mainView's right margin
        // is set to zero.
        int desiredWidth = UtilsBase.getScreenWidth(mainView.getContext()) - margin * 2;
        if (UtilsBase.dpFromPx(mainView.getContext(), desiredWidth) < AdsUtils.getNexusBannerSize().getWidth()) {
        	desiredWidth = UtilsBase.getScreenWidth(mainView.getContext());
        	((ViewGroup.MarginLayoutParams) mainView.getLayoutParams()).rightMargin = 0;
        }
        
		if (finalView.findViewById(R.id.premium_info) != null) {
			finalView.findViewById(R.id.premium_info).setVisibility(View.GONE);
			// Scales the premium panel from its design width to the target width. The design width
			// is 320 dp for small blocks on tablets and 300 dp otherwise. At density 3 a 300 dp
			// panel is 900 px, so a 1080 px target gives a scale of 1.2.
			float scale = (float) desiredWidth / UtilsBase.dpToPx(mainView.getContext(), (CommonsBase.sIsTabletVersion == true && blocType == 1 ? 320.0f : 300.0f));
			finalView.findViewById(R.id.premium_info).setScaleX(scale);
			finalView.findViewById(R.id.premium_info).setScaleY(scale);
		}
        
		// Without a fragment, the activity and the ad handler are passed to AdsManager as null.
		FragmentActivity lifecycleActivity = null;
		LifecycleAdHandler wrapper = null;
		if (articleFragment != null) {
			wrapper = articleFragment.getNativeAdHandler();
			lifecycleActivity = articleFragment.getLifecycleActivity();
		}
		// The callback shows the premium backfill when the layout has one, picking the half-price
		// or standard variant and wiring only that variant's clickable area; layouts without a
		// backfill hide the whole block instead.
		AdsManager.initializeAndLoadAd(lifecycleActivity, finalView, blockId, blocType, article, article.getUrl(), () -> {
			if (finalView.findViewById(R.id.premium_info) != null) {
				finalView.findViewById(R.id.premium_info).setVisibility(View.VISIBLE);
				finalView.findViewById(R.id.combined_ads_banner).setVisibility(View.VISIBLE);

				// Opens the subscription screen with code 15, location 5 and the article's title
				// and URL. The fragment and its activity are checked when the click happens, since
				// that is when they are read.
				final View.OnClickListener oc = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (articleFragment != null && articleFragment.getLifecycleActivity() != null && articleFragment.getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) { 
							Map<String, Object> data = new HashMap<String, Object>();
							data.put("location", 5);
							data.put("article_title", article.getTitle());
							data.put("url", article.getUrl());
							((LeFenbelixApplicationInterface) articleFragment.getLifecycleActivity().getApplication()).openActivity(articleFragment.getLifecycleActivity(), 15, data);
						}
					}
				};
				if (UtilsBase.isHalfSubscriptionOfferEnable()) {
					finalView.findViewById(R.id.premium_backfill_standard).setVisibility(View.GONE);
					finalView.findViewById(R.id.premium_backfill_half_price).setVisibility(View.VISIBLE);
					finalView.findViewById(R.id.premium_backfill_clickable_half_price).setOnClickListener(oc);
				} else {
					finalView.findViewById(R.id.premium_backfill_standard).setVisibility(View.VISIBLE);
					finalView.findViewById(R.id.premium_backfill_half_price).setVisibility(View.GONE);
					finalView.findViewById(R.id.premium_backfill_clickable).setOnClickListener(oc);
				}
			} else {
				finalView.setVisibility(View.GONE);
			}
		}, wrapper, null);
		mainView.addView(finalView);
	}
	
	/**
	 * Builds a button for the item's link only when both its URL and its title are non-empty;
	 * otherwise, or on an exception, returns null.
	 */
	private View createCtaLink(View rootView, BodyItem item) { 
		try {
			if (item != null && item.getLink() != null && !TextUtils.isEmpty(item.getLink().getUrl()) && !TextUtils.isEmpty(item.getLink().getTitle())) {
				LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.view_article_ctalink, null);
				((TextView) view.findViewById(R.id.cta_button)).setText(item.getLink().getTitle());
				view.findViewById(R.id.cta_button).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
				    		Map<String, Object> data = new HashMap<String, Object>();
				    		data.put("url", item.getLink().getUrl());
				    		data.put("type", "externalLink");
				    		// http links other than PDFs open in the app, with code 17 when the
				    		// link carries a domain and code 3 otherwise. PDFs and other schemes
				    		// go to the system viewer with NEW_TASK, because they are started from
				    		// the application context.
				    		if (item.getLink().getUrl().startsWith("http") && !item.getLink().getUrl().endsWith(".pdf")) {
				    			if (!TextUtils.isEmpty(item.getLink().getDomain())) {
				    				((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).openActivity(rootView.getContext(), 17, data);
				    			} else {
				    				((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).openActivity(rootView.getContext(), 3, data);
				    			}
				    		} else {
				    			try {
				    				Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
				    				pdfIntent.setData(Uri.parse(item.getLink().getUrl()));
				    				pdfIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				    				rootView.getContext().getApplicationContext().startActivity(pdfIntent);
				    			} catch (Exception e) {
				    				if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
				    					((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
				    				}
				    			}
				    		}
						}
					}
				});
				return view;
			} 
		} catch (Exception e) {
			if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
				((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
			}
		}
		return null;
	}
	
	/**
	 * Inflates a plain divider; inflation errors are reported and give null.
	 */
	private View createDivider(View view) {
		try {
			LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View divider = inflater.inflate(R.layout.view_new_article_divider, null);
			return divider;
		} catch (Exception e) {
			if (view.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
				((LeFenbelixApplicationInterface) view.getContext().getApplicationContext()).handleException(e);
			}
		}
		return null;
	}
	
	/**
	 * Builds a framed box. The title is rendered from HTML, and the body goes through
	 * applyStyleForLinks so its links route through handleClickUrl. LinkMovementMethod is what
	 * lets those ClickableSpans receive taps.
	 */
	private View createEnc(View rootView, BodyItem item) {
		try {
			LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_new_article_enc, null);
			((TextView) view.findViewById(R.id.enc_title)).setText(Html.fromHtml(item.getTitle()));
			((TextView) view.findViewById(R.id.enc_legend)).setText(applyStyleForLinks(rootView.getContext(), item.getText(), false));
			((TextView) view.findViewById(R.id.enc_legend)).setLinksClickable(true);
			((TextView) view.findViewById(R.id.enc_legend)).setMovementMethod(LinkMovementMethod.getInstance());
			return view;
		} catch (Exception e) {
			if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
				((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
			}
		}
		return null;
	}
	
	/**
	 * Builds a pull quote, using the layout with an author line only when a credit exists. Text
	 * sizes come from the user's font size index: the quote is 1.2 times the base size and the
	 * author 0.9 times, so a base of 18 gives 21.6 and 16.2.
	 */
	private View createExergue(ViewGroup rootView, BodyItem item) {
		try {
			LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
			View view = inflater.inflate(!TextUtils.isEmpty(item.getCredit()) ? R.layout.view_article_exergue : R.layout.view_article_exergue_no_author, rootView, false);
			TextView legendTextView = view.findViewById(R.id.legend);
			int mFontSize = UtilsBase.getFontSizeIndex(rootView.getContext());
			legendTextView.setTextSize(CommonsBase.FONT_SIZES[mFontSize][0] * 1.2f);
			legendTextView.setLineSpacing(UtilsBase.getLineSpacing(mFontSize, rootView.getResources()), 1.0f);
			// The HTML is flattened to a plain string, so links and styling in the quote are
			// dropped; a null text throws, and the method returns null.
			legendTextView.setText(Html.fromHtml(item.getText().trim()).toString());
			if (!TextUtils.isEmpty(item.getCredit())) {
				TextView authorTextView = view.findViewById(R.id.author);
				authorTextView.setTextSize(CommonsBase.FONT_SIZES[mFontSize][0] * 0.9f);
				authorTextView.setLineSpacing(UtilsBase.getLineSpacing(mFontSize, rootView.getResources()) * 0.9f, 1.0f);
				authorTextView.setText(Html.fromHtml(item.getCredit()));
			}
			return view;
		} catch (Exception e) {
			if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
				((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
			}
		}
		return null;
	}
	
	/**
	 * Builds an image block. Slideshows show their first slide inside the slideshow frame, while
	 * single photos hide that frame. An empty slide list or a missing image throws, is reported,
	 * and gives null.
	 */
	private View createImageDiaporama(ViewGroup rootView, BodyItem item) {
		try {
			LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.view_new_article_image, rootView, false);
			if (item.getType() == BodyItemType.SLIDE_SHOW) {
				view.findViewById(R.id.main_diaporma_layout).setVisibility(View.VISIBLE);
				// getMeasuredWidth is 0 before the parent has been measured, and the helper then
				// falls back to the screen width.
				handleImageViewInDiaporamaAndImage((ViewGroup) view.findViewById(R.id.image_layout), item.getSlides().get(0).getImage(), rootView.getMeasuredWidth());
			} else {
				handleImageViewInDiaporamaAndImage((ViewGroup) view.findViewById(R.id.image_layout), item.getImage(), rootView.getMeasuredWidth());
				view.findViewById(R.id.main_diaporma_layout).setVisibility(View.GONE);
			}
			// The caption area is hidden only when both caption and credit are null or blank;
			// otherwise each blank part is hidden on its own.
			if ((item.getCaption() == null || TextUtils.isEmpty(item.getCaption().trim())) && (item.getCredit() == null || TextUtils.isEmpty(item.getCredit().trim()))) {
				view.findViewById(R.id.legend_layout).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.legend_layout).setVisibility(View.VISIBLE);
				if (item.getCaption() == null || TextUtils.isEmpty(item.getCaption().trim())) {
					view.findViewById(R.id.legend).setVisibility(View.GONE);
				} else {
					final TextView legendTextView = (TextView) view.findViewById(R.id.legend);
					legendTextView.setLinksClickable(true);
					legendTextView.setText(applyStyleForLinks(rootView.getContext(), item.getCaption().trim(), false));
					legendTextView.setMovementMethod(LinkMovementMethod.getInstance());
				}
				if (item.getCredit() == null || TextUtils.isEmpty(item.getCredit().trim())) {
					view.findViewById(R.id.credits).setVisibility(View.GONE);
				} else {
					((TextView) view.findViewById(R.id.credits)).setText(rootView.getContext().getString(R.string.diaporama_author, item.getCredit().trim()));
				}
			}
			return view;
		} catch (Exception e) {
    		if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
    			((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
    		}
		}
		return null;
	}
	
	/**
	 * Builds a cross-link row in one spannable: an arrow image, an optional semi-bold title, then
	 * the link text. Without text or URL, the empty inflated row is still returned, and build adds
	 * it.
	 */
	private View createLink(ViewGroup rootView, BodyItem item) {
		View view = LayoutInflater.from(rootView.getContext()).inflate(R.layout.view_link_item, rootView, false);
		if (!TextUtils.isEmpty(item.getText()) && !TextUtils.isEmpty(item.getUrl())) {
			SpannableStringBuilder ssb;
			// Offsets into '  title : text'. Index 0 holds the arrow, the title starts at 2, and
			// the text starts at 2 plus the title length plus 3 for ' : '. A 4-character title
			// therefore puts the text at 9; without a title the text starts at 2.
			int textStart = 2;
			if (!TextUtils.isEmpty(item.getTitle())) {
				ssb = new SpannableStringBuilder("  " + item.getTitle() + " : " + item.getText());
				ssb.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(rootView.getContext(), R.font.sourcesanspro_semibold)), 2, 2 + item.getTitle().length(), 0);
				ssb.setSpan(new AbsoluteSizeSpan(rootView.getResources().getDimensionPixelSize(R.dimen.article_link_title)), 2, 2 + item.getTitle().length(), 0);
				ssb.setSpan(new ForegroundColorSpan(UtilsBase.getColor(rootView.getResources(), R.color.article_link_title)), 2, 2 + item.getTitle().length(), 0);
				textStart = 5 + item.getTitle().length();
			} else {
				ssb = new SpannableStringBuilder("  " + item.getText());
			}
			ssb.setSpan(new CustomTypefaceSpan("", ResourcesCompat.getFont(rootView.getContext(), R.font.notoserif_bold)), textStart, textStart + item.getText().length(), 0);
			ssb.setSpan(new AbsoluteSizeSpan(rootView.getResources().getDimensionPixelSize(R.dimen.article_link_text)), textStart, textStart + item.getText().length(), 0);
			ssb.setSpan(new ForegroundColorSpan(UtilsBase.getColor(rootView.getResources(), R.color.article_link_text)), textStart, textStart + item.getText().length(), 0);
			// The first of the two leading spaces is drawn as the arrow image.
			ssb.setSpan(new ImageSpan(rootView.getContext(), R.drawable.article_link_arrow), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			((TextView) view.findViewById(R.id.text)).setText(ssb, TextView.BufferType.SPANNABLE);
			view.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
		    	
				@Override
				public void onClick(View v) {
					// The tap is recorded as a cross-article click before the URL is routed.
					StatsManager.handleStat(rootView.getContext(), StatsConstants.TYPE_ARTICLE_CROSS_CLICK, null);
					handleClickUrl(v, item.getUrl());
				}
			});
		}
		return view;
	}
	
	/**
	 * Builds a bulleted or numbered list and skips blank entries. Returns null for a null or empty
	 * list and on any exception.
	 */
	private View createList(ViewGroup rootView, BodyItem item) {
		View result = null;
		if (item.getList() != null && item.getList().size() > 0) {
			try {
				LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				result = inflater.inflate(R.layout.view_new_article_list, rootView, false);
				ViewGroup listView = (ViewGroup) result.findViewById(R.id.list_layout);
				boolean isOrdered = item.isListOrdered();
				int mFontSize = UtilsBase.getFontSizeIndex(rootView.getContext());
				// Numbering counts only the entries shown, so a numbered ['a', ' ', 'b'] shows
				// '1.' and '2.'.
				int i = 1;
				for (String string : item.getList()) {
					if (!TextUtils.isEmpty(string.trim())) {
						final View ll2 = inflater.inflate(R.layout.view_single_list, null);
						((TextView) ll2.findViewById(R.id.text)).setText(applyStyleForLinks(rootView.getContext(), string.trim(), false));
						((TextView) ll2.findViewById(R.id.text)).setLinksClickable(true);
						((TextView) ll2.findViewById(R.id.text)).setMovementMethod(LinkMovementMethod.getInstance());
						((TextView) ll2.findViewById(R.id.text)).setTextSize(CommonsBase.FONT_SIZES[mFontSize][0]);
						((TextView) ll2.findViewById(R.id.text)).setLineSpacing(UtilsBase.getLineSpacing(mFontSize, rootView.getResources()), 1.0f);
						// Numbered lists hide the oval bullet; bulleted lists hide the number.
						if (isOrdered) {
							ll2.findViewById(R.id.oval).setVisibility(View.GONE);
							((TextView) ll2.findViewById(R.id.number)).setText(i + ".");
						} else {
							ll2.findViewById(R.id.number).setVisibility(View.GONE);
						}
						listView.addView(ll2);
						i++;
					}
				}
			} catch (Exception e) {
				if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
					((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
				}
				return null;
			}
		}
		return result;
	}
	
	/**
	 * Builds a selectable paragraph or header and may first append ad blocks to rootView. Every
	 * call for a non-header item advances mParagraphsCounter. Returns null on any exception.
	 */
	private TextView createParagraph(ViewGroup rootView, BodyItem item, int style) {
		try {
			// Ads need all four at once: network, app-level permission, an article that allows ads
			// and the enabled feature flag.
			boolean showAds = UtilsBase.isNetworkAvailable(rootView.getContext()) && UtilsBase.canShowAds() && mArticle.canDisplayAds() && CommonsBase.sConfiguration.isNexusEnable();
			boolean proceedHeader = false;
			if (showAds) {
				
				// The counter is advanced after each ad, so ads take up positions too. With a
				// first position of 2 and a second of 3, the third paragraph's call sees 2, adds
				// the first ad and moves to 3, then adds the second ad and moves to 4, so both ads
				// sit above that paragraph.
				if (mParagraphsCounter == CommonsBase.sConfiguration.getArticleFirstBlocPosition() && !TextUtils.isEmpty(mBlockPageId)) {
					createAdsBlock(rootView, mBlockPageId, 2, mArticle, mArticleFragment);
					mParagraphsCounter++;
				}

				if (mParagraphsCounter == CommonsBase.sConfiguration.getArticleSecondBlocPosition() && !TextUtils.isEmpty(mBlockPage2Id)) {
					createAdsBlock(rootView, mBlockPage2Id, 2, mArticle, mArticleFragment);
					mParagraphsCounter++;
				}
				
				if (mParagraphsCounter == CommonsBase.sConfiguration.getArticleThirdBlocPosition() && !TextUtils.isEmpty(mBlockPage3Id)) {
					createAdsBlock(rootView, mBlockPage3Id, 2, mArticle, mArticleFragment);
					mParagraphsCounter++;
				}
			}
			String text = item.getText();
			// Levels 1 to 3 are headers: they use the header layout and 1.1 times the text size,
			// and they do not count toward ad positions.
			if (style >= MAIN_HEADER_TEXT && style <= 3) {
				proceedHeader = true;
			}
			if (!proceedHeader) {
				mParagraphsCounter++;
			}
			LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
			final TextView view = (TextView) inflater.inflate(proceedHeader ? R.layout.view_article_header : R.layout.view_article_paragraph, rootView, false);
			// The selection menu gets a search entry and, when the article allows it, a
			// report-mistake entry.
			view.setTextIsSelectable(true);
			view.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
				
				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					menu.add(R.string.article_menu_search);
					if (mArticle != null
							&& mArticle.canShowReportMistake(rootView.getContext())
					) {
						menu.add(R.string.article_signal_error_label_short);
					}
					return true;
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// Returns false because nothing in the menu built in onCreateActionMode needs
					// updating.
					return false;
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					// Menu items are matched by title text, since they were added without ids.
					// Both actions use the trimmed selection and do nothing when it is empty.
					if (item.getTitle().toString().equals(rootView.getResources().getString(R.string.article_menu_search))) {
						String selectedText = getSelectedText(view);
						if (!TextUtils.isEmpty(selectedText)) {
							if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
								Map<String, Object> data = new HashMap<String, Object>();
								data.put("search", selectedText);
								((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).openActivity(rootView.getContext(), 13, data);
							}
						}
					} else if (item.getTitle().toString().equals(rootView.getResources().getString(R.string.article_signal_error_label_short))) {
						String selectedText = getSelectedText(view);
						if (!TextUtils.isEmpty(selectedText)) {
							if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface &&
									!TextUtils.isEmpty(selectedText) &&
									mArticleFragment != null
							) {
								mArticleFragment.handleReportMistakeClick(selectedText);
							}
						}
					} else {
						// Other items return false, leaving them to the TextView's own handling,
						// and the action mode is not finished for them.
						return false;
					}
					mode.finish();
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}
			});
			int mFontSize = UtilsBase.getFontSizeIndex(rootView.getContext());
			view.setTextSize(CommonsBase.FONT_SIZES[mFontSize][0] * (proceedHeader ? 1.1f : 1.0f));
			view.setLineSpacing(UtilsBase.getLineSpacing(mFontSize, view.getResources()), 1.0f);
			view.setLinksClickable(true);
			// Links in the text are rerouted through handleClickUrl by applyStyleForLinks.
			view.setText(applyStyleForLinks(rootView.getContext(), text, false));
			view.setMovementMethod(LinkMovementMethod.getInstance());
			return view;
		} catch (Exception e) {
    		if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
    			((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
    		}
		}
		return null;
	}
	
	/**
	 * Builds a quiz button that opens the item's URL as an external link with code 3; returns null
	 * when the item or its URL is missing.
	 */
	private View createQuz(View rootView, BodyItem item) {
		try {
			if (item != null && !TextUtils.isEmpty(item.getUrl())) {
				LayoutInflater inflater = (LayoutInflater) rootView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.view_new_article_quz, null);
				view.findViewById(R.id.quiz_button).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
				    		Map<String, Object> data = new HashMap<String, Object>();
				    		data.put("url", item.getUrl());
				    		data.put("type", "externalLink");
				    		((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).openActivity(rootView.getContext(), 3, data);
						}
					}
				});
				return view;
			}
		} catch (Exception e) {
			if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
				((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
			}
		}
		return null;
	}
	
	/**
	 * Recipe steps and advice use this plain-text paragraph instead of createParagraph, so they
	 * get no selection menu, no link handling and no ad counting. Returns null for empty text or a
	 * missing context.
	 */
	private View createRecipeStepParagraph(Context context, String text) {
		if (!TextUtils.isEmpty(text) && context != null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.view_recipe_preparation_single_paragraph, null);
			((TextView) view.findViewById(R.id.recipe_preparation_text)).setText(Html.fromHtml(text).toString().trim());
			return view;
		} else {
			return null;
		}
	}
	
	/**
	 * Picks a preview view for the three video types; for any other type view stays null and null
	 * is returned.
	 */
	private RelativeLayout createVideo(View rootView, BodyItem item) {
		try {
			VideoPreView view = null;
			
			switch (item.getType()) {
				case YOUTUBE:
					view = new YouTubePreView(rootView.getContext());
					break;
				case DAILYMOTION:
					view = new DailyMotionPreView(rootView.getContext());
					break;
				case BRIGHTCOVE:
					view = new BrightcovePreView(rootView.getContext());
					break;
			}

			if (view != null) {
				view.setData(item, mArticle, mArticleFrom);
			}
			return view;
		} catch (Exception e) {
    		if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
    			((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
    		}
		}
		return null;
	}

	/**
	 * Renders an embed's source code in a WebView with JavaScript enabled and with margins for a
	 * LinearLayout parent. Returns null when the item or its source is empty, or when creation
	 * fails.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private WebView createWebView(View rootView, BodyItem item) {
		if (item != null && !TextUtils.isEmpty(item.getSourceCode())) {
			try {
				WebView view;
				String baseUrl = null;

				// Tweets load with a fixed https base URL, which relative references in the embed
				// resolve against; other embeds load with no base URL.
				if (item.getType() == BodyItemType.TWEET) {
					baseUrl = "https://www.twitter.com";
				}
				view = new WebView(rootView.getContext());
				view.getSettings().setJavaScriptEnabled(true);
				view.getSettings().setDefaultTextEncodingName("utf-8");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = rootView.getResources().getDimensionPixelSize(R.dimen.small_activity_margin);
				params.topMargin = rootView.getResources().getDimensionPixelSize(R.dimen.small_activity_margin);
				params.leftMargin = rootView.getResources().getDimensionPixelSize(R.dimen.activity_margin);
				params.rightMargin = rootView.getResources().getDimensionPixelSize(R.dimen.activity_margin);
				view.setLayoutParams(params);
				view.setTag("webview");

				// When the WebView supports forced dark, it follows the app's night resource flag;
				// otherwise the page keeps its own colors.
				if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
					WebSettingsCompat.setForceDark(view.getSettings(), rootView.getResources().getBoolean(R.bool.is_night) ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
				}

				// The wrapper removes body margins, and unescapeHtml4 runs over the whole
				// document, so entity-escaped source such as &lt;blockquote&gt; becomes real
				// markup before loading.
				String unescaped = StringEscapeUtils.unescapeHtml4("<html><body style=\"margin:0px; padding:0px\">" + item.getSourceCode() + "</body></html>");
				view.loadDataWithBaseURL(baseUrl, unescaped, "text/html", "utf-8", null);
				return view;
			} catch (Exception e) {
    			if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
    				((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
    			}
			}
		}
		return null;
	}
	
	/**
	 * Same setup as createWebView, but it loads the item's URL directly instead of inline HTML.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private WebView createWebViewUrl(View rootView, BodyItem item) {
		if (item != null && !TextUtils.isEmpty(item.getUrl())) {
			try {
				WebView view;
				view = new WebView(rootView.getContext());
				view.getSettings().setJavaScriptEnabled(true);
				view.getSettings().setDefaultTextEncodingName("utf-8");
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				params.bottomMargin = rootView.getResources().getDimensionPixelSize(R.dimen.small_activity_margin);
				params.topMargin = rootView.getResources().getDimensionPixelSize(R.dimen.small_activity_margin);
				params.leftMargin = rootView.getResources().getDimensionPixelSize(R.dimen.activity_margin);
				params.rightMargin = rootView.getResources().getDimensionPixelSize(R.dimen.activity_margin);
				view.setLayoutParams(params);
				view.setTag("webview");

				if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
					WebSettingsCompat.setForceDark(view.getSettings(), rootView.getResources().getBoolean(R.bool.is_night) ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
				}

				view.loadUrl(item.getUrl());
				return view;
			} catch (Exception e) {
    			if (rootView.getContext().getApplicationContext() instanceof LeFenbelixApplicationInterface) {
    				((LeFenbelixApplicationInterface) rootView.getContext().getApplicationContext()).handleException(e);
    			}
			}
		}
		return null;
	}

	/**
	 * Returns the trimmed selection, or an empty string when the view is not focused. Start and
	 * end are ordered and clamped at zero: a backwards selection from 10 to 4 yields characters 4
	 * to 9, and -1 for no selection yields an empty string.
	 */
	private String getSelectedText(TextView textView) {
	    String selectedText = "";
	    if (textView.isFocused()) {
	        int	selStart  = textView.getSelectionStart();
	        int selEnd = textView.getSelectionEnd();
	        int min = Math.max(0, Math.min(selStart, selEnd));
	        int max = Math.max(0, Math.max(selStart, selEnd));
	        selectedText = textView.getText().subSequence(min, max).toString();
	        selectedText = selectedText.trim();
	    }
	    return selectedText;
	}
	
	/**
	 * Formats seconds as hours and minutes and drops leftover seconds. 5400 gives '1 h 30 min',
	 * 3600 gives '1 h', 1800 gives ' 30 min' with a leading space, and anything under 60 gives an
	 * empty string.
	 */
	private String getTimeFormatted(int seconds) {
		String result = "";
		long minutes = TimeUnit.SECONDS.toMinutes(seconds);
		if (minutes >= 60) {
			result += (minutes / 60) + " h";
		}
		minutes = minutes % 60;
		if (minutes != 0) {
			result += " " + minutes + " min";
		}
		return result;
	}
	
	/**
	 * Sizes and loads an article image. The available width is the parent's measured width, or the
	 * screen width when that is 0. A positive image ratio sets the container's aspect ratio; the
	 * URL is first built for the available width.
	 */
	private void handleImageViewInDiaporamaAndImage(ViewGroup container, Image image, int measuredWidth) {
		final ImageView imageView = (ImageView) container.findViewById(R.id.image);
		
		int imageWidth = UtilsBase.getScreenWidth(imageView.getContext());
		imageWidth = measuredWidth > 0 ? measuredWidth : imageWidth;
		if (image.getImageRatio() > 0) {
			((PercentRelativeLayout.LayoutParams) container.getLayoutParams()).getPercentLayoutInfo().aspectRatio = image.getImageRatio();
		}
		String imageUrl = UtilsBase.buildImageUrl(image.getUrl(), imageWidth, 0, true, false, false);
		if (image.getWidth() > 0) {
			// Images narrower than the available width keep their own size and original URL
			int dpWidth = UtilsBase.dpToPx(imageView.getContext(), image.getWidth());
			// A declared width of 200 dp at density 3 gives 600 px, below a 1080 px container, so
			// the view is fixed at 600 px and widthPercent -1 turns off the percent width.
			if (dpWidth < imageWidth) {
				imageView.getLayoutParams().width = dpWidth;
				imageUrl = image.getUrl();
				((PercentRelativeLayout.LayoutParams) container.getLayoutParams()).getPercentLayoutInfo().widthPercent = -1;
			}
		}

		imageView.setTag(imageUrl);
		
		container.findViewById(R.id.image_clickable).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Tapping opens the diaporama screen starting from this image's unresized URL.
				MediaActivityHelper.openDiaporamaActivity(imageView.getContext(), mArticle.getId(), mArticleFrom, image.getUrl(), mDiaporamaId, false);
			}
		});
		UtilsBase.setImage(imageView, imageUrl, true);
	}

	/**
	 * Replaces rootView's content with the hotel layout: stars, palace badge, address, starting
	 * price and main review, then each other review, with up to three ad blocks. Does nothing when
	 * rootView or the hotel is null.
	 */
	private void proceedWithHotel(ViewGroup rootView) {
	    if (rootView != null && mArticle.getHotel() != null) {
	        rootView.removeAllViews();
	        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
			final Hotel hotel = mArticle.getHotel();
	        View view = inflater.inflate(R.layout.view_hotel_main_part, rootView, false);
	        if (hotel.getStars() > 0) {
		        for (int position = 0; position < HOTEL_STARS.length; position++) {
		        	view.findViewById(HOTEL_STARS[position]).setSelected(hotel.getStars() > position);
		        }
		        // The palace badge is only set when the hotel has stars, because the whole star
		        // row is hidden otherwise.
		        view.findViewById(R.id.hotel_palace).setVisibility(hotel.isPalace() ? View.VISIBLE : View.GONE);
	        } else {
	        	view.findViewById(R.id.hotel_stars_layout).setVisibility(View.GONE);
	        }
	        // The address row is hidden when there is no address or both of its text fields are
	        // empty; otherwise each field is hidden on its own.
	        if (hotel.getAddress() == null || (TextUtils.isEmpty(hotel.getAddress().getFullText()) && TextUtils.isEmpty(hotel.getAddress().getCityCountry()))) {
	        	view.findViewById(R.id.hotel_address_layout).setVisibility(View.GONE);
	        } else {
	        	if (!TextUtils.isEmpty(hotel.getAddress().getCityCountry())) {
	        		((TextView) view.findViewById(R.id.hotel_address_city)).setText(hotel.getAddress().getCityCountry());
	        	} else {
		        	view.findViewById(R.id.hotel_address_city_layout).setVisibility(View.GONE);
	        	}
	        	if (!TextUtils.isEmpty(hotel.getAddress().getFullText())) {
	        		((TextView) view.findViewById(R.id.hotel_address_full)).setText(hotel.getAddress().getFullText());
	        	} else {
	        		view.findViewById(R.id.hotel_address_full).setVisibility(View.GONE);
	        	}
	        }
	        if (hotel.getStartPrice() > 0) {
	        	((TextView) view.findViewById(R.id.hotel_price_top)).setText(rootView.getResources().getString(R.string.hotel_price_info, hotel.getStartPrice()));
	        } else {
	        	view.findViewById(R.id.hotel_price_layout).setVisibility(View.GONE);
	        }
	    	// putHotelSingleReview calls build for review media, which resets mParagraphsCounter,
	    	// so hotel ads are placed with the local addedAreas count.
	    	putHotelSingleReview(inflater, ((ViewGroup) view.findViewById(R.id.view_hotel_single_review_top_layout)), hotel.getMainReview(), hotel);
	        rootView.addView(view);
			// addedAreas counts the main block as 1 and adds one per other review, so with a
			// second position of 3 the second ad follows the second other review.
			int addedAreas = 1;
			// The first ad goes right after the main block whenever its configured position is
			// above zero, whatever the exact value.
			if (CommonsBase.sConfiguration.getArticleFirstBlocPosition() > 0 && !TextUtils.isEmpty(mBlockPageId)) {
				createAdsBlock(rootView, mBlockPageId, 2, mArticle, mArticleFragment);
			}
	        for (Review review : hotel.getOtherReviews()) {
	        	putHotelSingleReview(inflater, rootView, review, hotel);

				addedAreas++;
				if (addedAreas == CommonsBase.sConfiguration.getArticleSecondBlocPosition() && !TextUtils.isEmpty(mBlockPage2Id)) {
					createAdsBlock(rootView, mBlockPage2Id, 2, mArticle, mArticleFragment);
					mParagraphsCounter++;
				}
				if (addedAreas == CommonsBase.sConfiguration.getArticleThirdBlocPosition() && !TextUtils.isEmpty(mBlockPage3Id)) {
					createAdsBlock(rootView, mBlockPage3Id, 2, mArticle, mArticleFragment);
					mParagraphsCounter++;
				}
	        }
	    }
	}
	
	/**
	 * Builds the full recipe layout, fills its four sections in order and attaches it. It then
	 * shows one ad block in the recipe ad slot when ads are allowed, using the first block id.
	 */
	private void proceedWithRecipe(ViewGroup rootView) {
	    if (mArticle != null && mArticle.getRecipe() != null) {
	        LayoutInflater inflater = LayoutInflater.from(rootView.getContext());
	        // Inflated without a parent and added to rootView only after every section is filled.
	        View view = inflater.inflate(R.layout.view_recipe_all, null);
			proceedWithRecipeRealization(view.findViewById(R.id.recipe_realization));
			proceedWithRecipeIngredients(view.findViewById(R.id.recipe_ingredients));
			proceedWithRecipePreparation(view.findViewById(R.id.recipe_preparation));
	        proceedWithRecipeAdvices((ViewGroup) view.findViewById(R.id.recipe_advices));
	        rootView.addView(view);

            // Same four ad conditions that createParagraph checks.
            if (UtilsBase.isNetworkAvailable(rootView.getContext()) && UtilsBase.canShowAds() && mArticle.canDisplayAds() && CommonsBase.sConfiguration.isNexusEnable()) {
            	view.findViewById(R.id.recipe_ads_bloc).setVisibility(View.VISIBLE);
				createAdsBlock((ViewGroup) view.findViewById(R.id.recipe_ads_bloc), mBlockPageId, 2, mArticle, mArticleFragment);
            } else {
            	view.findViewById(R.id.recipe_ads_bloc).setVisibility(View.GONE);
            }
	    }
	}
	
	/**
	 * Advice items go through build with extended rendering off, which clears this section, resets
	 * mParagraphsCounter and renders paragraphs as plain recipe text.
	 */
	private void proceedWithRecipeAdvices(ViewGroup view) {
		if (mArticle.getRecipe().getAdvice() != null && mArticle.getRecipe().getAdvice().size() > 0) {
			view.setVisibility(View.VISIBLE);
			build(view, mArticle.getRecipe().getAdvice(), false);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Shows ingredient groups, each with an optional 'title :' header and one row per ingredient
	 * string; null groups are skipped. The servings line is only set when servings text exists.
	 * The section is hidden when the list is null or empty.
	 */
	private void proceedWithRecipeIngredients(View headerView) {
		if (mArticle.getRecipe().getIngredients() != null && mArticle.getRecipe().getIngredients().size() > 0) {
			headerView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(mArticle.getRecipe().getServings())) {
				((TextView) headerView.findViewById(R.id.recipe_ingredients_header_persons)).setText(headerView.getContext().getString(R.string.recipe_ingredients_header_persons, mArticle.getRecipe().getServings()));
			}
			LayoutInflater inflater = LayoutInflater.from(headerView.getContext());
			ViewGroup view = (ViewGroup) headerView.findViewById(R.id.recipe_ingredients_layout);
			for (Ingredient ingredient : mArticle.getRecipe().getIngredients()) {
				if (ingredient != null) {
					View ingredientView = inflater.inflate(R.layout.view_recipe_ingredients_single, null);
					if (!TextUtils.isEmpty(ingredient.getTitle())) {
						ingredientView.findViewById(R.id.recipe_ingredients_small_header).setVisibility(View.VISIBLE);
						((TextView) ingredientView.findViewById(R.id.recipe_ingredients_small_header)).setText(ingredient.getTitle() + " :");
					} else {
						ingredientView.findViewById(R.id.recipe_ingredients_small_header).setVisibility(View.GONE);
					}
					List<String> single = ingredient.getIngredients();
					// A group with no ingredient strings hides its text container but still shows
					// its header.
					if (single.size() > 0) {
						ViewGroup ingredientsView = (ViewGroup) ingredientView.findViewById(R.id.recipe_ingredients_text);
						ingredientsView.setVisibility(View.VISIBLE);
						View ingredientSingleView;
						for (String ingredientString : single) {
							ingredientSingleView = inflater.inflate(R.layout.view_recipe_single_ingredient, null);
							((TextView) ingredientSingleView.findViewById(R.id.text)).setText(ingredientString);
							ingredientsView.addView(ingredientSingleView);
						}
					} else {
						ingredientView.findViewById(R.id.recipe_ingredients_text).setVisibility(View.GONE);
					}
					view.addView(ingredientView);
				}
			}
		} else {
			headerView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Numbers steps from 1 using the list index, so a null step leaves a gap in the numbering; the
	 * number is hidden when there is only one step. Each step's items are rendered through build
	 * into the step's own container.
	 */
	private void proceedWithRecipePreparation(View headerView) {
		if (mArticle.getRecipe().getInstruction() != null && mArticle.getRecipe().getInstruction().size() > 0) {
			headerView.setVisibility(View.VISIBLE);
			LayoutInflater inflater = LayoutInflater.from(headerView.getContext());
			ViewGroup view = (ViewGroup) headerView.findViewById(R.id.recipe_preparation_layout);
			View singleStepView;
			Step step;
			for (int i = 0; i < mArticle.getRecipe().getInstruction().size(); i++) {
				step = mArticle.getRecipe().getInstruction().get(i);
				if (step != null) {
					singleStepView = inflater.inflate(R.layout.view_recipe_preparation_single, null);
					((TextView) singleStepView.findViewById(R.id.recipe_preparation_number)).setText("" + (i + 1));
					((TextView) singleStepView.findViewById(R.id.recipe_preparation_small_header)).setText(Html.fromHtml(step.getTitle()).toString().trim());
					build((ViewGroup) singleStepView.findViewById(R.id.preparation_step_items), step.getItems(), false);
					if (mArticle.getRecipe().getInstruction().size() == 1) {
						singleStepView.findViewById(R.id.recipe_preparation_number).setVisibility(View.GONE);
					}
					view.addView(singleStepView);
				}
			}
		} else {
			headerView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The section is always visible. Cook time, category, prep time and difficulty each show only
	 * when present, meaning a time above 0 or non-empty text. Times are formatted by
	 * getTimeFormatted, and the string resources are parsed as HTML.
	 */
	private void proceedWithRecipeRealization(View headerView) {
		headerView.setVisibility(View.VISIBLE);
        if (mArticle.getRecipe().getCookTime() > 0) {
        	headerView.findViewById(R.id.recipe_realization_cook_time).setVisibility(View.VISIBLE);
        	((TextView) headerView.findViewById(R.id.recipe_realization_cook_time)).setText(Html.fromHtml(headerView.getContext().getString(R.string.recipe_realization_cook_time, getTimeFormatted(mArticle.getRecipe().getCookTime()))));
        } else {
        	headerView.findViewById(R.id.recipe_realization_cook_time).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mArticle.getRecipe().getCategory())) {
        	headerView.findViewById(R.id.recipe_realization_type).setVisibility(View.VISIBLE);
        	((TextView) headerView.findViewById(R.id.recipe_realization_type)).setText(Html.fromHtml(headerView.getContext().getString(R.string.recipe_realization_type, mArticle.getRecipe().getCategory())));
        } else {
        	headerView.findViewById(R.id.recipe_realization_type).setVisibility(View.GONE);
        }
        if (mArticle.getRecipe().getPrepTime() > 0) {
        	headerView.findViewById(R.id.recipe_realization_preparation_time).setVisibility(View.VISIBLE);
        	((TextView) headerView.findViewById(R.id.recipe_realization_preparation_time)).setText(Html.fromHtml(headerView.getContext().getString(R.string.recipe_realization_preparation_time, getTimeFormatted(mArticle.getRecipe().getPrepTime()))));
        } else {
        	headerView.findViewById(R.id.recipe_realization_preparation_time).setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(mArticle.getRecipe().getDifficulty())) {
        	headerView.findViewById(R.id.recipe_realization_difficulty).setVisibility(View.VISIBLE);
        	((TextView) headerView.findViewById(R.id.recipe_realization_difficulty)).setText(Html.fromHtml(headerView.getContext().getString(R.string.recipe_realization_difficulty, mArticle.getRecipe().getDifficulty())));
        } else {
        	headerView.findViewById(R.id.recipe_realization_difficulty).setVisibility(View.GONE);
        }
	}
	
	/**
	 * Adds a map for the hotel's position when the inflater, container, position, fragment and its
	 * activity are all present. A SupportMapFragment goes into map_container through the article
	 * fragment's child manager, and the map sets itself up once ready.
	 */
	private void putHotelMap(LayoutInflater inflater, ViewGroup view, final Hotel hotel) {
		if (inflater != null 
				&& view != null 
				&& hotel != null 
				&& hotel.getAddress() != null 
				&& hotel.getAddress().getPosition()  != null 
				&& mArticleFragment != null
				&& mArticleFragment.getLifecycleActivity() != null
		) {
			ViewGroup singleView = (ViewGroup) inflater.inflate(R.layout.view_hotel_google_maps, view, false);
			SupportMapFragment mapFragment = SupportMapFragment.newInstance();
			// commit runs later on the main thread, after singleView has been added to view below.
			mArticleFragment.getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
			mapFragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
					// Gestures are turned off, leaving only the zoom buttons. The camera centers
					// on the hotel at zoom 15, and the marker title falls back to 'Hotel' when
					// there is no name.
					googleMap.getUiSettings().setZoomControlsEnabled(true);
				    googleMap.getUiSettings().setAllGesturesEnabled(false);
				    googleMap.getUiSettings().setScrollGesturesEnabled(false);
				    String hotelName = "Hotel";
				    if (!TextUtils.isEmpty(hotel.getName())) {
				    	hotelName = hotel.getName(); 
				    }
				    googleMap.addMarker(new MarkerOptions().position(hotel.getAddress().getPosition())).setTitle(hotelName);
					googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(hotel.getAddress().getPosition(), 15));
				}
			});
			view.addView(singleView);
		}
	}
	
	/**
	 * Adds one icon-and-label row per service type into a services block; skipped for a null or
	 * empty list.
	 */
	private void putHotelServices(LayoutInflater inflater, ViewGroup view, List<HotelServiceType> services) {
		if (inflater != null && view != null && services != null && services.size() > 0) {
			ViewGroup singleView = (ViewGroup) inflater.inflate(R.layout.view_hotel_services, view, false);
			for (HotelServiceType hotelServiceType : services) { 
				View serviceView = inflater.inflate(R.layout.view_hotel_service_single, singleView, false);
				((ImageView) serviceView.findViewById(R.id.hotel_service_gfx)).setImageResource(hotelServiceType.getGfxId());
				((TextView) serviceView.findViewById(R.id.hotel_service_text)).setText(hotelServiceType.getStringId());
				singleView.addView(serviceView);
			}
			view.addView(singleView);
		}
	}
	
	/**
	 * Adds one review: the score, an optional HTML title, text with routed links, then media built
	 * through build. build clears the media layout, so services and the map must be appended after
	 * it or they would be removed.
	 */
	private void putHotelSingleReview(LayoutInflater inflater, ViewGroup view, Review review, Hotel hotel) {
		if (view != null && review != null) {
	        View singleView = inflater.inflate(R.layout.view_hotel_single_review, view, false);
	        ((TextView) singleView.findViewById(R.id.hotel_single_review_grade)).setText(review.getScore());
	        if (!TextUtils.isEmpty(review.getTitle())) {
	        	((TextView) singleView.findViewById(R.id.hotel_single_review_header)).setText(Html.fromHtml(review.getTitle()));
	        }
	        if (!TextUtils.isEmpty(review.getText())) {
	    		((TextView) singleView.findViewById(R.id.hotel_single_review_text)).setLinksClickable(true);
	        	((TextView) singleView.findViewById(R.id.hotel_single_review_text)).setText(applyStyleForLinks(view.getContext(), review.getText(), false));
	        	((TextView) singleView.findViewById(R.id.hotel_single_review_text)).setMovementMethod(LinkMovementMethod.getInstance());
	        }
	        if (review.getBodyItems() != null) {
	        	build((ViewGroup) singleView.findViewById(R.id.hotel_single_review_media_layout), review.getBodyItems(), false);
	        }
	    	if (review.isServices()) {
	    		putHotelServices(inflater, (ViewGroup) singleView.findViewById(R.id.hotel_single_review_media_layout), hotel.getServices());
	    	}
	    	if (review.isLocation()) {
	    		putHotelMap(inflater, (ViewGroup) singleView.findViewById(R.id.hotel_single_review_media_layout), hotel);
	    	}
	        view.addView(singleView);
		}
	}
	
	/**
	 * Renders items into view and returns the percentage of the article left to read for
	 * restricted readers. It returns 99 when the item loop is skipped: null items on a regular
	 * article, or a recipe or hotel layout. Each call clears view and resets mParagraphsCounter,
	 * nested calls from recipe and hotel sections included.
	 */
	public int build(ViewGroup view, List<BodyItem> items, boolean allowExtendedRecipeRendering) {
		if (items == null 
				&& mArticle.getType() != ArticleType.RECIPE 
				&& mArticle.getType() != ArticleType.HOTEL
		) {
			return 99;
		}
        view.removeAllViews();
        mParagraphsCounter = 0;
		// requestPremium means the article is premium and this user cannot see restricted content;
		// every gate below depends on it.
		boolean requestPremium = mArticle.isPremium() && !UtilsBase.canShowRestrictedContent();
        boolean therePaywallBodyItem = mArticle.isTherePaywallBodyItem();
        int charsBefore = LONG_ARTICLE_VISIBLE_SYMBOLS;
        int nbCharsRemoved = 0;
        int percentRemoved = 100;
        int paragraphOrHeaderNbChars = 0;
        // Recipe and hotel layouts are only used for readers with access and only from the
        // top-level call; nested calls pass false and go through the item loop.
        if (mArticle != null 
        		&& (mArticle.getType() == ArticleType.RECIPE || mArticle.getType() == ArticleType.HOTEL)
        		&& !requestPremium
        		&& allowExtendedRecipeRendering
        ){
        	if (mArticle.getType() == ArticleType.RECIPE) {
        		proceedWithRecipe(view);
        	} else {
        		proceedWithHotel(view);
        	}
        	return 99;
        }
        // Totals the non-space characters of PARAGRAPH items only; headings and paywall paragraphs
        // are not counted.
        for (int i = 0; i < items.size(); i++) {
        	if (items.get(i).getType() == BodyItemType.PARAGRAPH) {
				paragraphOrHeaderNbChars += items.get(i).getText().replace(" ", "").length();
        	}
        }
        // Characters shown to restricted readers: up to the paywall item, a tenth of short articles, or 500
        if (therePaywallBodyItem) {
        	charsBefore = Integer.MAX_VALUE;
        } else {
            // 800 counted characters give a cutoff of 80, while 3000 keep the default of 500.
            if (paragraphOrHeaderNbChars < LONG_ARTICLE_MINIMUM) {
            	charsBefore = paragraphOrHeaderNbChars / 10;
            }
        }
        // Running total of non-space characters of the text items seen so far, shown or not,
        // compared against charsBefore.
        int displayedNbChars = 0;
        View proceedView;
        // alreadyAddedReadLaterActionPane becomes true once the paywall paragraph is rendered,
        // after which restricted readers of a paywalled article get no further items.
        // alreadyAddedCrossLinkPlaceholder allows only one cross-link placeholder per body.
        boolean alreadyAddedReadLaterActionPane = false;
        boolean alreadyAddedCrossLinkPlaceholder = false;
        for (BodyItem bodyItem : items) {
        	proceedView = null;
    		switch (bodyItem.getType()) {
    		case QUOTE:
    			// Non-text items show for readers with access. Restricted readers see them only
    			// before the paywall paragraph, and only in articles that have one; without a
    			// paywall item they see none of these.
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createExergue(view, bodyItem);
    			}
    			break;
    		case PHOTO:
    		case SLIDE_SHOW:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createImageDiaporama(view, bodyItem);
    			}
    			break;
    		case YOUTUBE:
    		case DAILYMOTION:
    		case BRIGHTCOVE:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createVideo(view, bodyItem);
    			}
    			break;
    		case HEADING:
			case PARAGRAPH_WITH_PAYWALL:
    		case PARAGRAPH:
    			// With extended rendering off, as in recipe and hotel sub-bodies, text items
    			// become plain recipe paragraphs with no gating.
    			if (allowExtendedRecipeRendering) {
                    int addedNbChars;
                    if (bodyItem.getType() == BodyItemType.PARAGRAPH_WITH_PAYWALL) {
                        // The paywall paragraph carries its own cutoff and remaining percent,
                        // replacing the computed cutoff and the default 100 that build returns.
                        charsBefore = bodyItem.getCharsBefore();
                        percentRemoved = bodyItem.getRemainingToReadPercent();
                    }
                    addedNbChars = bodyItem.getText().replace(" ", "").length();
					// A paragraph is shown for readers with access, before the paywall paragraph,
					// or, without a paywall item, while the running count is still under the
					// cutoff. The count takes in this paragraph only after the check.
					if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) || (!therePaywallBodyItem && displayedNbChars < charsBefore)) {
                        nbCharsRemoved += addedNbChars;
						proceedView = createParagraph(view, bodyItem, bodyItem.getLevel());
					}
					displayedNbChars += addedNbChars;
					// Truncation only applies when the user is not premium.
					if (!UtilsBase.isPremium()) {
						if (therePaywallBodyItem) {
							if (bodyItem.getType() == BodyItemType.PARAGRAPH_WITH_PAYWALL) {
								// Keeps the first charsBefore characters and appends '...', so a
								// 300-character text with a cutoff of 120 shows 120 characters
								// plus '...'. The new text is stored on the item itself.
								CharSequence symbols = bodyItem.getText();
								StringBuilder sb = new StringBuilder();
								if (symbols.length() > charsBefore) {
									symbols = symbols.subSequence(0, charsBefore);
								}
								bodyItem.setText(sb.append(symbols).append("...").toString());
								// Added here directly, so the check below finds a parent and does
								// not add it again; the flag set next hides all later items from
								// restricted readers.
								proceedView = createParagraph(view, bodyItem, bodyItem.getLevel());
								view.addView(proceedView);
	                            if ((mArticle.getType() == ArticleType.ARTICLE || mArticle.getType() == ArticleType.FLASH) && bodyItem.getType() == BodyItemType.PARAGRAPH && !alreadyAddedCrossLinkPlaceholder) {
									View placeholder = LayoutInflater.from(view.getContext()).inflate(R.layout.view_article_cross_link_placeholder, view, false);
	                            	placeholder.findViewById(R.id.article_cross_link_placeholder).setTag("cross_link_end");
	                                view.addView(placeholder);
	                                alreadyAddedCrossLinkPlaceholder = true;
	                            }
	                        	alreadyAddedReadLaterActionPane = true;
							}
						} else if (proceedView != null && requestPremium && displayedNbChars > charsBefore) {
							// Cuts the paragraph that crosses the cutoff down to the part still
							// under it. With a cutoff of 500, 450 counted before and 120 in this
							// paragraph, the count reaches 570 and a 50-character prefix plus
							// '...' is shown.
							CharSequence symbols = bodyItem.getText();
							int length = addedNbChars - (displayedNbChars-charsBefore);
							symbols = symbols.subSequence(0,length);
	                        nbCharsRemoved += length;
							bodyItem.setText(symbols + "...");
							proceedView = createParagraph(view, bodyItem, bodyItem.getLevel());
							view.addView(proceedView);
	                        if ((mArticle.getType() == ArticleType.ARTICLE || mArticle.getType() == ArticleType.FLASH) && bodyItem.getType() == BodyItemType.PARAGRAPH && !alreadyAddedCrossLinkPlaceholder) {
								View placeholder = LayoutInflater.from(view.getContext()).inflate(R.layout.view_article_cross_link_placeholder, view, false);
	                        	placeholder.findViewById(R.id.article_cross_link_placeholder).setTag("cross_link_end");
	                            view.addView(placeholder);
	                            alreadyAddedCrossLinkPlaceholder = true;
	                        }
						}
					}
    			} else {
    				proceedView = createRecipeStepParagraph(view.getContext(), bodyItem.getText());
    			}
    			break;
    		case TV_AUDIENCE:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createATV(view, bodyItem);
    			}
    			break;
    		case QUIZ:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createQuz(view, bodyItem);
    			}
    			break;
    		case CTALINK:
    			// CTA links and cross links also show for restricted readers of articles without a
    			// paywall item, as long as the count is under the cutoff, the same rule paragraphs
    			// follow.
    			if (!requestPremium || (!therePaywallBodyItem && displayedNbChars < charsBefore) || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane)) {
					proceedView = createCtaLink(view, bodyItem);
				}
    			break;
    		case DIVIDER:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createDivider(view);
    			}
    			break;
    		case FREE_HTML:
    		case TABLE:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createWebView(view, bodyItem);
    			}
    			break;
    		case FRAME:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createEnc(view, bodyItem);
    			}
    			break;
    		case VIDEO_WEBVIEW:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createWebViewUrl(view, bodyItem);
    			}
    			break;
    		case INSTAGRAM:
    		case FACEBOOK:
    		case TWEET:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createWebView(view, bodyItem);
    			}
    			break;
    		case LIST:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) ) {
    				proceedView = createList(view, bodyItem);
    			}
    			break;
    		case LINK:
    			if (!requestPremium || (therePaywallBodyItem && !alreadyAddedReadLaterActionPane) || (!therePaywallBodyItem && displayedNbChars < charsBefore)) {
    				proceedView = createLink(view, bodyItem);
    			}
    			break;
    		default:
    			break;
    		}
    		if (proceedView != null) {
				// A view is dropped for a restricted reader once the running count has reached the
				// cutoff, unless it comes before the paywall paragraph of an article that has one.
				boolean addProceedView = !(requestPremium && !(therePaywallBodyItem && !alreadyAddedReadLaterActionPane) && displayedNbChars >= charsBefore);
				// Views already added, such as a truncated paragraph, have a parent and are
				// skipped here.
				if (proceedView.getParent() == null && addProceedView) {
					view.addView(proceedView);
					// The cross-link placeholder goes right after the first plain paragraph of
					// articles and flash items; unlike the placeholders added on truncation, this
					// one gets no tag.
					if ((mArticle.getType() == ArticleType.ARTICLE || mArticle.getType() == ArticleType.FLASH) && bodyItem.getType() == BodyItemType.PARAGRAPH && !alreadyAddedCrossLinkPlaceholder) {
						view.addView(LayoutInflater.from(view.getContext()).inflate(R.layout.view_article_cross_link_placeholder, view, false));
						alreadyAddedCrossLinkPlaceholder = true;
					}
				}
				proceedView = null;
			}
        }
		// Paywalled articles report the item's remaining percent. Otherwise the result is 100
		// minus nbCharsRemoved as a share of displayedNbChars, so 500 of 2000 gives 75. With no
		// counted text, 0 divided by 0f is NaN, the int cast gives 0, and the result is 100.
		if (therePaywallBodyItem) {
			return percentRemoved;
		}else{
			return 100 - (int)((nbCharsRemoved / (float)displayedNbChars)*100);
		}
	}
	
	/**
	 * Parses the HTML and swaps each URLSpan for a ClickableSpan over the same range with the same
	 * flags, so taps go through handleClickUrl. Underlining follows a shared constant. The main
	 * color is applied for diaporama text or when a shared flag is set; since the superclass
	 * method is not called, other links keep the surrounding text color.
	 */
	public static Spannable applyStyleForLinks(Context context, String text, boolean diaporama) {
		Spannable spanned = (Spannable) Html.fromHtml(text);
		int end = spanned.length();
		URLSpan[] spanArray = spanned.getSpans(0, end, URLSpan.class);
		for (final URLSpan urlSpan: spanArray) {
			spanned.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					handleClickUrl(widget, urlSpan.getURL());
				}
				
				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setUnderlineText(ArticleDetailsCommons.LINKS_UNDERLINED);
					if (diaporama || ArticleDetailsCommons.CHANGE_LINKS_COLOR) {
						ds.setColor(UtilsBase.getColor(context.getResources(), R.color.main_color));
					}
				}
			}, spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan), spanned.getSpanFlags(urlSpan));
			// Start, end and flags are read from the URLSpan before it is removed, which is why
			// removal comes last and the range ends up with a single click handler.
			spanned.removeSpan(urlSpan);
		}
		return spanned;
	}
	
}
