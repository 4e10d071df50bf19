/*
 * Renders the bricks list held by a PleiadsFragment as RecyclerView items, one layout per brick
 * type: text, button, image, panorama, video, paged carousel and cube, flip card, icon slideshow,
 * magic ball, decision tree, two-cell grid and a form of pools. onCreateViewHolder inflates the
 * layout and wires objects that live as long as the holder, such as pager adapters, page
 * transformers, video settings and the gyroscope observer. onBindViewHolder fills that layout from
 * the brick at the position and installs click and page listeners. The fragment owns the bricks
 * list, and this adapter changes it in two places: a decision-tree answer inserts bricks after the
 * chosen brick, and a successful form submission removes the form brick, each followed by the
 * matching notify call. Attach and detach callbacks keep the fragment's view-holder list and
 * text-view map in step and then call ViewUtils.calculateViews.
 */
package fr.fenbelix.pleiads.data.adapters;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.devbrackets.android.exomedia.core.video.scale.ScaleType;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.gjiazhe.panoramaimageview.PanoramaImageView;
import com.google.gson.Gson;

import fr.fenbelix.pleiads.R;
import fr.fenbelix.pleiads.communication.PleiadsRestClient;
import fr.fenbelix.pleiads.data.model.Brick;
import fr.fenbelix.pleiads.data.model.Option;
import fr.fenbelix.pleiads.data.model.PleiadsMedia;
import fr.fenbelix.pleiads.data.model.Pool;
import fr.fenbelix.pleiads.data.model.ServerAnswers;
import fr.fenbelix.pleiads.ui.fragments.PleiadsFragment;
import fr.fenbelix.pleiads.ui.transform.CubeOutTransformer;
import fr.fenbelix.pleiads.ui.transform.DrawerTransformer;
import fr.fenbelix.pleiads.utils.StatsUtils;
import fr.fenbelix.pleiads.utils.VideoUtils;
import fr.fenbelix.pleiads.utils.ViewUtils;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.lefigarov3.utils.UtilsBase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps no copy of the data. Every count, type and bind reads
 * pleiadFragment.getPleiads().getBricks() afresh, so any change made to that list must be followed
 * by a notify call on this adapter, as the decision-tree and form code below do.
 */
public class BricksAdapter extends RecyclerView.Adapter<BricksAdapter.ViewHolder> {

    /**
     * Number of full rounds of medias placed before the starting page of a cube pager. With 3
     * medias a cube opens on page 3 * 5 = 15, and onPageSelected maps that page back to media 0
     * because 15 % 3 is 0.
     */
    public static final int CUBE_MAX_LOOP               = 5;

    /**
     * View-type codes returned by getItemViewType and switched on by both onCreateViewHolder and
     * onBindViewHolder, so a code must be handled in both places. The values 7 and 8 are not
     * assigned.
     */
    private static final int CARD_TYPE_TEXT             = 1;
    private static final int CARD_TYPE_BUTTON           = 2;
    private static final int CARD_TYPE_IMAGE            = 3;
    private static final int CARD_TYPE_CARROUSEL        = 4;
    private static final int CARD_TYPE_VIDEO            = 5;
    private static final int CARD_TYPE_GRID             = 6;
    private static final int CARD_TYPE_PANORAMA         = 9;
    private static final int CARD_TYPE_FLIP             = 10;
    private static final int CARD_TYPE_CUBE             = 11;
    private static final int CARD_TYPE_DIAPORAMA_ICONS  = 12;
    private static final int CARD_TYPE_POOL             = 13;
    private static final int CARD_TYPE_MAGIC_BALL       = 14;
    private static final int CARD_TYPE_DECISION_TREE    = 15;

    /**
     * Ids of the grid layout's cells, in display order. Its length caps how many medias a grid
     * brick shows: medias past index 1 are ignored, and cells past the media count are hidden.
     */
    public static final int[] GRID_IDS                  = new int[]{R.id.grid_1, R.id.grid_2};
    /**
     * Front face at index 0 and back face at index 1. The index matches both the media index and
     * the flip brick's active nested item.
     */
    private static final int[] FLIP_IDS                 = new int[]{R.id.card_front, R.id.card_back};

    /**
     * Source of the bricks and of the shared state this adapter reads and writes: width, videos
     * list, view holders, text-view map, gyroscope observer and snack display.
     */
    private PleiadsFragment pleiadFragment;

    public BricksAdapter(PleiadsFragment pleiadFragment) {
        this.pleiadFragment = pleiadFragment;
    }

    /**
     * Returns 0 when either the pleiads object or its bricks list is null, so an empty or unloaded
     * fragment shows no items instead of failing in the other callbacks.
     */
    @Override
    public int getItemCount() {
        return pleiadFragment.getPleiads() != null && pleiadFragment.getPleiads().getBricks() != null ? pleiadFragment.getPleiads().getBricks().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // TEXT shares its branch with default, so any brick type not listed here is drawn with the
        // text layout. The list is read without a null check, which relies on getItemCount having
        // returned a non-zero count.
        switch (pleiadFragment.getPleiads().getBricks().get(position).getType()) {
            case BUTTON:
                return CARD_TYPE_BUTTON;
            case TEXT:
            default:
                return CARD_TYPE_TEXT;
            case IMAGE:
                return CARD_TYPE_IMAGE;
            case CARROUSEL:
                return CARD_TYPE_CARROUSEL;
            case VIDEO:
                return CARD_TYPE_VIDEO;
            case PANORAMA:
                return CARD_TYPE_PANORAMA;
            case FLIP:
                return CARD_TYPE_FLIP;
            case CUBE:
                return CARD_TYPE_CUBE;
            case DIAPORAMA_ICONS:
                return CARD_TYPE_DIAPORAMA_ICONS;
            case POOL:
                return CARD_TYPE_POOL;
            case MAGIC_BALL:
                return CARD_TYPE_MAGIC_BALL;
            case DECISION_TREE:
                return CARD_TYPE_DECISION_TREE;
            case GRID:
                return CARD_TYPE_GRID;
        }
    }

    /**
     * A holder is reused for any brick with the same view type. For that reason each branch
     * rebuilds its dynamic children, sets visibility both ways and replaces listeners rather than
     * adding to what a previous brick left. Size, background and the brick-level CTA run first for
     * every type.
     */
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final View view = holder.itemView;

        final int type = getItemViewType(position);
        final Brick brick = pleiadFragment.getPleiads().getBricks().get(position);
        // The brick is stored on the holder because the attach and detach callbacks receive only
        // the holder, and they need the brick for text animation and stats.
        holder.setBrick(brick);

