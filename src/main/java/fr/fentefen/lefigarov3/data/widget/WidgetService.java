/*
 * Supplies the rows of each widget's collection view from the local article database. The system
 * creates one WidgetViewsFactory per widget intent; onCreate starts a CursorLoader for the
 * category stored in shared preferences and listens for a local category-changed broadcast that
 * restarts it. onLoadComplete turns the cursor into an article list, swaps it into mWidgetItems
 * and notifies the widget. The host then calls onDataSetChanged, which prunes stale cached images
 * and requests missing ones, and getCount and getViewAt render rows from the current list. Because
 * loading is asynchronous, the list starts empty and every reader works on whichever list
 * reference is current.
 */
package fr.fentefen.lefigarov3.data.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.ArticleDatabaseContract;
import fr.fentefen.lefigarov3.data.OtherDownloadService;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleBase;
import fr.fentefen.lefigarov3.data.model.graphql.ArticleType;
import fr.fentefen.lefigarov3.data.model.graphql.HPItem;
import fr.fentefen.lefigarov3.ui.fragments.FavouritesFragment;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

public class WidgetService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory(intent);
    }

    /**
     * One instance serves one widget id; mWidgetItems is volatile because the loader callback
     * replaces it while the factory methods read it.
     */
    private class WidgetViewsFactory implements RemoteViewsFactory, Loader.OnLoadCompleteListener<Cursor> {
        private CursorLoader mCursorLoader;
        private BroadcastReceiver mChangeReceiver;
        private int mAppWidgetId;
        private int mWidgetType;
        private volatile List<ArticleBase> mWidgetItems = new ArrayList<>();
        private int mLayoutType;
        /**
         * Image cache directory; it stays null for the text-only flipper type, which never reaches
         * the code that uses it.
         */
        private File mDirectory;
        private int mImageWidth;
        private int mImageHeight;
        /**
         * Category whose articles are shown; it is reread from preferences on every
         * setupCursorLoader call and placed in each row's click extras.
         */
        private long mCategoryId;

        /**
         * A missing widget_type extra gives 0, which is the stack type code, and any unknown code
         * also falls into the stack branch.
         */
        public WidgetViewsFactory(Intent intent) {
            // запоминаем в каком виджете активировался сервис
            mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            // узнаем из какого виджета к нам пришли
            mWidgetType = intent.getIntExtra("widget_type", 0);

            // в завимости от типа выставляем параметры картинок
            switch (mWidgetType) {
                // Each image type gets its own private directory and a decoded size from dimension
                // resources: list and flipper-image use square sizes, stack uses widget width by
                // stack height.
                case WidgetList.WIDGET_TYPE:
                    // виджет списка
                    mLayoutType = R.layout.widget_list_item;
                    mDirectory = getApplicationContext().getDir("widget_list", MODE_PRIVATE);
                    mImageWidth = (int) getResources().getDimension(R.dimen.widget_list_item_height);
                    mImageHeight = mImageWidth;
                    break;
                // No directory or size is set here, because onDataSetChanged returns before using
                // them and getViewAt skips images for this type.
                case WidgetFlipper.WIDGET_TYPE:
                    // виджет заголовков без картинок
                    mLayoutType = R.layout.widget_flipper_item;
                    break;
                case WidgetFlipperImage.WIDGET_TYPE:
                    mLayoutType = R.layout.widget_flipper_image_item;
                    mDirectory = getApplicationContext().getDir("flipper_list", MODE_PRIVATE);
                    mImageWidth = (int) getResources().getDimension(R.dimen.widget_flipper_height);
                    mImageHeight = mImageWidth;
                    break;
                case WidgetStack.WIDGET_TYPE:
                default:
                    // виджет стэка
                    mLayoutType = R.layout.widget_stack_item;
                    mDirectory = getApplicationContext().getDir("widget_stack", MODE_PRIVATE);
                    mImageWidth = (int) getResources().getDimension(R.dimen.widget_width);
                    mImageHeight = (int) getResources().getDimension(R.dimen.widget_stack_height);
                    break;
            }
        }

        private int getLoaderId() {
            // Loader id derived from the category, e.g. category 12 gives 3012; onLoadComplete
            // drops results whose loader id no longer matches the current category.
            return (int) (mCategoryId + 3000);
        }

        /**
         * Detaches the listener first so a load finishing during teardown is not delivered, then
         * cancels, stops and resets the loader; it does nothing before the first setup.
         */
        private void releaseCursorLoader() {
            if (mCursorLoader != null) {
                mCursorLoader.unregisterListener(this);
                mCursorLoader.cancelLoad();
                mCursorLoader.stopLoading();
                mCursorLoader.reset();
            }
        }

        private void setupCursorLoader() {
            // The category is read on each call, so a category change takes effect when the
            // broadcast receiver reruns this method.
            mCategoryId = getApplicationContext().getSharedPreferences("com.fenbelix.figarogolf.settings", MODE_PRIVATE).getInt("com.fenbelix.figarogolf.settings.notifications.widget_category", 74088);
            if (mCategoryId == GraphQLCategories.FAVOURITES) {
                // Favourites come from the article table, keeping rows with a positive favourite
                // timestamp, newest first.
                mCursorLoader = new CursorLoader(getApplicationContext(), ArticleDatabaseContract.ArticleEntry.INSTANCE.getCONTENT_URI(), FavouritesFragment.PROJECTION, "favourite_timestamp > ?", new String[] {String.valueOf(0)}, "favourite_timestamp DESC");
            } else {
                // Other categories read the section rows of that category in their stored position
                // order.
                mCursorLoader = new CursorLoader(getApplicationContext(), ArticleDatabaseContract.SectionEntry.INSTANCE.buildSectionCategory(mCategoryId), null, null, null, "position");
            }
            // The listener is registered before startLoading so the first result reaches
            // onLoadComplete.
            mCursorLoader.registerListener(getLoaderId(), this);
            mCursorLoader.startLoading();
        }

        // Количество записей
        @Override
        public int getCount() {
            return mWidgetItems.size();
        }

        // Представление по позиции
        // position - позиция в списке
        @Override
        public RemoteViews getViewAt(int position) {
            RemoteViews rView  = new RemoteViews("com.fenbelix.figarogolf", mLayoutType);
            List<ArticleBase> items = mWidgetItems;
            // mWidgetItems may have been replaced since getCount; the local copy keeps one list
            // for the whole call, and an out-of-range position returns the layout with nothing
            // filled in.
            if (items.size() > position) {
                ArticleBase item = items.get(position);
                rView.setTextViewText(R.id.widget_title, Html.fromHtml(item.getTitle()));
                if (!TextUtils.isEmpty(item.getLabel())) {
                    rView.setViewVisibility(R.id.widget_label, View.VISIBLE);
                    rView.setTextViewText(R.id.widget_label, item.getLabel().toUpperCase());
                } else {
                    rView.setViewVisibility(R.id.widget_label, View.GONE);
                }

                // дата заполняется только для стэка и заголовков с картинками
                if (mWidgetType == WidgetStack.WIDGET_TYPE || mWidgetType == WidgetFlipperImage.WIDGET_TYPE) {
                    // The default locale and time zone apply.
                    rView.setTextViewText(R.id.widget_date, new SimpleDateFormat("HH:mm").format(new Date(item.getCreatedTimestamp())));
                }

                // адрес картинки
                String imagePath = null;
                // An item with no image or an empty URL leaves imagePath null, which hides the
                // image view below.
                if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                    imagePath = item.getImage().getUrl();
                }

                // в зависимости от выбранного типа заполнить картинку
                if (mWidgetType == WidgetList.WIDGET_TYPE || mWidgetType == WidgetStack.WIDGET_TYPE || mWidgetType == 3) {
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The cached file is looked up by the name guessed from the URL; until
                        // that file exists, the image view stays hidden.
                        File imageFile = new File(mDirectory, URLUtil.guessFileName(imagePath, null, null));
                        if (imageFile.exists()) {
                            rView.setViewVisibility(R.id.widget_image, View.VISIBLE);
                            rView.setImageViewBitmap(R.id.widget_image, BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
                        } else {
                            rView.setViewVisibility(R.id.widget_image, View.GONE);
                        }
                    } else {
                        rView.setViewVisibility(R.id.widget_image, View.GONE);
                    }
                }

                // The read marker shows only for articles flagged as read.
                rView.setViewVisibility(R.id.read_frame, item.isRead() ? View.VISIBLE : View.GONE);

                // Данные для открытия статьи при нажатии на элемент
                Intent fillInIntent = new Intent();
                // These extras are merged into the activity template set in
                // WidgetProvider.onUpdate when the row is tapped; articles_from is a fixed 5 for
                // every widget row.
                fillInIntent.putExtra("category_id", mCategoryId);
                fillInIntent.putExtra("article_id", item.getId());
                fillInIntent.putExtra("articles_from", 5);
                rView.setOnClickFillInIntent(R.id.widget_item, fillInIntent);
            }
            return rView;
        }

        // Создание фабрики представлений
        @Override
        public void onCreate() {
            // Loading starts before the receiver is registered; a later category-change broadcast
            // releases this loader and builds a new one.
            setupCursorLoader();

            mChangeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("widget.category.changed")) {
                        // Release must come first, since setup overwrites mCursorLoader and the
                        // old loader could no longer be stopped afterwards.
                        releaseCursorLoader();
                        setupCursorLoader();
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("widget.category.changed");
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mChangeReceiver, filter);
        }

        // Обновление данных
        @Override
        public void onDataSetChanged() {
            // Only image-cache upkeep happens here, since the list itself is replaced in
            // onLoadComplete, so the text-only flipper has nothing to do.
            if (mWidgetType == WidgetFlipper.WIDGET_TYPE) {
                // виджет заголовков не использует картинки
                return;
            }

            List<ArticleBase> allItems = new ArrayList<>();
            // Загрузка актуального списка файлов на устройстве
            List<String> oldFiles = new ArrayList<>(Arrays.asList(mDirectory.list()));
            List<String> newImages = new ArrayList<>();

            // Works on a copy of the current items, so replacing mWidgetItems during the loop does
            // not change what is scanned.
            allItems.addAll(mWidgetItems);
            for (ArticleBase item : allItems) {
                if (item.getImage() != null && !TextUtils.isEmpty(item.getImage().getUrl())) {
                    // The URL is rebuilt at this widget's image size, and the file name guessed
                    // from that URL marks a file as kept or missing.
                    String imagePath = UtilsBase.buildImageUrl(item.getImage().getUrl(), mImageWidth, mImageHeight, true, false, false);
                    if (!TextUtils.isEmpty(imagePath)) {
                        // картинка еще актуальная и мы ее не удаляем
                        oldFiles.remove(URLUtil.guessFileName(imagePath, null, null));

                        // если картинки у нас уже нет - загружаем
                        if (!(new File(mDirectory, URLUtil.guessFileName(imagePath, null, null)).exists())) {
                            newImages.add(imagePath);
                        }
                    }
                }
            }
            // удаление мертвых картинок
            if (allItems.size() > 0) {
                // Deletion runs only when there are items; with an empty list, for example before
                // the first load has delivered, every cached image would be a candidate. Example:
                // the directory holds a.jpg and b.jpg, and the items need b.jpg and c.jpg, so
                // a.jpg is deleted and only the c.jpg URL is sent for download.
                UtilsBase.removeFiles(mDirectory, oldFiles);
            }

            // загрузка новых картинок
            OtherDownloadService.downloadWidgetImages(getApplicationContext(), mDirectory.getAbsolutePath(), newImages.toArray(new String[newImages.size()]), mAppWidgetId);
            newImages.clear();
            oldFiles.clear();
            allItems.clear();
        }

        // Уничтожение фабрики представлений
        @Override
        public void onDestroy() {
            // The list is reset first, so any getCount during teardown reports zero rows.
            mWidgetItems = new ArrayList<>();
            releaseCursorLoader();
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mChangeReceiver);
        }

        @Override
        public RemoteViews getLoadingView() {
            // Returning null lets the host use its default loading view.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // All rows of one factory use the same item layout, so one view type is enough.
            return 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions and are not stable, so the host cannot keep row identity
            // across data changes.
            return false;
        }

        @Override
        public void onLoadComplete(Loader<Cursor> loader, Cursor data) {
            // Any failure, whether from cursor reads, JSON parsing or number parsing, keeps the
            // previous list and skips the change notification.
            try {
                // Missing or closed cursors, and results from a loader of an earlier category, are
                // ignored and leave the current list untouched.
                if (data == null || data.isClosed() || loader.getId() != getLoaderId()) {
                    return;
                }

                List<ArticleBase> items = new ArrayList<>();
                if (data.moveToFirst()) {
                    do {
                        if (mCategoryId == GraphQLCategories.FAVOURITES) {
                            // Favourite rows are read as string fields, and the article itself is
                            // stored as JSON in article_base; rows without that field are skipped.
                            Hashtable fields = UtilsLowerBase.getHashtable(data);
                            if (!TextUtils.isEmpty((CharSequence) fields.get("article_base"))) {
                                ArticleBase item = CommonsLowerBase.sGson.fromJson((String) fields.get("article_base"), ArticleBase.class);
                                // When present, the favourite time replaces the parsed article's
                                // update timestamp.
                                if (!TextUtils.isEmpty((CharSequence) fields.get("favourite_timestamp"))) {
                                    // A non-numeric value throws and is caught below. The list
                                    // then keeps its previous contents, and no change is
                                    // notified.
                                    item.setUpdateTimestamp(Long.parseLong((String) fields.get("favourite_timestamp")));
                                }
                                items.add(item);
                            }
                        } else {
                            // Each section row may hold one main article and a nested list; both
                            // are added in row order, skipping STORY and LIVE types, so a row can
                            // add zero or several items.
                            HPItem item = HPItem.Companion.newInstance(data);
                            if (item != null && item.getArticle() != null && item.getArticle().getType() != ArticleType.STORY && item.getArticle().getType() != ArticleType.LIVE) {
                                items.add(item.getArticle());
                            }
                            if (item != null && item.getArticles() != null) {
                                for (ArticleBase base: item.getArticles()) {
                                    if (base.getType() != ArticleType.STORY && base.getType() != ArticleType.LIVE) {
                                        items.add(base);
                                    }
                                }
                            }
                        }
                    } while (data.moveToNext());
                }
                // The whole list is swapped in one assignment, then the widget is told its data
                // changed, which leads the host to call onDataSetChanged and reload the rows.
                mWidgetItems = items;
                AppWidgetManager.getInstance(getApplicationContext()).notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.widget_view);
            } catch (Exception e) {
                // ошибки при чтении курсора игнорируются
            }
        }
    }
}
