/*
 * Draws the cards (bricks) of a Pleiads page and tracks which of them are on screen. The handle*
 * methods fill one recycled card at a time: background, texts, button, image, tap target and
 * height. They reset what a former brick may have left, such as the colour, click listener,
 * drawable and label. calculateViews walks the fragment's attached view holders and uses
 * isOnScreen to choose between two paths. On screen, it starts the brick's timing and stats, runs
 * animateTexts and starts autoplay videos through VideoUtils.play. Off screen, it stops the timing
 * and pauses the videos. parseColor and getGravity turn the model's strings into Android values.
 */
package fr.fenbelix.pleiads.utils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import fr.fenbelix.pleiads.R;
import fr.fenbelix.pleiads.data.adapters.BricksAdapter;
import fr.fenbelix.pleiads.data.model.Background;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.data.model.Button;
import fr.fenbelix.pleiads.data.model.CTA;
import fr.fenbelix.pleiads.data.model.Height;
import fr.fenbelix.pleiads.data.model.Pleiads;
import fr.fenbelix.pleiads.data.model.PleiadsMedia;
import fr.fenbelix.pleiads.data.model.Text;
import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws the bricks and follows which of them are on screen.
 */
public class ViewUtils {

    /**
     * A colour the page or brick gives, else white for the page and nothing for a brick (a
     * recycled card keeps no colour of its former brick).
     */
    public static void handleBackground(PleiadsFragment fragment, ViewGroup viewGroup, Background background, boolean isPage) {
        // A null group is ignored, so callers can pass a view that a layout may lack.
        if (viewGroup != null) {
            // parseColor gives null for a missing, empty or unparseable colour, so "#FF0000"
            // paints red while "xyz" falls back to the default.
            Integer color = parseColor(background != null ? background.getColor() : null);
            // The explicit transparent value on bricks matters because a recycled card would
            // otherwise keep the previous brick's colour.
            viewGroup.setBackgroundColor(color != null ? color : isPage ? Color.WHITE : Color.TRANSPARENT);
        }
    }

    /**
     * Title of the page, and the sound button only when a video of the page has sound.
     */
    public static void loadHeader(PleiadsFragment fragment) {
        View view = fragment.getView();
        Pleiads pleiads = fragment.getPleiads();

        // Both checks return silently before the fragment's view exists or before the page data
        // has arrived, so the method can be called again later.
        if (view != null && pleiads != null) {
            ((TextView) view.findViewById(R.id.title)).setText(pleiads.getTitle());
            view.findViewById(R.id.mute).setVisibility(pleiads.isThereNeedForMuteIcon() ? View.VISIBLE : View.GONE);
            // The selected state mirrors the sound option, which VideoUtils.play reads to pick the
            // volume.
            view.findViewById(R.id.mute).setSelected(fragment.isSoundOption());
        }
    }

    /**
     * For each card attached: on screen, its brick is timed, counted as displayed (stat and
     * pixels, once), its texts are animated in and its autoplay videos start; off screen, its
     * timing stops and its videos pause.
     */
    public static void calculateViews(PleiadsFragment fragment) {
        Pleiads pleiads = fragment.getPleiads();

        // Stats and animations need the page, the view and the activity context, so nothing runs
        // until all three exist.
        if (pleiads == null || fragment.getView() == null || fragment.getLifecycleActivity() == null) {
            return;
        }

        // It iterates over a copy, so a change to the fragment's holder list during stats,
        // animation or video calls does not disturb the loop.
        for (BricksAdapter.ViewHolder holder : new ArrayList<>(fragment.getViewHolders())) {
            Brick brick = holder.getBrick();
            if (brick != null) {
                // This branch runs on every call while the card stays visible; animateTexts only
                // acts once per text because it removes each text from the fragment's map.
                if (isOnScreen(holder.itemView, fragment.getHeight())) {
                    StatsUtils.startMeasureBrick(brick);
                    StatsUtils.sendBrickDisplayed(fragment.getLifecycleActivity(), pleiads, brick);
                    animateTexts(fragment, holder.itemView);
                    handleVideos(fragment, holder, true);
                } else {
                    StatsUtils.stopMeasureBrick(brick);
                    handleVideos(fragment, holder, false);
                }
            }
        }
    }

