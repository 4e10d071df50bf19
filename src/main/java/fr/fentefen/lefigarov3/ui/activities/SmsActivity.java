/*
 * Shows one conversation as a vertical list of chat bubbles fetched by id from the REST client.
 * The id and header title come from a VIEW intent whose last path segment is the id, from push
 * extras, or from saved state after recreation. onCreate resolves them before it builds the list
 * and starts the request. The inner adapter picks a left or right bubble layout per message and,
 * on bind, resets the media views before filling colors, avatar, HTML text and one media block
 * chosen by media type. onStart logs an open stat and registers an orientation observer, which
 * onStop unregisters.
 */
package fr.fentefen.lefigarov3.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Picasso;

import fr.fentefen.convo.R;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.communication.ConvoRestClient;
import fr.fentefen.lefigarov3.data.model.sms.SmsMessage;
import fr.fentefen.lefigarov3.data.model.sms.SmsResponse;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.SettingsContentObserver;
import fr.fentefen.lefigarov3.ui.views.transformation.CircleTransform;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsActivity extends AppCompatActivity {

	private MessagesAdapter mAdapter;
	/**
	 * Starts empty, so the list shows nothing until a response arrives; the adapter reads this
	 * field on every call, and the response replaces the whole list rather than adding to it.
	 */
	private List<SmsMessage> mItems = new ArrayList<>();
	/**
	 * Stays 0 when neither intent branch sets it, since getLongExtra defaults to 0, or when the
	 * path segment fails to parse.
	 */
	private long mConvoId;
	private String mTitle;
	private SettingsContentObserver mObserver;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms);
		// On first creation the launching intent goes through onNewIntent so launch and
		// re-delivery share one parser; after recreation the saved values are used instead.
		if (savedInstanceState == null) {
			onNewIntent(getIntent());
		} else {
			mConvoId = savedInstanceState.getLong("convo_id");
			mTitle = savedInstanceState.getString("push_title");
		}
		if (!TextUtils.isEmpty(mTitle)) {
			TextView header = findViewById(R.id.header);
			header.setText(mTitle);
		}
		RecyclerView recycler = findViewById(R.id.recycler);
		recycler.setLayoutManager(new LinearLayoutManager(this));
		recycler.setAdapter(mAdapter = new MessagesAdapter());
		// Runs after the adapter is attached so the callback's notifyDataSetChanged reaches it; a
		// null body or a failure leaves the current list unchanged.
		ConvoRestClient.get().getConvo(mConvoId).enqueue(new Callback<SmsResponse>() {
			@Override
			public void onResponse(Call<SmsResponse> call, Response<SmsResponse> response) {
				if (response != null && response.body() != null) {
					mItems = response.body().getMessages();
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Call<SmsResponse> call, Throwable t) {
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String intentAction = intent.getAction();
			String dataString = intent.getDataString();
			if (Intent.ACTION_VIEW.equals(intentAction) && dataString != null) {
				// Takes the text after the last slash, e.g. a data string ending in /42 gives
				// "42"; with no slash lastIndexOf is -1 and the whole string is used.
				String potentialId = dataString.substring(dataString.lastIndexOf("/") + 1);
				try {
					// A non-numeric tail throws and is passed to the application's handler,
					// leaving mConvoId at its previous value.
					mConvoId = Long.parseLong(potentialId);
				} catch (Exception e) {
					if (getApplication() instanceof LeFenbelixApplicationInterface) {
						((LeFenbelixApplicationInterface) getApplication()).handleException(e);
					}
				}
			} else if (intent.getExtras() != null) {
				// Extras path: id and title come from named extras, and the intent is also
				// reported as a push stat.
				mConvoId = intent.getLongExtra("convo_id", 0);
				mTitle = intent.getStringExtra("push_title");
				UtilsBase.handlePushStat(this, intent);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		Map<String, Object> data = new HashMap<>();
		// Falls back to the id as text, e.g. no title and id 42 logs "42".
		data.put("title", TextUtils.isEmpty(mTitle) ? String.valueOf(mConvoId) : mTitle);
		StatsManager.handleStat(this, StatsConstants.TYPE_CONVO_OPENED, data);
		// Kept in a field so onStop unregisters the same observer.
		mObserver = UtilsBase.defineOrientationAndSetListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		UtilsBase.unRegisterListener(this, mObserver);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keys match the ones onCreate reads back on recreation.
		outState.putLong("convo_id", mConvoId);
		outState.putString("push_title", mTitle);
	}

	/**
	 * Binds mItems into bubbles, with two view types so left and right messages never share a
	 * recycled layout.
	 */
	private class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.ViewHolder> {

		private static final int CARD_TYPE_LEFT = 1;
		private static final int CARD_TYPE_RIGHT = 2;

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			final View view = holder.itemView;
			final SmsMessage item = mItems.get(position);
			// Holders are recycled, so media blocks are hidden and the click listener cleared
			// first; otherwise a previous message's image, video or click would remain on this
			// row.
			view.findViewById(R.id.image_layout).setVisibility(View.GONE);
			view.findViewById(R.id.webview).setVisibility(View.GONE);
			view.findViewById(R.id.play_layout).setVisibility(View.GONE);
			view.findViewById(R.id.clickable).setOnClickListener(null);
			if (!TextUtils.isEmpty(item.getAuthor().getColorBackground())) {
				// The drawable is mutated before tinting so the multiply filter colors this bubble
				// only, not other users of the same resource.
				Drawable drawable = UtilsBase.getDrawable(SmsActivity.this, R.drawable.sms_background).mutate();
				drawable.setColorFilter(Color.parseColor(item.getAuthor().getColorBackground()), PorterDuff.Mode.MULTIPLY);
				UtilsBase.setBackground(view.findViewById(R.id.main_view), drawable);
			}
			if (!TextUtils.isEmpty(item.getAuthor().getColorText())) {
				((TextView) view.findViewById(R.id.text)).setTextColor(Color.parseColor(item.getAuthor().getColorText()));
			}
			if (!TextUtils.isEmpty(item.getAuthor().getImageUrl())) {
				Picasso.get().load(item.getAuthor().getImageUrl()).transform(new CircleTransform()).into((ImageView) view.findViewById(R.id.icon));
			} else {
				// With no avatar URL, any pending load for this recycled view is cancelled so an
				// older image cannot land after the icon is cleared.
				Picasso.get().cancelRequest((ImageView) view.findViewById(R.id.icon));
				((ImageView) view.findViewById(R.id.icon)).setImageDrawable(null);
			}
			// Message text is rendered as HTML; an empty text clears what a recycled view showed.
			if (!TextUtils.isEmpty(item.getText())) {
				((TextView) view.findViewById(R.id.text)).setText(Html.fromHtml(item.getText()));
			} else {
				((TextView) view.findViewById(R.id.text)).setText("");
			}
			((TextView) view.findViewById(R.id.author)).setText(item.getAuthor().getName());
			switch (item.getMediaType()) {
				case IMAGE:
					if (!TextUtils.isEmpty(item.getMedia().getUrl())) {
						view.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
						// Height is the fixed image size divided by the media ratio, truncated to
						// int, e.g. 600 px with ratio 1.5 gives 400 px.
						view.findViewById(R.id.image_layout).getLayoutParams().height = (int) (getResources().getDimensionPixelSize(R.dimen.sms_image_size) / item.getMedia().getMediaRatio());
						UtilsBase.setImage((ImageView) view.findViewById(R.id.image), UtilsBase.buildImageUrl(item.getMedia().getUrl(), getResources().getDimensionPixelSize(R.dimen.sms_image_size), 0, false, false, false), true);
					}
					break;
				case EMBED:
					// Embed markup is stored HTML-escaped, so it is unescaped before loading into
					// the WebView with no base URL.
					if (!TextUtils.isEmpty(item.getMedia().getData())) {
						view.findViewById(R.id.webview).setVisibility(View.VISIBLE);
						((WebView) view.findViewById(R.id.webview)).loadDataWithBaseURL(null, StringEscapeUtils.unescapeHtml4(item.getMedia().getData()), "text/html", "utf-8", null);
					}
					break;
				case GIF:
					if (!TextUtils.isEmpty(item.getMedia().getUrl())) {
						view.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
						view.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
						view.findViewById(R.id.image_layout).getLayoutParams().height = (int) (getResources().getDimensionPixelSize(R.dimen.sms_image_size) / item.getMedia().getMediaRatio());
						// A GIF is first shown as a still bitmap under the play overlay; the click
						// below reloads it as an animated GIF and hides the overlay.
						Glide.with(SmsActivity.this).asBitmap().load(item.getMedia().getUrl()).placeholder(R.drawable.placeholder).into((ImageView) view.findViewById(R.id.image));
						view.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View clicked) {
								Glide.with(SmsActivity.this).asGif().load(item.getMedia().getUrl()).into((ImageView) view.findViewById(R.id.image));
								view.findViewById(R.id.play_layout).setVisibility(View.GONE);
							}
						});
					}
					break;
				case BRIGHTCOVE:
					// Needs both the thumbnail URL and the data field, which the click sends on as
					// the video id.
					if (!TextUtils.isEmpty(item.getMedia().getUrl()) && !TextUtils.isEmpty(item.getMedia().getData())) {
						view.findViewById(R.id.image_layout).setVisibility(View.VISIBLE);
						view.findViewById(R.id.play_layout).setVisibility(View.VISIBLE);
						view.findViewById(R.id.image_layout).getLayoutParams().height = (int) (getResources().getDimensionPixelSize(R.dimen.sms_image_size) / item.getMedia().getMediaRatio());
						UtilsBase.setImage((ImageView) view.findViewById(R.id.image), UtilsBase.buildImageUrl(item.getMedia().getUrl(), getResources().getDimensionPixelSize(R.dimen.sms_image_size), 0, false, false, false), true);
						view.findViewById(R.id.clickable).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View clicked) {
								// Opens screen code 1 through the application with the video id
								// and account values; if the application lacks that interface the
								// click does nothing.
								if (getApplication() instanceof LeFenbelixApplicationInterface) {
									Map<String, Object> data = new HashMap<>();
									data.put("video_id", item.getMedia().getData());
									data.put("account_id", "YOUR_BRIGHTCOVE_ACCOUNT_ID");
									data.put("policy_key", "YOUR_BRIGHTCOVE_POLICY_KEY");
									((LeFenbelixApplicationInterface) getApplication()).openActivity(SmsActivity.this, 1, data);
								}
							}
						});
					}
					break;
				default:
					break;
			}
		}

		@Override
		public int getItemViewType(int position) {
			// isLeft chooses the layout that onCreateViewHolder inflates for this position.
			if (mItems.get(position).isLeft()) {
				return CARD_TYPE_LEFT;
			} else {
				return CARD_TYPE_RIGHT;
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			if (viewType == CARD_TYPE_LEFT) {
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sms_left, parent, false);
			} else {
				// The right layout is aligned to the right edge by setting gravity on its bubble.
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sms_right, parent, false);
				((LinearLayout.LayoutParams) view.findViewById(R.id.main_view).getLayoutParams()).gravity = Gravity.RIGHT;
			}
			// The WebView is set up once per holder, not per bind, with JavaScript enabled so
			// embedded players can run.
			WebView webView = (WebView) view.findViewById(R.id.webview);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDefaultTextEncodingName("utf-8");
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new WebViewClient());
			return new ViewHolder(view);
		}

		@Override
		public int getItemCount() {
			return mItems.size();
		}

		/**
		 * Holds no view references, so onBindViewHolder looks each view up on every bind.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {

			public ViewHolder(View view) {
				super(view);
			}

		}

	}

}