        ViewUtils.handleBrickSize(pleiadFragment, view.findViewById(R.id.main_view), brick.getHeight(), brick);
        // Set background as NORMAL
        ViewUtils.handleBackground(pleiadFragment, (ViewGroup) view.findViewById(R.id.view_background), brick.getBackground(), false);
        // The brick-wide CTA goes on the clickable view. Media-level CTAs are set later on
        // clickable_media, and the carousel, flip and icon branches replace them whenever the
        // active media changes.
        ViewUtils.handleCTA(pleiadFragment, view.findViewById(R.id.clickable), brick.getCta());

        switch (type) {
            case CARD_TYPE_VIDEO: {
                // Only the first media is used. An empty list, a null first media or a blank video
                // id hides media_layout, so a recycled holder does not keep showing the previous
                // brick's video.
                if (brick.getMedias() != null && brick.getMedias().size() > 0 && brick.getMedias().get(0) != null && !TextUtils.isEmpty(brick.getMedias().get(0).getVideoId())) {//Video
                    VideoUtils.handleVideoMedia(pleiadFragment, brick.getType().getType(), view, brick.getMedias().get(0), false);
                } else {
                    view.findViewById(R.id.media_layout).setVisibility(View.GONE);
                }
                break;
            }
            case CARD_TYPE_BUTTON: {
                ViewUtils.handleButton(pleiadFragment, brick, view);
                break;
            }
            case CARD_TYPE_TEXT: {
                ViewUtils.handleText(pleiadFragment, view.findViewById(R.id.text), brick.getText());
                break;
            }
            case CARD_TYPE_IMAGE: {
                // Same guard as the video branch but on the image url. The media's own CTA is
                // attached only when an image is shown.
                if (brick.getMedias() != null && brick.getMedias().size() > 0 && brick.getMedias().get(0) != null && !TextUtils.isEmpty(brick.getMedias().get(0).getUrl())) {//Image
                    // Set background as NORMAL
                    ViewUtils.handleImageMedia(pleiadFragment.getWidth(), view.findViewById(R.id.media_layout), brick.getMedias().get(0), false);
                    ViewUtils.handleCTA(pleiadFragment, view.findViewById(R.id.clickable_media), brick.getMedias().get(0).getCta());
                } else {
                    view.findViewById(R.id.media_layout).setVisibility(View.GONE);
                }
                break;
            }
            case CARD_TYPE_PANORAMA: {
                if (brick.getMedias() != null && brick.getMedias().size() > 0 && brick.getMedias().get(0) != null && !TextUtils.isEmpty(brick.getMedias().get(0).getUrl())) {
                    View mediaLayout = view.findViewById(R.id.media_layout);
                    // Made visible explicitly because a previous panorama brick without an image
                    // may have hidden media_layout in this recycled holder.
                    mediaLayout.setVisibility(View.VISIBLE);
                    PanoramaImageView panoramaImageView = mediaLayout.findViewById(R.id.image);
                    final View fView = view;
                    // Use view height to build the panorama image url
                    String finalUrl = UtilsBase.buildImageUrl(brick.getMedias().get(0).getUrl(), 0, fView.getLayoutParams().height, false, false, false);
                    UtilsBase.setImage(panoramaImageView, finalUrl, false);
                    ViewUtils.handleCTA(pleiadFragment, view.findViewById(R.id.clickable_media), brick.getMedias().get(0).getCta());
                } else {
                    view.findViewById(R.id.media_layout).setVisibility(View.GONE);
                }
                break;
            }
            case CARD_TYPE_CARROUSEL:
            case CARD_TYPE_CUBE: {
                // Carousel and cube share this path. They differ only in the adapter flag and page
                // transformer set in onCreateViewHolder and in the starting page chosen below.
                if (brick.getMedias() != null && brick.getMedias().size() > 0) {
                    view.findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
                    final ViewGroup dotsLayout = view.findViewById(R.id.dots_layout);
                    // Dots are removed and rebuilt so that a recycled holder does not keep the
                    // previous brick's dots. One dot is added per media entry, including null
                    // entries.
                    dotsLayout.removeAllViews();
                    for (int i = 0; i < brick.getMedias().size(); ++i) {
                        ImageView dot = new ImageView(pleiadFragment.getLifecycleActivity());
                        dot.setImageResource(R.drawable.pleiads_sel_dot);
                        dotsLayout.addView(dot);
                    }
                    ViewPager pager = view.findViewById(R.id.pager);

                    ((CarrouselAdapter) pager.getAdapter()).setData(pleiadFragment.getWidth(), brick.getMedias());
                    // Old listeners are cleared first. Otherwise a listener bound to a brick this
                    // holder showed earlier would keep updating that brick's active item and
                    // watching time.
                    pager.clearOnPageChangeListeners();
                    pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Cube page numbers run past the media count, so they are folded back
                            // with modulo. With 3 medias, page 16 gives media 1. For a carousel
                            // whose pages match the medias, this leaves the position unchanged.
                            int realPosition = position % brick.getMedias().size();

                            ViewUtils.handleDots(dotsLayout, realPosition);
                            ViewUtils.handleCTA(pleiadFragment, view.findViewById(R.id.clickable_media), brick.getMedias().get(realPosition).getCta());

                            // Watching time moves from the old active media to the new one only
                            // while the brick is visible. The old media gains the time since its
                            // start, so a start at 10000 ms and a swipe at 13500 ms add 3500 ms.
                            // The new media's clock then starts at the same instant.
                            if (brick.isVisible()) {
                                long startTime = System.currentTimeMillis();
                                brick.getMedias().get(brick.getActiveNestedItem()).setWatchingTime(brick.getMedias().get(brick.getActiveNestedItem()).getWatchingTime() + (startTime - brick.getMedias().get(brick.getActiveNestedItem()).getStartWatchingTime()));
                                brick.getMedias().get(brick.getActiveNestedItem()).setVisible(false);

                                brick.getMedias().get(realPosition).setStartWatchingTime(startTime);
                                brick.getMedias().get(realPosition).setVisible(true);
                            }
                            // Updated even when the brick is not visible, so that the next handoff
                            // credits the media actually on screen.
                            brick.setActiveNestedItem(realPosition);

                            // A page's pixel tracker is skipped once its media is flagged
                            // wasPixelTracked. Pages reached again do not send it unless that flag
                            // is still false.
                            if (!brick.getMedias().get(realPosition).isWasPixelTracked()) {
                                StatsUtils.sendPixelTracker(pleiadFragment.getLifecycleActivity(), brick.getMedias().get(realPosition));
                            }
                        }
                    });

                    // Cube pages loop, so it starts CUBE_MAX_LOOP rounds into the range
                    int currentItem = type == CARD_TYPE_CUBE ? (brick.getMedias().size() * CUBE_MAX_LOOP) : 0;
                    pager.setCurrentItem(currentItem);