    /**
     * On screen means at least half of the view is seen, or half the screen for a view taller
     * than the screen.
     */
    static boolean isOnScreen(View view, int screenHeight) {
        Rect rect = new Rect();

        // isShown is false if the view or any ancestor is hidden, and getGlobalVisibleRect is
        // false when the view is entirely clipped.
        if (view == null || !view.isShown() || !view.getGlobalVisibleRect(rect)) {
            return false;
        }

        // For an 800 px view on a 2000 px screen, needed is 800, so 400 visible px qualify. A 3000
        // px view needs 1000 visible px. A screen height of 0 falls back to the view's own height.
        int needed = screenHeight > 0 ? Math.min(view.getHeight(), screenHeight) : view.getHeight();
        // The height > 0 test stops a zero-height rect from passing, since 0 * 2 >= 0 would
        // otherwise hold.
        return rect.height() > 0 && rect.height() * 2 >= needed;
    }

    private static void animateTexts(PleiadsFragment fragment, View itemView) {
        // itemView must be a ViewGroup for this cast.
        for (final TextView textView : UtilsBase.getAllTextViews((ViewGroup) itemView)) {
            if (fragment.getTexts().containsKey(textView)) {
                // Removing the text from the map makes each text animate only the first time its
                // card is seen. Text views that are not in the map are left untouched.
                Text text = fragment.getTexts().remove(textView);
                textView.setVisibility(View.VISIBLE);

                if (text != null && text.getAnimation() == Text.ANIMATION.TYPE_ON) {
                    // Typed on: the text appears letter by letter
                    final CharSequence fullText = textView.getText();
                    // fullText is captured before the animation starts because every update
                    // replaces the view's text with a prefix of it.
                    ValueAnimator typing = ValueAnimator.ofInt(0, fullText.length());
                    // The duration is 30 ms per character, capped at 3 s: 50 characters take 1500
                    // ms, and 200 characters take 3000 ms instead of 6000.
                    typing.setDuration(Math.min(30L * fullText.length(), 3000L));
                    typing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            // subSequence of the stored text keeps any spans from the HTML, so
                            // formatting shows as the text types on.
                            textView.setText(fullText.subSequence(0, (Integer) animation.getAnimatedValue()));
                        }
                    });
                    typing.start();
                } else if (text != null && text.getAnimation().getAnimation() != 0) {
                    // The animator is loaded with the activity as its context.
                    Animator animator = AnimatorInflater.loadAnimator(fragment.getLifecycleActivity(), text.getAnimation().getAnimation());
                    animator.setTarget(textView);
                    animator.start();
                }
            }
        }
    }

    /**
     * The video of a video card is its first media; a grid cell's is the media of that cell.
     */
    private static void handleVideos(PleiadsFragment fragment, BricksAdapter.ViewHolder holder, boolean onScreen) {
        Brick brick = holder.getBrick();
        List<PleiadsMedia> medias = brick.getMedias();

        // Only video and grid bricks hold players; other brick types return at once.
        if (medias == null || (brick.getType() != Brick.TYPE.VIDEO && brick.getType() != Brick.TYPE.GRID)) {
            return;
        }

        // The loop is bounded by GRID_IDS too, so medias beyond the grid's cell views are ignored.
        for (int i = 0; i < medias.size() && i < BricksAdapter.GRID_IDS.length; ++i) {
            // A video brick uses the whole card for media 0 only. A grid looks up cell i by its
            // id, which may be null, in which case that media is skipped.
            View cell = brick.getType() == Brick.TYPE.VIDEO ? (i == 0 ? holder.itemView : null) : holder.itemView.findViewById(BricksAdapter.GRID_IDS[i]);
            VideoView videoView = cell != null ? (VideoView) cell.findViewById(R.id.video_view) : null;

            // Image medias in a grid are skipped, and so is a cell with no player.
            if (videoView != null && medias.get(i).getType() == PleiadsMedia.TYPE.VIDEO) {
                // A video that leaves the screen is paused even if the user started it by a tap.
                if (!onScreen && videoView.isPlaying()) {
                    videoView.pause();
                } else if (onScreen && medias.get(i).isAutoPlay() && !videoView.isPlaying()) {
                    VideoUtils.play(fragment, brick.getType().getType(), videoView, medias.get(i), "autoplay");
                }
            }
        }
    }

    /**
     * The image at the page width (half of it in a grid or answer cell).
     */
    public static void handleImageMedia(int width, View mediaLayout, PleiadsMedia media, boolean inCell) {
        if (mediaLayout != null && media != null) {
            mediaLayout.setVisibility(View.VISIBLE);
            ImageView image = mediaLayout.findViewById(R.id.image);

            if (image != null) {
                image.setVisibility(View.VISIBLE);
                // Clearing first stops a recycled card from showing its former image while the new
                // one loads.
                image.setImageDrawable(null);
                // In a cell, a width of 1080 asks for a 540 px wide image; the 0 leaves the height
                // to the URL builder.
                UtilsBase.setImage(image, UtilsBase.buildImageUrl(media.getUrl(), inCell ? width / 2 : width, 0, false, false, false), false);
            }
        }
    }

    /**
     * A valid CTA makes the view open its target on a tap (stat 12004). Without one the view lets
     * taps through to the views under it.
     */
    public static void handleCTA(final PleiadsFragment fragment, View clickableView, final CTA cta) {
        if (clickableView == null) {
            return;
        }

        // With no CTA, or an invalid one, both the listener and clickability are removed.
        if (cta == null || !cta.isValid()) {
            clickableView.setOnClickListener(null);
            // This must come after setOnClickListener, which makes a view clickable even when
            // given null; a clickable view would swallow taps meant for the views beneath.
            clickableView.setClickable(false);
            return;
        }

        clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = v.getContext();
                Map<String, Object> params = new HashMap<>();
                params.put("link_type", cta.getStatType());
                params.put("link_value", cta.getUrl());
                // The click stat is sent before the target opens, whether or not opening then
                // succeeds.
                StatsManager.handleStat(context, StatsConstants.TYPE_PLEIADS_CLICK, params);

                if (cta.getType() == CTA.TYPE.URL) {
                    // URL targets go through UtilsBase.openBrowser; every other type is sent as an
                    // ACTION_VIEW intent on the parsed URL.
                    UtilsBase.openBrowser(context, cta.getUrl());
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(cta.getUrl()));
                    // An in-app target is opened by this app only
                    if (cta.getType() == CTA.TYPE.INTERNAL) {
                        // setPackage limits the activities that can resolve the intent to those of
                        // this app.
                        intent.setPackage(context.getPackageName());
                    }
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // If no activity accepts the intent, the exception text is shown in a
                        // snack instead of the app crashing.
                        fragment.showSnack(e.toString());
                    }
                }
            }
        });
    }

    /**
     * A set height, in dp or as a share of the screen. Without one, media cards are 3/4 of the page
     * width high (grids 1/2) and other cards wrap their content.
     */
    public static void handleBrickSize(PleiadsFragment fragment, View mainView, Height height, Brick brick) {
        if (mainView == null || mainView.getLayoutParams() == null) {
            return;
        }

        int size = ViewGroup.LayoutParams.WRAP_CONTENT;

        if (height != null && height.getValue() > 0) {
            // For a share of the screen, 0.5 with a 1920 px fragment height gives 960 px. Any
            // other type is read as dp.
            size = Height.TYPE_SCREEN.equals(height.getType()) ? (int) (height.getValue() * fragment.getHeight()) : UtilsBase.dpToPx(mainView.getContext(), height.getValue());
        } else if (brick != null) {
            switch (brick.getType()) {
                case GRID:
                    // Grids get half the page width: 1080 px gives 540.
                    size = fragment.getWidth() / 2;
                    break;
                case IMAGE:
                case CARROUSEL:
                case CUBE:
                case VIDEO:
                case PANORAMA:
                case FLIP:
                case MAGIC_BALL:
                case DIAPORAMA_ICONS:
                    // Multiplying before dividing keeps precision: 1080 * 3 / 4 = 810.
                    size = fragment.getWidth() * 3 / 4;
                    break;
                default:
                    break;
            }
        }

        ViewGroup.LayoutParams params = mainView.getLayoutParams();
        // A computed size of 0 or less, such as a screen share while the fragment height is still
        // 0, becomes WRAP_CONTENT. WRAP_CONTENT is negative, so it also passes through unchanged.
        params.height = size > 0 ? size : ViewGroup.LayoutParams.WRAP_CONTENT;
        mainView.setLayoutParams(params);
    }

    /**
     * The button of a button or survey card. A survey card without one keeps the layout's send
     * label.
     */
    public static void handleButton(PleiadsFragment fragment, Brick brick, View view) {
        // A layout without a button view ends the method.
        View button = view != null ? view.findViewById(R.id.button) : null;

        if (button == null) {
            return;
        }

        Button buttonModel = brick.getButton();
        if (buttonModel == null) {
            // A button brick without a button model hides it, while a survey card keeps the
            // layout's own send button.
            button.setVisibility(brick.getType() == Brick.TYPE.BUTTON ? View.GONE : View.VISIBLE);
            return;
        }

        button.setVisibility(View.VISIBLE);
        handleText(fragment, button.findViewById(R.id.button_text), buttonModel.getText());
        // The button view must be a ViewGroup, and its parent a FrameLayout (see the cast below).
        handleBackground(fragment, (ViewGroup) button, buttonModel.getBackground(), false);
        // The brick is null here, so without a set height the button wraps its content instead of
        // taking a card default.
        handleBrickSize(fragment, button, buttonModel.getHeight(), null);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        params.width = buttonModel.getWidth() == Button.WIDTH_TYPE.FULL_WIDTH ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = getGravity(buttonModel.getAlignment());
        button.setLayoutParams(params);

        // handleCTA also clears any earlier listener when the button has no valid CTA.
        handleCTA(fragment, button, buttonModel.getCta());
    }

    public static void handleText(PleiadsFragment fragment, View view, Text text) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;

            if (text == null) {
                // A null text empties the view, so a recycled card does not show its former
                // brick's text.
                textView.setText("");
            } else {
                applyStyle(textView, text);
                // The text is parsed as HTML, so markup tags in it become formatting.
                textView.setText(TextUtils.isEmpty(text.getText()) ? "" : Html.fromHtml(text.getText()));
            }
        }
    }

    /**
     * Shared style of survey texts. Its text, if any, is a placeholder that the caller may replace
     * (never put in an input field).
     */
    public static void handleBaseTextOption(PleiadsFragment fragment, View view, Text style) {
        if (view instanceof TextView && style != null) {
            applyStyle((TextView) view, style);

            // Input fields are excluded because the text would become the user's entry rather than
            // a label.
            if (!(view instanceof EditText) && !TextUtils.isEmpty(style.getText())) {
                ((TextView) view).setText(Html.fromHtml(style.getText()));
            }
        }
    }

    public static void handleDots(ViewGroup dotsLayout, int position) {
        for (int i = 0; i < dotsLayout.getChildCount(); ++i) {
            // Exactly the child at position is selected. A position outside the range leaves none
            // selected.
            dotsLayout.getChildAt(i).setSelected(i == position);
        }
    }

    public static void handleSelectedIcon(ViewGroup iconsLayout, int position) {
        for (int i = 0; i < iconsLayout.getChildCount(); ++i) {
            iconsLayout.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Only the properties the model sets are applied; the others keep what the view already had,
     * from its layout or a former bind.
     */
    private static void applyStyle(TextView textView, Text text) {
        Integer color = parseColor(text.getColor());
        if (color != null) {
            textView.setTextColor(color);
        }
        if (text.getSize() > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, text.getSize());
        }
        if (text.getFont() != null) {
            textView.setTypeface(text.getFont());
        }
        if (text.getLineSpacing() > 0) {
            // The value is a line spacing multiplier, with 0 extra pixels.
            textView.setLineSpacing(0, text.getLineSpacing());
        }
        // Vertical centring is always added to the horizontal alignment.
        textView.setGravity(getGravity(text.getAlignment()) | Gravity.CENTER_VERTICAL);
    }

    private static int getGravity(String alignment) {
        // Anything other than "center" or "right", null included, aligns to the start.
        if ("center".equals(alignment)) {
            return Gravity.CENTER_HORIZONTAL;
        }
        return "right".equals(alignment) ? Gravity.END : Gravity.START;
    }

    private static Integer parseColor(String color) {
        try {
            return TextUtils.isEmpty(color) ? null : Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
