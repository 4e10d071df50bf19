/*
 * Shows the paged comment thread of one article in a RecyclerView, with nested replies, an
 * optional ad row and overlays for reporting and writing comments. Page loads and reply loads go
 * through the GraphQL REST client asynchronously. Each callback updates mComments or a Comment's
 * reply list, then calls buildItems, which flattens the tree into mItems and refreshes the
 * adapter. The adapter reads mItems directly: String tags stand for the ad, inner-loading and
 * end-loading rows, and every other entry is a Comment. Binding the end-loading row requests the
 * next page, so scrolling to the bottom drives paging. Article identity and count arrive in the
 * arguments bundle and are kept by saveState and restoreState under the same keys.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.snackbar.Snackbar;

import fr.fentefen.comments.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.communication.CommentsGraphQLRestClient;
import fr.fentefen.lefigarov3.data.AdsManager;
import fr.fentefen.lefigarov3.data.LifecycleAdHandler;
import fr.fentefen.lefigarov3.data.model.Comment;
import fr.fentefen.lefigarov3.data.model.ReportCommentResponse;
import fr.fentefen.lefigarov3.data.model.helper.CommentsResponse;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.helpers.BannerHostListener;
import fr.fentefen.lefigarov3.ui.activities.helper.ArticleFragmentHostActivity;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.AdsUtils;
import fr.fentefen.lefigarov3.utils.BaseActivityHelper;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang3.time.FastDateFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * TAG names the log source. The other four strings are sentinels stored in mItems and compared
	 * with equals by the adapter, so each must stay distinct.
	 */
	private static final String TAG = CommentsFragment.class.getSimpleName(),
			ADS_TAG = "ADS",
			LOADING_TAG = "LOADING",
			COMMENT_TAG = "COMMENT",
			INNER_LOADING_TAG = "INNER_LOADING";

	/**
	 * Shared by the static fillBaseCommentInfo, and FastDateFormat instances are thread-safe. The
	 * quoted parts are literal words placed around the day/month/year and hour:minute fields.
	 */
	public static final FastDateFormat COMMENTS_DATE = FastDateFormat.getInstance(
			"'le' dd/MM/yyyy 'à' HH':'mm");

	/**
	 * Starts from the argument count and is overwritten by every page response that has a body, so
	 * the header follows the server's total.
	 */
	private int mTotalComments;

	/**
	 * mSignalCommentId holds the comment picked with a report button until the send button posts
	 * it.
	 */
	private String mResourceId, mTitle, mUrl, mSource, mLocation, mSignalCommentId;

	/**
	 * Next page to request, counting from 1. processComments post-increments it and its failure
	 * paths roll it back.
	 */
	private int mCurrentPage = 1;

	/**
	 * mIsLoading keeps processComments from issuing overlapping page requests. When
	 * mIsTherePossiblyMoreComments is false, the end-loading row is dropped, and with it any
	 * further paging.
	 */
	private boolean mIsLoading, mIsTherePossiblyMoreComments = true;

	/**
	 * Cleared when an ad fails to load, so buildItems stops adding the ad row.
	 */
	private boolean mCanShowAds = true;

	/**
	 * True between onStart and onStop; the shimmer only runs while it is set.
	 */
	private boolean mIsStarted = false;

	/**
	 * Top-level comments loaded so far, each possibly holding its own loaded replies.
	 */
	private List<Comment> mComments = new ArrayList<>();
	/**
	 * Flat rows the adapter shows, rebuilt from mComments by buildItems.
	 */
	private List<Object> mItems = new ArrayList<>();

	private NewCommentsAdapter mCommentsAdapter;

	/**
	 * Resumed, paused and destroyed with the fragment and passed to each ad load.
	 */
	private LifecycleAdHandler mLifecycleAdHandler = new LifecycleAdHandler();

	/**
	 * Stores the values under the keys restoreState reads, since populateArguments delegates to
	 * restoreState.
	 */
	public static CommentsFragment newInstance(int totalComments, String id, String title, String url, String source, String location) {
		CommentsFragment fragment = new CommentsFragment();
		Bundle args = new Bundle();
		args.putInt("article_total_comments", totalComments);
		args.putString("resource_id", id);
		args.putString("title", title);
		args.putString("url", url);
		args.putString("source", source);
		args.putString("location", location);
		fragment.setArguments(args);
		return fragment;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with the host activity's inflater instead of the supplied one, and not attached
		// to the container.
		View layoutView =
				getLifecycleActivity().getLayoutInflater().inflate(R.layout.fragment_comments,
				container, false);

		// All five clicks go to onClick, which dispatches by view id.
		layoutView.findViewById(R.id.back).setOnClickListener(this);
		layoutView.findViewById(R.id.comment_signal_cancel).setOnClickListener(this);
		layoutView.findViewById(R.id.comment_signal_background).setOnClickListener(this);
		layoutView.findViewById(R.id.comment_signal_send).setOnClickListener(this);
		layoutView.findViewById(R.id.comment_write).setOnClickListener(this);

		return layoutView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView is non-null here because onCreateView has already returned the layout.
		RecyclerView recyclerView = getView().findViewById(R.id.comments_layout);
		recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));

		mCommentsAdapter = new NewCommentsAdapter();
		recyclerView.setAdapter(mCommentsAdapter);

		// Built before the first request so the end-loading row is present at once. Binding that
		// row on a later layout pass also calls processComments, which returns at once because the
		// call just below has already set mIsLoading.
		buildItems();

		setHeader();
		processComments();
	}

	/**
	 * Reveals the info layout; does nothing once the view is gone.
	 */
	public void showPostMessage() {
		if (getView() != null)
			getView().findViewById(R.id.comments_info_layout).setVisibility(View.VISIBLE);
	}

	public void showSnackMessage(String message) {
		if (getView() != null) {
			Snackbar snack = Snackbar.make(getView(), message, Snackbar.LENGTH_LONG);
			UtilsBase.formatSnackBar(snack.getView());
			snack.show();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.back) {
			getLifecycleActivity().onBackPressed();
		} else if (id == R.id.comment_write) {
			if (getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
				if (TextUtils.isEmpty(CommonsBase.sAgoraToken)) {
					if (getLifecycleActivity().getApplication() instanceof LeFenbelixApplicationInterface) {
						StatsManager.handleStat(getLifecycleActivity(),
								StatsConstants.TYPE_PROGRAM_LOGIN, null);
						BaseActivityHelper.openLoginWebViewActivity(getLifecycleActivity(), LoginWebViewFragment.TYPE_LOGIN_FROM_COMMENT, 2);
					}
				} else {
					StatsManager.handleStat(getLifecycleActivity(),
							StatsConstants.TYPE_COMMENTS_BUTTON_WRITE, getBaseMap());
					((ArticleFragmentHostActivity) getLifecycleActivity()).openPostComments(null,
							mResourceId, mTitle, mSource, mUrl);
				}
			}
		} else if (id == R.id.comment_signal_cancel || id == R.id.comment_signal_background) {
			// Tapping cancel or the background behind the report overlay closes it without
			// sending.
			getView().findViewById(R.id.comment_signal_background).setVisibility(View.GONE);
		} else if (id == R.id.comment_signal_send) {
			// Sends a GraphQL mutation whose id variable is mSignalCommentId, set by the last
			// report click. The overlay closes right after enqueueing, before any answer arrives.
			CommentsGraphQLRestClient.getPostRestGraphQL()
					.reportComment(
							RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String
									.format("{\"variables\":{\"id\":\"%s\"},\"query\":\"mutation ReportComment($id: ID!) {reportComment(id: $id) {id}}\"}", mSignalCommentId)))
					.enqueue(new Callback<ReportCommentResponse>() {
						@Override
						public void onResponse(Call<ReportCommentResponse> call, Response<ReportCommentResponse> response) {
							// The answer can come after the fragment is detached, so results are
							// dropped unless it is still added to an activity.
							if (getLifecycleActivity() != null && isAdded()) {
								// A null or invalid body counts as failure, just like a transport
								// error in onFailure.
								if (response.body() != null && response.body().isValid()) {
									StatsManager.handleStat(getLifecycleActivity(),
											StatsConstants.TYPE_COMMENTS_REPORT_SUCCESS,
											getBaseMap());
									showSnackMessage(getString(R.string.article_comments_alert_successful));
								} else
									showSnackMessage(getString(R.string.article_comments_alert_failure));
							}
						}

						@Override
						public void onFailure(Call<ReportCommentResponse> call, Throwable t) {
							if (isAdded())
								showSnackMessage(getString(R.string.article_comments_alert_failure));
						}
					});


			getView().findViewById(R.id.comment_signal_background).setVisibility(View.GONE);
		}
	}

	/**
	 * mTotalComments is both the plural quantity and the format argument, so the count picks the
	 * locale's plural form and is inserted into it.
	 */
	private void setHeader() {
		if (getView() != null) {
			TextView tv = getView().findViewById(R.id.comments_header);
			tv.setText(
					getResources().getQuantityString(R.plurals.article_comments, mTotalComments, mTotalComments));
		}
	}

	/**
	 * Requests one page of 10 top-level comments. Trace: with mCurrentPage at 1, page is 1 and the
	 * field becomes 2. Success leaves 2 for the next call, while a failure, a missing body or a
	 * vanished view sets it back to 1 so the same page is retried.
	 */
	private void processComments() {
		// Quietly skips when a load is running or no network is available. The end-loading row
		// calls again whenever it is rebound.
		if (!mIsLoading && UtilsBase.isNetworkAvailable(getLifecycleActivity())) {
			mIsLoading = true;

			final int page = mCurrentPage++;
			CommentsGraphQLRestClient.getRestGraphQL().getComments(
					String.format("{\n" +
							"\"id\": \"%s\",\n" +
							"\"limit\": %d\n" +
							",\"page\": %d\n" +
							"}", mResourceId, 10, page)).enqueue(new Callback<CommentsResponse>() {
						@Override
						public void onResponse(Call<CommentsResponse> call, Response<CommentsResponse> response) {
							final CommentsResponse body = response.body();
							if (body != null) {

								// The response may arrive after the view is destroyed; then only
								// the loading state and the page are reset.
								if (getView() != null && getLifecycleActivity() != null) {
									mTotalComments = body.getCommentsCount();
									setHeader();
									List<Comment> comments = body.getComments();
									if (comments != null && comments.size() > 0) {
										// Page 1 replaces the list and flags its first comment,
										// which hides its separator and gives it a top margin.
										// Later pages are appended.
										if (page == 1) {
											comments.get(0).setFirst(true);
											mComments = comments;
										} else
											mComments.addAll(comments);

										mIsLoading = false;

										// Only loads past the first page are reported as
										// scroll-to-load-more, with a value such as "comments_3"
										// for page 3.
										if (page > 1) {
											Map<String, Object> map = new HashMap<>();
											map.put("value", "comments_" + page);
											StatsManager.handleStat(getLifecycleActivity(),
													StatsConstants.TYPE_SCROLL_TO_LOAD_MORE, map);
										}
										getView().findViewById(R.id.comments_placeholder).setVisibility(View.GONE);
										getView().findViewById(R.id.comments_layout).setVisibility(View.VISIBLE);
									} else {
										// An empty page ends paging. Only when page 1 is empty
										// does the empty-state layout replace the placeholder.
										if (page == 1) {
											getView().findViewById(R.id.comment_no_comment_layout).setVisibility(View.VISIBLE);
											getView().findViewById(R.id.comments_placeholder).setVisibility(View.GONE);
										}
										mIsTherePossiblyMoreComments = false;
									}

									// Rebuilding drops the end-loading row after an empty page and
									// shows the new comments otherwise.
									buildItems();
								} else {
									mIsLoading = false;
									mCurrentPage = page;
								}
							} else {
								// A response with no body but an error body shows the error and
								// the empty-state layout. Either way, loading is reset and the
								// page rolled back.
								if (response.errorBody() != null) {
									showErrorSnackMessage();

									if (getView() != null) {
										getView().findViewById(R.id.comment_no_comment_layout).setVisibility(View.VISIBLE);
										getView().findViewById(R.id.comments_placeholder).setVisibility(View.GONE);
									}

									Log.w(TAG, "failure - processComments " + response.errorBody().toString());
								}
								mIsLoading = false;
								mCurrentPage = page;
							}
						}

						@Override
						public void onFailure(Call<CommentsResponse> call, Throwable t) {
							showErrorSnackMessage();

							Log.w(TAG, "failure - processComments " + t.toString());

							mIsLoading = false;
							mCurrentPage = page;
						}
					});
		}
	}

	private void showErrorSnackMessage() {
		if (getView() != null) {
			Snackbar snack = Snackbar.make(getView(), getString(R.string.article_comments_error),
					Snackbar.LENGTH_LONG);
			UtilsBase.formatSnackBar(snack.getView());
			snack.show();
		}
	}

	/**
	 * Loads every reply of one comment in a single request, using its replied count as the limit
	 * and page 1. It runs when a comment is expanded with no replies loaded, while an
	 * inner-loading row sits below it.
	 */
	private void processReplies(final Comment comment) {
		if (UtilsBase.isNetworkAvailable(getLifecycleActivity())) {

			CommentsGraphQLRestClient.getRestGraphQL().getCommentsReplies(
					String.format("{\n" +
							"\"id\": \"%s\",\n" +
							"\"limit\": %d\n" +
							",\"page\": %d\n" +
							"}", comment.getId(), comment.getRepliedCount(), 1)).enqueue(new Callback<CommentsResponse>() {
						@Override
						public void onResponse(Call<CommentsResponse> call, Response<CommentsResponse> response) {
							final CommentsResponse body = response.body();
							if (body != null) {

								if (getView() != null && getLifecycleActivity() != null) {

									List<Comment> comments = body.getComments();
									// An empty reply list collapses the comment instead, so the
									// next buildItems drops the inner-loading row.
									if (comments != null && comments.size() > 0) {
										// Flags the first reply so its separator is hidden, and
										// gives each reply its parent's level plus one. Replies of
										// a level-0 comment get level 1, and theirs get level 2.
										comments.get(0).setFirst(true);

										for (Comment reply : comments)
											reply.setLevel(comment.getLevel() + 1);

										comment.setComments(comments);
									} else
										comment.setExpanded(false);

									buildItems();
								}
							} else {
								// Error paths also collapse the comment, so tapping it again
								// retries the request.
								if (response.errorBody() != null) {
									comment.setExpanded(false);
									buildItems();

									Log.w(TAG, "failure - processReplies " + response.errorBody().toString());
									showErrorSnackMessage();
								}
							}
						}

						@Override
						public void onFailure(Call<CommentsResponse> call, Throwable t) {
							comment.setExpanded(false);
							buildItems();
							showErrorSnackMessage();

							Log.w(TAG, "failure - processComments " + t.toString());
						}
					});
		} else {
			// When offline, the comment is collapsed without a rebuild here; the click handler
			// that calls this method runs buildItems right after.
			comment.setExpanded(false);
			showErrorSnackMessage();
		}
	}

	/**
	 * Reads the same keys that newInstance and saveState write.
	 */
	@Override
	protected void restoreState(Bundle savedInstanceState) {
		mTotalComments = savedInstanceState.getInt("article_total_comments");
		mResourceId = savedInstanceState.getString("resource_id");
		mTitle = savedInstanceState.getString("title");
		mUrl = savedInstanceState.getString("url");
		mSource = savedInstanceState.getString("source");
		mLocation = savedInstanceState.getString("location");
	}

	@Override
	protected void saveState(Bundle outState) {
		outState.putInt("article_total_comments", mTotalComments);
		outState.putString("resource_id", mResourceId);
		outState.putString("title", mTitle);
		outState.putString("url", mUrl);
		outState.putString("source", mSource);
		outState.putString("location", mLocation);
	}

	/**
	 * Arguments and saved state share one key set, so the same reader serves both.
	 */
	@Override
	protected void populateArguments(Bundle arguments) {
		restoreState(arguments);
	}

	/**
	 * Row order: an ad row when allowed, then each comment followed depth-first by its visible
	 * replies, then the end-loading row while more pages may exist. Example: A expanded with
	 * replies B and C, plus D collapsed, gives ADS, A, B, C, D, LOADING.
	 */
	private void buildItems() {
		mItems.clear();

		// The ad row needs a non-premium user, no earlier ad failure and at least one loaded
		// comment.
		if (!UtilsBase.isPremium() && mCanShowAds && mComments.size() > 0)
			mItems.add(ADS_TAG);

		// The thread-end flags are recomputed before flattening, so rebound rows draw lines for
		// the current expansion state.
		setLastLevelInComments();

		addComments(mComments);

		if (mIsTherePossiblyMoreComments)
			mItems.add(LOADING_TAG);

		// Full refresh: every change rebinds all rows, including the end-loading row, whose
		// processComments call is guarded by mIsLoading.
		mCommentsAdapter.notifyDataSetChanged();
	}

	// Marks the last reply of each expanded branch so the thread lines stop there.
	private void setLastLevelInComments() {
		// Visits the level-1 replies of expanded top-level comments only. The last reply of each
		// branch gets lastLevel1 or passes it down; each expanded reply's own subtree gets
		// lastLevel2 markings.
		if (mComments != null && mComments.size() > 0) {
			for (Comment comment : mComments) {
				if (comment.isExpanded()) {
					if (comment.getComments() != null && comment.getComments().size() > 0) {
						for (int i = 0; i < comment.getComments().size(); i++) {
							// Example: if reply C is expanded with replies D and E, the lastLevel2
							// walk into C's replies ends with E.lastLevel2 set to true.
							Comment reply = comment.getComments().get(i);

							if (reply.isExpanded())
								setLastLevelInComments(reply.getComments(), false);

							// Continuing the example with A's replies B and C: C is last and
							// expanded, so C gets lastLevel1 false and E gets lastLevel1 true. The
							// first line then runs through C and stops at E; if C were collapsed,
							// C itself would carry the flag.
							if (i == comment.getComments().size() - 1) {
								if (reply.isExpanded()) {
									reply.setLastLevel1(false);
									setLastLevelInComments(reply.getComments(), true);
								} else {
									reply.setLastLevel1(true);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Walks down the chain of last entries. While the last entry is expanded and has loaded
	 * replies, its flag is cleared and the walk moves into them. The first last entry with no
	 * visible children gets the flag. firstLevel chooses lastLevel1 over lastLevel2.
	 */
	private void setLastLevelInComments(List<Comment> replies, boolean firstLevel) {
		if (replies != null && replies.size() > 0) {
			Comment lastComment = replies.get(replies.size() - 1);
			if (lastComment.isExpanded() && lastComment.getComments() != null && lastComment.getComments().size() != 0) {
				if (firstLevel)
					replies.get(replies.size() - 1).setLastLevel1(false);
				else
					replies.get(replies.size() - 1).setLastLevel2(false);

				setLastLevelInComments(lastComment.getComments(), firstLevel);
			} else {
				if (firstLevel)
					replies.get(replies.size() - 1).setLastLevel1(true);
				else
					replies.get(replies.size() - 1).setLastLevel2(true);
			}
		}
	}

	/**
	 * Appends comments depth-first, each one followed by its subtree when expanded.
	 */
	private void addComments(List<Comment> comments) {
		if (comments != null && comments.size() > 0)
			for (Comment comment : comments) {
				mItems.add(comment);

				if (comment.isExpanded()) {
					// An expanded comment with no replies yet shows an inner-loading row while
					// processReplies runs. Offline, it is collapsed instead, matching what
					// processReplies does without a network.
					if (comment.getComments() != null && comment.getComments().size() > 0)
						addComments(comment.getComments());
					else if (UtilsBase.isNetworkAvailable(getLifecycleActivity()))
						mItems.add(INNER_LOADING_TAG);
					else
						comment.setExpanded(false);
				}
			}
	}

	/**
	 * Static, so it needs only a row view and a Comment. The timestamp is passed to Date as
	 * milliseconds since the epoch. The HTML body is turned into plain text with every newline
	 * character removed.
	 */
	public static final void fillBaseCommentInfo(View layoutView, Comment comment) {

		((TextView) layoutView.findViewById(R.id.user_name)).setText(
				comment.getName());
		((TextView) layoutView.findViewById(R.id.date)).setText(
				COMMENTS_DATE.format(new Date(comment.getTimestamp())));

		// userType 1 shows the comments_premium drawable and 2 the comments_journalist one. Any
		// other value sets a transparent image, so a recycled row loses an earlier badge.
		switch (comment.getUserType()) {
			case 1:
				((ImageView) layoutView.findViewById(R.id.user_gfx)).setImageResource(
						R.drawable.comments_premium);
				break;
			case 2:
				((ImageView) layoutView.findViewById(R.id.user_gfx)).setImageResource(
						R.drawable.comments_journalist);
				break;
			default:
				((ImageView) layoutView.findViewById(R.id.user_gfx)).setImageResource(
						R.drawable.transparent_image);
				break;
		}

		((TextView) layoutView.findViewById(R.id.comment)).setText(
				Html.fromHtml(comment.getComment()).toString().replaceAll("\\n", ""));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Set before handleShimmerAnimation, which checks it.
		mIsStarted = true;

		mLifecycleAdHandler.resume();

		// The opened event adds location and title to the base map; the title is also present as
		// article_title from getBaseMap.
		Map<String, Object> map = getBaseMap();
		map.put("location", mLocation);
		map.put("source", mSource);
		map.put("graphql_id", mResourceId);
		map.put("url", mUrl);
		map.put("title", mTitle);
		StatsManager.handleStat(getLifecycleActivity(),
				StatsConstants.TYPE_COMMENT_OPENED, map);

		handleShimmerAnimation();
	}

	/**
	 * Starts the placeholder shimmer only while the fragment is started and the placeholder is
	 * visible, and stops it otherwise. Only onStart and onStop call it.
	 */
	private void handleShimmerAnimation() {
		if (getView() != null) {
			if (mIsStarted && getView().findViewById(
					R.id.comments_placeholder).getVisibility() == View.VISIBLE)
				((ShimmerFrameLayout) getView().findViewById(
						R.id.comments_placeholder)).startShimmer();
			else
				((ShimmerFrameLayout) getView().findViewById(
						R.id.comments_placeholder)).stopShimmer();
		}
	}

	/**
	 * Returns a fresh map on each call, so a caller such as onStart can add keys without touching
	 * other events.
	 */
	private Map<String, Object> getBaseMap() {
		Map<String, Object> map = new HashMap<>();
		map.put("graphql_id", mResourceId);
		map.put("article_title", mTitle);
		map.put("source", mSource);
		map.put("url", mUrl);
		return map;
	}

	@Override
	public void onStop() {
		super.onStop();

		mIsStarted = false;

		mLifecycleAdHandler.pause();

		handleShimmerAnimation();
	}

	@Override
	public void onDestroyView() {
		// Ad state is destroyed before the view hierarchy goes away.
		mLifecycleAdHandler.destroy();

		super.onDestroyView();
	}

	/**
	 * Holds no data of its own and reads the fragment's mItems directly, so any change to mItems
	 * must be followed by a notify call, as buildItems does.
	 */
	private class NewCommentsAdapter extends
			RecyclerView.Adapter<NewCommentsAdapter.ViewHolder> {
		private static final int TYPE_COMMENT = 1;
		private static final int TYPE_INNER_LOADING = 2;
		private static final int TYPE_AD = 3;
		private static final int TYPE_LAST_LOADING = 4;

		@Override
		public int getItemViewType(int position) {
			// Every non-String entry is a Comment. Strings are matched against the tag constants,
			// and any other string falls to the end-loading type.
			if (!(mItems.get(position) instanceof String))
				return TYPE_COMMENT;
			else if (mItems.get(position).equals(INNER_LOADING_TAG))
				return TYPE_INNER_LOADING;
			else if (mItems.get(position).equals(ADS_TAG))
				return TYPE_AD;
			else
				return TYPE_LAST_LOADING;
		}


		@Override
		@NonNull
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view;
			// default shares the comment branch, so an unexpected type still gets a comment row.
			switch (viewType) {
				default:
				case TYPE_COMMENT:
					view = LayoutInflater.from(getLifecycleActivity()).inflate(
							R.layout.view_single_comment, parent, false);
					// Comment body text is set 2 below the user's chosen font size.
					changeFontSize(view.findViewById(R.id.comment), -2);
					view.setTag(COMMENT_TAG);
					break;
				case TYPE_AD:
					view = LayoutInflater.from(getLifecycleActivity()).inflate(
							R.layout.view_combined_ads_small, parent, false);
					break;
				case TYPE_INNER_LOADING:
				case TYPE_LAST_LOADING:
					// A LightingColorFilter gives color times multiply plus add. With black as
					// multiply, the spinner's own color drops out and it is painted in
					// primary_grey_color3.
					view = LayoutInflater.from(getLifecycleActivity()).inflate(
							R.layout.view_comment_spinner, parent, false);
					((ProgressBar) view.findViewById(R.id.spinner)).getIndeterminateDrawable().setColorFilter(
							new LightingColorFilter(Color.BLACK,
									UtilsBase.getColor(getResources(), R.color.primary_grey_color3)));
					if (viewType == TYPE_LAST_LOADING)
						view.setTag(LOADING_TAG);
					break;
			}
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
			switch (getItemViewType(position)) {
				case TYPE_COMMENT:
					final Comment comment = (Comment) mItems.get(position);

					final View layoutView = holder.itemView;

					fillBaseCommentInfo(layoutView, comment);

					layoutView.findViewById(R.id.separator).setVisibility(
							comment.isFirst() ? View.GONE : View.VISIBLE);

					// Both margins are set in every branch because row views are recycled. Only
					// the last row gets the extra bottom space.
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.findViewById(R.id.margin_view).getLayoutParams();
					if (position == mItems.size() - 1)
						params.bottomMargin = getResources().getDimensionPixelSize(
								R.dimen.article_empty_space_bottom);
					else
						params.bottomMargin = 0;


					if (comment.isFirst() && comment.getLevel() == 0)
						params.topMargin = getResources().getDimensionPixelSize(R.dimen.activity_one_and_half_margin);
					else
						params.topMargin = 0;

					// Rows of level 1 or deeper draw main_line, and level 2 or deeper also draw
					// second_line. A line gets the triple bottom margin when the row ends that
					// branch, per the flags from setLastLevelInComments.
					if (comment.getLevel() > 0) {
						layoutView.findViewById(R.id.main_line).setVisibility(View.VISIBLE);

						params = (ViewGroup.MarginLayoutParams) layoutView.findViewById(R.id.main_line).getLayoutParams();
						if (comment.isLastLevel1())
							params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.activity_triple_margin);
						else
							params.bottomMargin = 0;

						if (comment.getLevel() > 1) {
							layoutView.findViewById(R.id.second_line).setVisibility(View.VISIBLE);

							if (comment.isLastLevel2())
								((ViewGroup.MarginLayoutParams) layoutView.findViewById(R.id.second_line).getLayoutParams()).bottomMargin = getResources().getDimensionPixelSize(R.dimen.activity_triple_margin);
							else
								((ViewGroup.MarginLayoutParams) layoutView.findViewById(R.id.second_line).getLayoutParams()).bottomMargin = 0;
						} else
							layoutView.findViewById(R.id.second_line).setVisibility(View.GONE);
					} else {
						layoutView.findViewById(R.id.main_line).setVisibility(View.GONE);
						layoutView.findViewById(R.id.second_line).setVisibility(View.GONE);
					}

					// Rows of level 2 and deeper hide the reply button.
					layoutView.findViewById(R.id.comments_reply_full_layout).setVisibility(
							comment.getLevel() > 1 ? View.GONE : View.VISIBLE);

					if (comment.getRepliedCount() > 0) {
						layoutView.findViewById(R.id.comments_more_full_layout).setVisibility(View.VISIBLE);
						layoutView.findViewById(R.id.more_gfx).setSelected(comment.isExpanded());
						((TextView) layoutView.findViewById(R.id.more)).setText(
								getResources().getQuantityString(R.plurals.comments_responses, comment.getRepliedCount(), comment.getRepliedCount()));
						// Expanding fetches replies only when none are loaded yet. Collapsing
						// keeps them, so a later expand needs no request.
						layoutView.findViewById(R.id.more_layout).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								StatsManager.handleStat(getLifecycleActivity(),
										StatsConstants.TYPE_COMMENTS_REPLY, getBaseMap());
								comment.setExpanded(!comment.isExpanded());
								if (comment.isExpanded() && (comment.getComments() == null || comment.getComments().size() == 0))
									processReplies(comment);
								buildItems();
							}
						});
					} else {
						layoutView.findViewById(R.id.comments_more_full_layout).setVisibility(View.GONE);
					}

					// Uses the same token check as the write button but passes this comment as the
					// one being answered. It logs no stat and skips the application interface
					// check.
					layoutView.findViewById(R.id.comment_reply).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (getLifecycleActivity() instanceof ArticleFragmentHostActivity) {
								if (TextUtils.isEmpty(CommonsBase.sAgoraToken)) {
									BaseActivityHelper.openLoginWebViewActivity(getLifecycleActivity(), LoginWebViewFragment.TYPE_LOGIN_FROM_COMMENT, 2);
								} else {
									((ArticleFragmentHostActivity) getLifecycleActivity()).openPostComments(comment,
											mResourceId, mTitle, mSource, mUrl);
								}
							}
						}
					});


					layoutView.findViewById(R.id.comment_report).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							StatsManager.handleStat(getLifecycleActivity(),
									StatsConstants.TYPE_COMMENTS_REPORT, getBaseMap());
							// Kept in a field because the send button, handled in onClick, posts
							// it later.
							mSignalCommentId = comment.getId();
							if (getView() != null)
								getView().findViewById(R.id.comment_signal_background).setVisibility(View.VISIBLE);
						}
					});

					break;
				case TYPE_AD:
					// Loads into the row each time it is bound; the listener only handles failure.
					AdsManager.initializeAndLoadAd(getLifecycleActivity(), holder.itemView,
							AdsUtils.getAdsBlocId(AdsUtils.getDefaultAdsId(), 1),
							1, null, mUrl, new BannerHostListener() {
								@Override
								public void adFailed() {
									// Turning ads off and rebuilding removes the ad row for the
									// rest of this fragment instance.
									mCanShowAds = false;
									buildItems();
								}
							}, mLifecycleAdHandler, null);
					break;
				case TYPE_LAST_LOADING:
					// Reaching the last row requests the next page; repeated binds are ignored
					// while mIsLoading is set.
					processComments();
					break;
				case TYPE_INNER_LOADING:
				default:
					break;
			}
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}

		public class ViewHolder extends RecyclerView.ViewHolder {
			public ViewHolder(View itemView) {
				super(itemView);
			}
		}
	}

	/**
	 * Size is FONT_SIZES[i][0] plus the delta, in sp, where i is the stored font index. For
	 * example, an entry of 16 with delta -2 gives 14sp.
	 */
	private static void changeFontSize(TextView tv, int baseFontDelta) {
		int currentIndex = UtilsBase.getFontSizeIndex(tv.getContext());
		tv.setTextSize(CommonsBase.FONT_SIZES[currentIndex][0] + baseFontDelta);
	}
}