                    // After the jump, the active item, the CTA and the dots are all reset to media
                    // 0. This matches both starting pages: page 0 for a carousel, and page size *
                    // 5 for a cube, which folds to 0.
                    brick.setActiveNestedItem(0);
                    ViewUtils.handleCTA(pleiadFragment, view.findViewById(R.id.clickable_media), brick.getMedias().get(0).getCta());
                    ViewUtils.handleDots(dotsLayout, 0);
                } else {
                    view.findViewById(R.id.media_layout).setVisibility(View.GONE);
                }
                break;
            }
            case CARD_TYPE_FLIP: {
                // A flip needs at least two medias and uses only the first two. With fewer than
                // two, nothing in this layout is changed and no click listener is set.
                if (brick.getMedias() != null && brick.getMedias().size() >= 2) {
                    for (int i = 0; i < FLIP_IDS.length; ++i) {
                        // A face whose media is null or has a blank url is skipped and gets
                        // neither its alpha nor its image set during this bind.
                        if (brick.getMedias().get(i) != null && !TextUtils.isEmpty(brick.getMedias().get(i).getUrl())) {
                            view.findViewById(FLIP_IDS[i]).setAlpha(1);
                            // Set background as NORMAL
                            ViewUtils.handleImageMedia(pleiadFragment.getWidth(), view.findViewById(FLIP_IDS[i]), brick.getMedias().get(i), false);
                        }
                    }

                    // Each bind starts on the front face (media 0), matching the flip listener's
                    // check that decides which face rotates out.
                    brick.setActiveNestedItem(0);
                    final View cardFront = view.findViewById(R.id.card_front);
                    final View cardBack = view.findViewById(R.id.card_back);

                    // Both animators are loaded once per bind and shared by the click listener.
                    // Their targets are reassigned on every tap, so the same pair rotates the
                    // front out and the back in, or the reverse.
                    final AnimatorSet setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(pleiadFragment.getLifecycleActivity(), R.animator.pleiads_out_animation);
                    final AnimatorSet setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(pleiadFragment.getLifecycleActivity(), R.animator.pleiads_in_animation);

                    // The camera distance is scaled by screen density so the rotation looks alike
                    // across screens. On a density 2.0 screen it is 16000 px for both faces.
                    float scale = pleiadFragment.getResources().getDisplayMetrics().density * 8000;
                    cardFront.setCameraDistance(scale);
                    cardBack.setCameraDistance(scale);

                    ViewUtils.handleCTA(pleiadFragment, view.findViewById(R.id.clickable_media), brick.getMedias().get(0).getCta());

                    view.findViewById(R.id.media_layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps are ignored while either animator runs. A tap mid-flip would
                            // otherwise retarget running animators and leave the active index out
                            // of step with the face shown.
                            if (!setLeftIn.isRunning() && !setRightOut.isRunning()) {
                                if (brick.isVisible()) {
                                    long startTime = System.currentTimeMillis();
                                    brick.getMedias().get(brick.getActiveNestedItem()).setWatchingTime(brick.getMedias().get(brick.getActiveNestedItem()).getWatchingTime() + (startTime - brick.getMedias().get(brick.getActiveNestedItem()).getStartWatchingTime()));
                                    brick.getMedias().get(brick.getActiveNestedItem()).setVisible(false);

                                    // (active + 1) % 2 is the other face: 0 gives 1 and 1 gives 0.
                                    // Time is credited before the active index flips below.
                                    brick.getMedias().get((brick.getActiveNestedItem() + 1) % 2).setStartWatchingTime(startTime);
                                    brick.getMedias().get((brick.getActiveNestedItem() + 1) % 2).setVisible(true);
                                }

                                // The face being left rotates out and the other rotates in. The
                                // active item is flipped at the same moment the animation starts.
                                if (brick.getActiveNestedItem() == 0) {
                                    setRightOut.setTarget(cardFront);
                                    setLeftIn.setTarget(cardBack);
                                    setRightOut.start();
                                    setLeftIn.start();
                                    brick.setActiveNestedItem(1);
                                } else {
                                    setRightOut.setTarget(cardBack);
                                    setLeftIn.setTarget(cardFront);
                                    setRightOut.start();
                                    setLeftIn.start();
                                    brick.setActiveNestedItem(0);
                                }

                                // v is the clicked media_layout. Its clickable_media descendant
                                // gets the CTA of the face now active.
                                ViewUtils.handleCTA(pleiadFragment, v.findViewById(R.id.clickable_media), brick.getMedias().get(brick.getActiveNestedItem()).getCta());
                            }
                        }
                    });
                }
                break;
            }
            case CARD_TYPE_DECISION_TREE: {
                // One child view is built per media, each with layout weight 1 inside items, so
                // all choices share the space equally along that layout's orientation.
                if (brick.getMedias() != null && brick.getMedias().size() > 0) {
                    LayoutInflater inflater = LayoutInflater.from(pleiadFragment.getLifecycleActivity());
                    final ViewGroup items = view.findViewById(R.id.items);
                    // Old choices are removed first, because a recycled holder would otherwise
                    // show the previous decision brick's choices as well.
                    items.removeAllViews();
                    for (int i = 0; i < brick.getMedias().size(); ++i) { // Loop into medias, to create a view per Media
                        final PleiadsMedia media = brick.getMedias().get(i);

                        // The view is inflated with a null root, so the layout params from the XML
                        // are dropped. The next line sets them.
                        View singleView = inflater.inflate(R.layout.pleiads_view_single_decision_tree, null);
                        singleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
                        // Only IMAGE and TEXT media fill the choice. Any other media type still
                        // yields a choice view with its CTA and answer click, just with no image
                        // or text shown.
                        switch (media.getType()) {
                            case IMAGE: {
                                if (!TextUtils.isEmpty(media.getUrl())) {
                                    singleView.findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
                                    singleView.findViewById(R.id.image).setVisibility(View.VISIBLE);
                                    ViewUtils.handleImageMedia(pleiadFragment.getWidth(), singleView.findViewById(R.id.media_layout), media, true);
                                }
                                break;
                            }
                            case TEXT: {
                                if (media.getText() != null) {
                                    singleView.findViewById(R.id.text).setVisibility(View.VISIBLE);
                                    ViewUtils.handleText(pleiadFragment, singleView.findViewById(R.id.text), media.getText());
                                }
                                break;
                            }
                        }
                        ViewUtils.handleCTA(pleiadFragment, singleView.findViewById(R.id.clickable_media), media.getCta());

                        singleView.findViewById(R.id.clickable_answer).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The answer latch is on the brick. Once any choice is tapped,
                                // further taps on any choice of this brick insert nothing.
                                if (!brick.isWasAnswerChosen()) {
                                    brick.setWasAnswerChosen(true);
                                    // The position is looked up at click time, because inserts and
                                    // removals since binding may have shifted it. indexOf returns
                                    // -1 if the brick is no longer in the list, and then nothing
                                    // is inserted.
                                    int position = pleiadFragment.getPleiads().getBricks().indexOf(brick);
                                    if (position >= 0) {
                                        // The chosen media's bricks go right after the decision
                                        // brick. For example, a decision at index 4 with 3
                                        // associated bricks fills indices 5 to 7 and notifies the
                                        // range (5, 3).
                                        pleiadFragment.getPleiads().getBricks().addAll(position + 1, media.getRealBrickAssociated());
                                        pleiadFragment.getRecyclerView().getAdapter().notifyItemRangeInserted(position + 1, media.getRealBrickAssociated().size());
                                    }
                                }
                            }
                        });

                        items.addView(singleView);
                    }
                }
                break;
            }
            case CARD_TYPE_DIAPORAMA_ICONS: {
                // Shows one large media with a row of icons. Tapping an icon makes its media the
                // large one.
                if (brick.getMedias() != null && brick.getMedias().size() > 0) {
                    view.findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
                    final ViewGroup icons = view.findViewById(R.id.icons_layout);
                    icons.removeAllViews();
                    final LayoutInflater inflater = LayoutInflater.from(pleiadFragment.getLifecycleActivity());
                    for (int i = 0; i < brick.getMedias().size(); ++i) { // Loop into medias, to create icons
                        // Medias with a null entry or a blank icon url get no icon. iconPosition
                        // keeps the media index, not the child index within icons.
                        if (brick.getMedias().get(i) != null && !TextUtils.isEmpty(brick.getMedias().get(i).getIconUrl())) {
                            final int iconPosition = i;
                            View singleIconView = inflater.inflate(R.layout.pleiads_view_single_icon, null);
                            // The icon url is built with the pleiads_diapoarama_icon_size
                            // dimension passed to buildImageUrl.
                            UtilsBase.setImage((ImageView) singleIconView.findViewById(R.id.icon), UtilsBase.buildImageUrl(brick.getMedias().get(i).getIconUrl(), pleiadFragment.getResources().getDimensionPixelSize(R.dimen.pleiads_diapoarama_icon_size), 0, false, false, false), false);
                            singleIconView.findViewById(R.id.icon_clickable).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the icon that is already active does nothing, so no
                                    // watching time is moved and no tracker is sent.
                                    if (iconPosition != brick.getActiveNestedItem()) {
                                        if (brick.isVisible()) {
                                            long startTime = System.currentTimeMillis();
                                            brick.getMedias().get(brick.getActiveNestedItem()).setWatchingTime(brick.getMedias().get(brick.getActiveNestedItem()).getWatchingTime() + (startTime - brick.getMedias().get(brick.getActiveNestedItem()).getStartWatchingTime()));
                                            brick.getMedias().get(brick.getActiveNestedItem()).setVisible(false);

                                            brick.getMedias().get(iconPosition).setStartWatchingTime(startTime);
                                            brick.getMedias().get(iconPosition).setVisible(true);
                                        }

                                        brick.setActiveNestedItem(iconPosition);
                                        ViewUtils.handleImageMedia(pleiadFragment.getWidth(), view.findViewById(R.id.media_layout), brick.getMedias().get(iconPosition), false);
                                        ViewUtils.handleCTA(pleiadFragment, view.findViewById(R.id.clickable_media), brick.getMedias().get(iconPosition).getCta());
                                        ViewUtils.handleSelectedIcon(icons, iconPosition);

                                        // As in the carousel, the pixel tracker is skipped for a
                                        // media already flagged wasPixelTracked.
                                        if (!brick.getMedias().get(iconPosition).isWasPixelTracked()) {
                                            StatsUtils.sendPixelTracker(pleiadFragment.getLifecycleActivity(), brick.getMedias().get(iconPosition));
                                        }
                                    }
                                }
                            });

                            icons.addView(singleIconView);
                        }
                    }
                    // Init icon selection and display
                    brick.setActiveNestedItem(0);
                    // Media 0 is shown first, whether or not it had an icon in the row.
                    ViewUtils.handleImageMedia(pleiadFragment.getWidth(), view.findViewById(R.id.media_layout), brick.getMedias().get(0), false);
                    ViewUtils.handleCTA(pleiadFragment, view.findViewById(R.id.clickable_media), brick.getMedias().get(0).getCta());
                    ViewUtils.handleSelectedIcon(icons, 0);
                } else {
                    view.findViewById(R.id.media_layout).setVisibility(View.GONE);
                }
                break;
            }
            case CARD_TYPE_MAGIC_BALL: {
                // At bind time only the first media is shown and made active. Nothing here sets a
                // listener that changes the active media.
                if (brick.getMedias() != null && brick.getMedias().size() > 0) {
                    view.findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
                    brick.setActiveNestedItem(0);
                    ViewUtils.handleImageMedia(pleiadFragment.getWidth(), view.findViewById(R.id.media_layout), brick.getMedias().get(0), false);
                    ViewUtils.handleCTA(pleiadFragment, view.findViewById(R.id.clickable_media), brick.getMedias().get(0).getCta());
                } else {
                    view.findViewById(R.id.media_layout).setVisibility(View.GONE);
                }
                break;
            }
            case CARD_TYPE_POOL: {
                // The form's intro text and submit button are styled from the brick's own text and
                // button.
                ViewUtils.handleText(pleiadFragment, view.findViewById(R.id.text_pool_layout).findViewById(R.id.text), brick.getText());
                ViewUtils.handleButton(pleiadFragment, brick, view.findViewById(R.id.button_layout));
                final View button = view.findViewById(R.id.clickable_button);
                button.setVisibility(View.VISIBLE);
                // The submit handler first validates every mandatory pool and option. It then
                // either shows one error snack, or builds the answers and posts them.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // When the brick has no pools, a tap does nothing: no validation, no stat
                        // and no request.
                        if (brick.getPools() != null) {
                            // Default is no error
                            boolean hasError = false;

                            // Validation goes through every pool without stopping at the first
                            // error, so all error messages are shown together on one tap.
                            for (final Pool pool : brick.getPools()) {
                                // Only mandatory pools that have an error view are checked, and
                                // that view is set when the pool's view is built further down.
                                // Status 0 hides the error. Statuses 1, 2 and 3 pick the messages
                                // below, and any other non-zero status shows the error with empty
                                // text.
                                if (pool.isMandatory() && pool.getErrorView() != null) {
                                    int status = pool.getStatus();
                                    if (status == 0) {
                                        ((View) pool.getErrorView().getParent()).setVisibility(View.GONE);
                                    } else {
                                        hasError = true;
                                        ((View) pool.getErrorView().getParent()).setVisibility(View.VISIBLE);
                                        String errorInfo = "";
                                        switch (status) {
                                            case 3: {
                                                errorInfo = pleiadFragment.getString(R.string.pleiads_error_not_mail);
                                                break;
                                            }
                                            case 1: {
                                                // Set the correct message depending of the pool type
                                                switch (pool.getType()) {
                                                    case TEXT:
                                                        errorInfo = pleiadFragment.getString(R.string.pleiads_error_no_filled);
                                                        break;
                                                    case CHECKBOX:
                                                        errorInfo = pleiadFragment.getString(R.string.pleiads_error_no_checked_any_checkbox);
                                                        break;
                                                    case TICKER:
                                                        errorInfo = pleiadFragment.getString(R.string.pleiads_error_no_checked_ticker);
                                                        break;
                                                }
                                                break;
                                            }
                                            case 2: {
                                                // The too-short message is formatted with the
                                                // answer's minimum character count. It stays empty
                                                // when the pool has no answer size.
                                                if (pool.getAnswer() != null && pool.getAnswer().getSize() != null) {
                                                    errorInfo = pleiadFragment.getString(R.string.pleiads_error_too_short, pool.getAnswer().getSize().getMinCharacters());
                                                }
                                                break;
                                            }
                                        }
                                        ((TextView) pool.getErrorView()).setText(errorInfo);
                                    }
                                }
                                // Checkbox options are checked whether or not their pool is
                                // mandatory. Each mandatory option that has an error view must be
                                // set, or the form fails.
                                if (pool.getType() == Pool.TYPE.CHECKBOX && pool.getOptions() != null) {
                                    for (Option option : pool.getOptions()) {
                                        if (option.isMandatory() && option.getErrorView() != null) {
                                            if (option.isDefaultSet()) {
                                                ((View) option.getErrorView().getParent()).setVisibility(View.GONE);
                                            } else {
                                                hasError = true;
                                                ((View) option.getErrorView().getParent()).setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                }
                            }

                            // Any error shows a single form-level snack and sends nothing. The
                            // per-field messages set above stay visible.
                            if (hasError) {
                                pleiadFragment.showSnack(pleiadFragment.getString(R.string.pleiads_error_full_form));
                            } else {
                                // The stat is sent with the brick id as content_id before the
                                // request is made, so it is recorded whether or not the submission
                                // then succeeds.
                                Map<String, Object> params = new HashMap<>();
                                params.put("content_id", String.valueOf(brick.getId()));

                                StatsManager.handleStat(v.getContext(),
                                        StatsConstants.TYPE_PLEIADS_FORM,
                                        params);

                                // Build form answer
                                final ServerAnswers serverAnswers = new ServerAnswers();
                                // Ids are sent as strings. The user id is taken from
                                // CommonsBase.sIdfa.
                                serverAnswers.setId(String.valueOf(pleiadFragment.getPleiads().getId()));
                                serverAnswers.setBrickId(String.valueOf(brick.getId()));
                                serverAnswers.setUserId(CommonsBase.sIdfa);

                                if (brick.getPools() != null) {
                                    for (final Pool pool : brick.getPools()) {
                                        // Pools with an empty server answer are left out of the
                                        // answers map, which is keyed by pool id.
                                        String serverAnswer = pool.getServerAnswer();
                                        if (!TextUtils.isEmpty(serverAnswer)) {
                                            serverAnswers.getAnswers().put(pool.getId(), serverAnswer);
                                        }
                                    }
                                }

                                // The answers are serialized with Gson and posted as a JSON body
                                // through sentPool. enqueue runs the request asynchronously and
                                // reports back through the callback below.
                                String jsonAnswers = new Gson().toJson(serverAnswers);
                                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonAnswers);
                                Call<Object> call = PleiadsRestClient.getPool().sentPool(body);
                                call.enqueue(new Callback<Object>() {
                                    @Override
                                    public void onResponse(Call<Object> call, Response<Object> response) {
                                        // An error status leaves the brick in place so it can be
                                        // submitted again.
                                        if (!response.isSuccessful()) {
                                            pleiadFragment.showSnack(response.code() + " " + response.message());
                                            return;
                                        }
                                        // The brick is found again by id rather than by bound
                                        // position or reference, because the list may have changed
                                        // while the request ran. Only the first brick with that id
                                        // is removed.
                                        int index = -1;
                                        for (int i = 0; i < pleiadFragment.getPleiads().getBricks().size(); ++i) {
                                            if (pleiadFragment.getPleiads().getBricks().get(i).getId() == brick.getId()) {
                                                index = i;
                                                break;
                                            }
                                        }
                                        // If the brick is no longer in the list, nothing is
                                        // removed, but the confirmation snack is still shown.
                                        if (index >= 0) {
                                            pleiadFragment.getPleiads().getBricks().remove(index);
                                            pleiadFragment.getRecyclerView().getAdapter().notifyItemRemoved(index);
                                        }

                                        // The brick's own pool response text is shown when
                                        // present; otherwise the default form-sent string is used.
                                        if (brick.getPoolProperties() != null && !TextUtils.isEmpty(brick.getPoolProperties().getPoolResponse())) {
                                            pleiadFragment.showSnack(brick.getPoolProperties().getPoolResponse());
                                        } else {
                                            pleiadFragment.showSnack(pleiadFragment.getString(R.string.pleiads_form_sent));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<Object> call, Throwable t) {
                                        // On a transport failure the brick stays in place, and the
                                        // exception's text is shown as the snack.
                                        pleiadFragment.showSnack(t.toString());
                                    }
                                });
                            }
                        }
                    }
                });
                // Pool views are rebuilt on every bind, and each bind re-registers the error views
                // and listeners on the Pool and Option models.
                final ViewGroup items = view.findViewById(R.id.items);
                items.removeAllViews();
                if (brick.getPools() != null) {
                    LayoutInflater inflater = LayoutInflater.from(pleiadFragment.getLifecycleActivity());
                    for (final Pool pool : brick.getPools()) {
                        // Null pools and UNDEFINED pools are skipped. Any other type not listed in
                        // the switch falls to the default branch and is drawn as a text field.
                        if (pool != null && pool.getType() != Pool.TYPE.UNDEFINED) {
                            View singleView = null;
                            switch (pool.getType()) {
                                case CHECKBOX:
                                case TICKER: {
                                    // CHECKBOX and TICKER share a layout. CHECKBOX options toggle
                                    // independently, while TICKER allows one selected option per
                                    // pool.
                                    singleView = inflater.inflate(R.layout.pleiads_view_pool_checkbox, null);
                                    final ViewGroup checkboxItems = singleView.findViewById(R.id.checkbox_items);
                                    if (pool.getOptions() != null) {
                                        for (final Option option : pool.getOptions()) {
                                            if (option != null) {
                                                View optionView = inflater.inflate(R.layout.pleiads_view_pool_checkbox_single, null);

                                                // Shared styling is applied first, so the option's
                                                // own text set below replaces any text the styling
                                                // may set.
                                                if (brick.getPoolProperties() != null) {
                                                    ViewUtils.handleBaseTextOption(pleiadFragment, optionView.findViewById(R.id.text), brick.getPoolProperties().getCheckboxAnswer());
                                                    ViewUtils.handleBaseTextOption(pleiadFragment, optionView.findViewById(R.id.error_checkbox), brick.getPoolProperties().getErrorInfo());
                                                }

                                                if (!TextUtils.isEmpty(option.getText())) {
                                                    ((TextView)optionView.findViewById(R.id.text)).setText(Html.fromHtml(option.getText()));
                                                    // A link is attached only when the option has both
                                                    // text and a url. Tapping the text then opens the
                                                    // url with ACTION_VIEW.
                                                    if (!TextUtils.isEmpty(option.getUrl())) {
                                                        optionView.findViewById(R.id.text).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                pleiadFragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(option.getUrl())));
                                                            }
                                                        });
                                                    }
                                                }

                                                // The icon's selected state mirrors
                                                // option.isDefaultSet and chooses between the on and
                                                // off drawables below.
                                                optionView.findViewById(R.id.icon).setSelected(option.isDefaultSet());

                                                if (pool.getType() == Pool.TYPE.CHECKBOX) {
                                                    // Set correct images for checkbox
                                                    Drawable on = pleiadFragment.getResources().getDrawable(R.drawable.pleiads_checkbox_on);
                                                    Drawable off = pleiadFragment.getResources().getDrawable(R.drawable.pleiads_checkbox_off);

                                                    // Optional tint from a color string such as
                                                    // "#FF0000". Color.parseColor throws on an
                                                    // unparseable value, which the catch absorbs,
                                                    // leaving the icons untinted. mutate returns the
                                                    // same drawable made mutable, so on and off are
                                                    // tinted without changing other users of the
                                                    // resource.
                                                    if (brick.getPoolProperties() != null && !TextUtils.isEmpty(brick.getPoolProperties().getCheckboxColor())) {
                                                        try {
                                                            int color = Color.parseColor(brick.getPoolProperties().getCheckboxColor());
                                                            Drawable wrapOn = on.mutate();
                                                            wrapOn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                                                            Drawable wrapOff = off.mutate();
                                                            wrapOff.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                    // State order matters: StateListDrawable uses the
                                                    // first matching entry, and the empty state set
                                                    // matches every state, so the selected entry must
                                                    // come before it.
                                                    StateListDrawable listDrawable = new StateListDrawable();
                                                    listDrawable.addState(new int[]{android.R.attr.state_selected}, on);
                                                    listDrawable.addState(new int[]{}, off);
                                                    ((ImageView) optionView.findViewById(R.id.icon)).setImageDrawable(listDrawable);

                                                    optionView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // The option model is changed first and the icon
                                                            // then follows it. Validation reads the model, not
                                                            // the view.
                                                            option.setDefaultSet(!option.isDefaultSet());
                                                            v.setSelected(option.isDefaultSet());
                                                        }
                                                    });

                                                    // Only mandatory options get an error view.
                                                    // Validation checks only options that have one.
                                                    if (option.isMandatory()) {
                                                        option.setErrorView(optionView.findViewById(R.id.error_checkbox));
                                                    }
                                                } else {
                                                    Drawable on = pleiadFragment.getResources().getDrawable(R.drawable.pleiads_ticker_on);
                                                    Drawable off = pleiadFragment.getResources().getDrawable(R.drawable.pleiads_ticker_off);

                                                    if (brick.getPoolProperties() != null && !TextUtils.isEmpty(brick.getPoolProperties().getCheckboxColor())) {
                                                        try {
                                                            int color = Color.parseColor(brick.getPoolProperties().getCheckboxColor());
                                                            Drawable wrapOn = on.mutate();
                                                            wrapOn.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                                                            Drawable wrapOff = off.mutate();
                                                            wrapOff.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                                                        } catch (Exception e) {
                                                        }
                                                    }

                                                    StateListDrawable listDrawable = new StateListDrawable();
                                                    listDrawable.addState(new int[]{android.R.attr.state_selected}, on);
                                                    listDrawable.addState(new int[]{}, off);
                                                    ((ImageView) optionView.findViewById(R.id.icon)).setImageDrawable(listDrawable);

                                                    optionView.findViewById(R.id.icon).setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Radio behaviour: every option in the pool and
                                                            // every icon in this pool's checkboxItems is
                                                            // cleared, then only the tapped one is set. With
                                                            // three options and the second tapped, only that one
                                                            // ends up set.
                                                            for (Option opt : pool.getOptions()) {
                                                                opt.setDefaultSet(false);
                                                            }
                                                            for (int i = 0; i < checkboxItems.getChildCount(); ++i) {
                                                                checkboxItems.getChildAt(i).findViewById(R.id.icon).setSelected(false);
                                                            }
                                                            option.setDefaultSet(true);
                                                            v.setSelected(true);
                                                        }
                                                    });
                                                }

                                                checkboxItems.addView(optionView);
                                            }
                                        }
                                    }
                                    break;
                                }
                                case TEXT:
                                default: {
                                    // Free-text answer. Pools of any type not handled above are
                                    // also drawn with this layout.
                                    singleView = inflater.inflate(R.layout.pleiads_view_pool_text, null);
                                    if (brick.getPoolProperties() != null) {
                                        ViewUtils.handleBaseTextOption(pleiadFragment, singleView.findViewById(R.id.answer), brick.getPoolProperties().getEditAnswer());
                                        EditText editText = singleView.findViewById(R.id.answer);
                                        // An unparseable hint color is ignored, and the layout's
                                        // hint color is kept.
                                        if (!TextUtils.isEmpty(brick.getPoolProperties().getHintColor())) {
                                            try {
                                                editText.setHintTextColor(Color.parseColor(brick.getPoolProperties().getHintColor()));
                                            } catch (Exception e) {

                                            }
                                        }
                                        if (pool.getAnswer() != null) {
                                            if (pool.getAnswer().getSize() != null) {
                                                // A maximum of 0 or below means no length filter.
                                                // Any other maximum replaces the field's filters
                                                // with a single length filter of that size.
                                                if (pool.getAnswer().getSize().getMaxCharacters() > 0) {
                                                    editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(pool.getAnswer().getSize().getMaxCharacters())});
                                                }
                                                // Line bounds of 0 or below fall back to 1. A size
                                                // of min 0 and max 4 gives 1 to 4 lines.
                                                if (pool.getAnswer().getSize().getMinLines() > 0) {
                                                    editText.setMinLines(pool.getAnswer().getSize().getMinLines());
                                                } else {
                                                    editText.setMinLines(1);
                                                }
                                                if (pool.getAnswer().getSize().getMaxLines() > 0) {
                                                    editText.setMaxLines(pool.getAnswer().getSize().getMaxLines());
                                                } else {
                                                    editText.setMaxLines(1);
                                                }
                                            }
                                            // The default answer is applied after the hint through
                                            // setHint, so when both are set the default answer is
                                            // what appears as the hint.
                                            if (!TextUtils.isEmpty(pool.getAnswer().getHint())) {
                                                editText.setHint(pool.getAnswer().getHint());
                                            }
                                            if (!TextUtils.isEmpty(pool.getAnswer().getDefaultAnswer())) {
                                                editText.setHint(pool.getAnswer().getDefaultAnswer());
                                            }
                                            // Every change copies the whole current text into the
                                            // answer's defaultAnswer, so the Pool model holds what
                                            // was typed. The EditText is freshly inflated on each
                                            // bind, so listeners do not stack up.
                                            editText.addTextChangedListener(new TextWatcher() {
                                                @Override
                                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                                }

                                                @Override
                                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                                    pool.getAnswer().setDefaultAnswer(s.toString());
                                                }

                                                @Override
                                                public void afterTextChanged(Editable s) {

                                                }
                                            });
                                            // Set keyboard type by answer type
                                            switch (pool.getAnswer().getType()) {
                                                case NUMBER: {
                                                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                                                    break;
                                                }
                                                case MAIL: {
                                                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                                    break;
                                                }
                                                case TEXT: {
                                                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                                                    break;
                                                }
                                                // Other answer types keep the input type from the
                                                // layout.
                                                default:
                                                    break;
                                            }
                                        }
                                    }

                                    break;
                                }
                            }
                            if (singleView != null) {
                                // Question and error styling are applied only when pool properties
                                // exist. An empty question is hidden, and a set question is
                                // rendered from HTML.
                                if (brick.getPoolProperties() != null) {
                                    ViewUtils.handleBaseTextOption(pleiadFragment, singleView.findViewById(R.id.question), brick.getPoolProperties().getQuestion());
                                    ViewUtils.handleBaseTextOption(pleiadFragment, singleView.findViewById(R.id.error), brick.getPoolProperties().getErrorInfo());

                                    if (!TextUtils.isEmpty(pool.getQuestion())) {
                                        ((TextView) (singleView.findViewById(R.id.question))).setText(Html.fromHtml(pool.getQuestion()));
                                    } else {
                                        singleView.findViewById(R.id.question).setVisibility(View.GONE);
                                    }
                                }

                                items.addView(singleView);
                                // Only mandatory pools get an error view, which the submit handler
                                // uses. Because pool views are rebuilt on every bind, the pool
                                // always points at the latest binding's error view.
                                if (pool.isMandatory()) {
                                    pool.setErrorView(singleView.findViewById(R.id.error));
                                }
                            }
                        }
                    }
                }
                break;
            }
            case CARD_TYPE_GRID: {
                if (brick.getMedias() != null) {
                    // Fills at most GRID_IDS.length cells and hides the remaining cells when there
                    // are fewer medias.
                    for (int i = 0; i < GRID_IDS.length; ++i) {
                        if (i >= brick.getMedias().size()) {
                            view.findViewById(GRID_IDS[i]).setVisibility(View.INVISIBLE);
                            // Hidden cells' video views are taken out of the fragment's videos
                            // list, so that list holds only cells currently showing video.
                            pleiadFragment.getVideos().remove(view.findViewById(GRID_IDS[i]).findViewById(R.id.video_view));
                            continue;
                        }
                        view.findViewById(GRID_IDS[i]).setVisibility(View.VISIBLE);

                        // Disable all medias and will enable only the correct medias
                        view.findViewById(GRID_IDS[i]).findViewById(R.id.text).setVisibility(View.GONE);
                        view.findViewById(GRID_IDS[i]).findViewById(R.id.media_layout).setVisibility(View.GONE);
                        view.findViewById(GRID_IDS[i]).findViewById(R.id.image).setVisibility(View.GONE);
                        view.findViewById(GRID_IDS[i]).findViewById(R.id.play_video).setVisibility(View.GONE);
                        view.findViewById(GRID_IDS[i]).findViewById(R.id.video_view).setVisibility(View.GONE);

                        // Remove from videos list (in case of lifecycle event)
                        pleiadFragment.getVideos().remove(view.findViewById(GRID_IDS[i]).findViewById(R.id.video_view));

                        // Show the views matching the media type
                        switch (brick.getMedias().get(i).getType()) {
                            case IMAGE: {
                                if (!TextUtils.isEmpty(brick.getMedias().get(i).getUrl())) {
                                    view.findViewById(GRID_IDS[i]).findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
                                    view.findViewById(GRID_IDS[i]).findViewById(R.id.image).setVisibility(View.VISIBLE);
                                    ViewUtils.handleImageMedia(pleiadFragment.getWidth(), view.findViewById(GRID_IDS[i]).findViewById(R.id.media_layout), brick.getMedias().get(i), true);
                                }
                                break;
                            }
                            case VIDEO: {
                                if (!TextUtils.isEmpty(brick.getMedias().get(i).getVideoId())) {
                                    view.findViewById(GRID_IDS[i]).findViewById(R.id.media_layout).setVisibility(View.VISIBLE);
                                    view.findViewById(GRID_IDS[i]).findViewById(R.id.play_video).setVisibility(View.VISIBLE);
                                    VideoUtils.handleVideoMedia(pleiadFragment, brick.getType().getType(), view.findViewById(GRID_IDS[i]), brick.getMedias().get(i), true);
                                    // The video view is added back only for video media, and the
                                    // removal above just before it keeps it from being listed
                                    // twice across binds.
                                    pleiadFragment.getVideos().add((VideoView) view.findViewById(GRID_IDS[i]).findViewById(R.id.video_view));
                                }
                                break;
                            }
                            case TEXT: {
                                if (brick.getMedias().get(i).getText() != null) {
                                    view.findViewById(GRID_IDS[i]).findViewById(R.id.text).setVisibility(View.VISIBLE);
                                    // set text Media
                                    ViewUtils.handleText(pleiadFragment, view.findViewById(GRID_IDS[i]).findViewById(R.id.text), brick.getMedias().get(i).getText());
                                }
                                break;
                            }
                            default:
                                break;
                        }
                        // Each cell's CTA is set from its media even when the cell's content
                        // stayed hidden.
                        ViewUtils.handleCTA(pleiadFragment, view.findViewById(GRID_IDS[i]).findViewById(R.id.clickable_media), brick.getMedias().get(i).getCta());
                    }
                }
                break;
            }
        }

        // Check if current view have header with margin top
        if (view.findViewById(R.id.main_view) != null) {
            // Position 0 gets a top margin equal to the default toolbar height when the fragment
            // asks for it. Every other position gets 0, which also clears the margin on a holder
            // recycled from position 0.
            ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) view.findViewById(R.id.main_view).getLayoutParams());
            params.topMargin = position == 0 && pleiadFragment != null && pleiadFragment.isFirstBrickWithMargin() ? pleiadFragment.getResources().getDimensionPixelSize(R.dimen.pleiads_toolbar_default_height) : 0;
        }
    }

    /**
     * Builds the holder for a view type. Setup that lasts as long as the holder goes here rather
     * than in the bind: pager adapter and transformer, video player settings, registering the
     * video view and the panorama gyroscope observer.
     */
    @Override
    public BricksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case CARD_TYPE_BUTTON: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_button, parent, false);
                break;
            }
            case CARD_TYPE_IMAGE: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_image, parent, false);
                break;
            }
            case CARD_TYPE_CARROUSEL: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_carrousel, parent, false);

                ((ViewPager) view.findViewById(R.id.pager)).setAdapter(new CarrouselAdapter(pleiadFragment.getLifecycleActivity(), false));
                ((ViewPager) view.findViewById(R.id.pager)).setPageTransformer(true, new DrawerTransformer());

                break;
            }
            case CARD_TYPE_CUBE: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_cube, parent, false);

                ((ViewPager) view.findViewById(R.id.pager)).setAdapter(new CarrouselAdapter(pleiadFragment.getContext(), true));
                ((ViewPager) view.findViewById(R.id.pager)).setPageTransformer(true, new CubeOutTransformer());

                break;
            }
            case CARD_TYPE_VIDEO: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_video, parent, false);

                // Keep the player on detach and crop the video to fill its frame
                VideoView videoView = view.findViewById(R.id.video_view);
                videoView.setReleaseOnDetachFromWindow(false);
                videoView.setScaleType(ScaleType.CENTER_CROP);
                // The single video view is registered with the fragment once, when the holder is
                // created, and stays listed while the holder is reused. Grid cells instead
                // register their videos on each bind, since a cell may not hold a video.
                pleiadFragment.getVideos().add(videoView);
                break;
            }
            case CARD_TYPE_PANORAMA: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_panorama, parent, false);
                ((PanoramaImageView)view.findViewById(R.id.media_layout).findViewById(R.id.image)).setGyroscopeObserver(pleiadFragment.getGyroscopeObserver());
                break;
            }
            case CARD_TYPE_FLIP: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_flip, parent, false);
                break;
            }
            case CARD_TYPE_DIAPORAMA_ICONS: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_diaporama_icons, parent, false);
                break;
            }
            case CARD_TYPE_POOL: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_pool, parent, false);
                break;
            }
            case CARD_TYPE_MAGIC_BALL: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_magic_ball, parent, false);
                break;
            }
            case CARD_TYPE_DECISION_TREE: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_decision_tree, parent, false);
                break;
            }
            case CARD_TYPE_GRID: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_grid, parent, false);
                // Keep the players on detach and crop the videos to fill their frames
                for (int i = 0; i < GRID_IDS.length; ++i) {
                    VideoView videoView = view.findViewById(GRID_IDS[i]).findViewById(R.id.video_view);
                    videoView.setReleaseOnDetachFromWindow(false);
                    videoView.setScaleType(ScaleType.CENTER_CROP);
                }
                break;
            }
            // Unknown view types share the text layout, matching the default in getItemViewType.
            default:
            case CARD_TYPE_TEXT: {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pleiads_view_text, parent, false);
                break;
            }
        }

        return new ViewHolder(view);
    }

    /**
     * Registers the holder with the fragment, then sorts every TextView under the item. Views
     * tagged "Animation" on a TEXT brick, or on a BUTTON brick that has a button, are hidden and
     * mapped to the text they will show. Other tagged views are just made visible, and untagged
     * views are dropped from the map. calculateViews then runs on the updated state.
     */
    @Override
    public void onViewAttachedToWindow(BricksAdapter.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        pleiadFragment.getViewHolders().add(holder);
        List<TextView> textViews = UtilsBase.getAllTextViews((ViewGroup) holder.itemView);
        for (TextView tv : textViews) {
            // The tag is compared with equals, so it must be the exact string "Animation".
            if (tv.getTag() != null && tv.getTag().equals("Animation")) {
                tv.setVisibility(View.VISIBLE);
                Brick brick = holder.getBrick();
                if (brick != null) {
                    switch (brick.getType()) {
                        case TEXT: {
                            // A TEXT brick's tagged view is hidden and mapped to the brick's text.
                            // A BUTTON brick does the same only when its button is not null.
                            tv.setVisibility(View.INVISIBLE);
                            pleiadFragment.getTexts().put(tv, brick.getText());
                            break;
                        }
                        case BUTTON: {
                            if (brick.getButton() != null) {
                                tv.setVisibility(View.INVISIBLE);
                                pleiadFragment.getTexts().put(tv, brick.getButton().getText());
                            }
                            break;
                        }
                    }
                }
            } else {
                // Untagged views are taken out of the map in case a recycled view was tagged for
                // an earlier brick.
                tv.setVisibility(View.VISIBLE);
                pleiadFragment.getTexts().remove(tv);
            }
        }
        ViewUtils.calculateViews(pleiadFragment);
    }

    /**
     * Reverses the attach step: the holder leaves the fragment's list, its brick is passed to
     * StatsUtils.stopMeasureBrick, and every TextView under it is removed from the text map
     * whatever its tag. calculateViews then runs again.
     */
    @Override
    public void onViewDetachedFromWindow(BricksAdapter.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        pleiadFragment.getViewHolders().remove(holder);
        StatsUtils.stopMeasureBrick(holder.getBrick());
        List<TextView> textViews = UtilsBase.getAllTextViews((ViewGroup) holder.itemView);
        for (TextView tv : textViews) {
            pleiadFragment.getTexts().remove(tv);
        }
        ViewUtils.calculateViews(pleiadFragment);
    }

    /**
     * Holds the brick last bound to this item, which is null until the first bind. It is an inner
     * class, so each holder keeps a reference to its adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private Brick brick;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public Brick getBrick() {
            return brick;
        }

        public void setBrick(Brick brick) {
            this.brick = brick;
        }
    }
}
