/*
 * Base home-screen widget receiver for every widget variant: subclasses supply only a layout
 * resource and an integer type code, and that code decides which buttons get wired. onUpdate binds
 * each widget instance's collection view to WidgetService, passing the instance id and type. It
 * also attaches click actions: a refresh broadcast to BackgroundUpdateReceiver for list and stack
 * types, a private next action sent back to this same receiver class for flipper types, and an
 * activity template that each row's fill-in intent completes. onReceive handles that next action
 * by advancing the flipper, then passes every broadcast on to the framework dispatcher.
 */
package fr.fentefen.lefigarov3.data.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import fr.fentefen.lefigarov3.R;
import fr.fentefen.lefigarov3.data.BackgroundUpdateReceiver;
import fr.fentefen.lefigarov3.data.scheduler.UpdateWidgetSyncJob;
import fr.fentefen.lefigarov3.ui.activities.ArticleActivity;

public abstract class WidgetProvider extends AppWidgetProvider {
    /**
     * Custom action sent only by the next button built in onUpdate; onReceive matches it by string
     * equality.
     */
    private static final String NEXT_ACTION = "com.fenbelix.figarogolf.NEXT";

    /**
     * Layout resource for the whole widget, used both for the full view in onUpdate and for the
     * partial view in onReceive.
     */
    public abstract int getWidgetLayout();
    /**
     * Type code compared with the subclasses' WIDGET_TYPE constants and sent to WidgetService as
     * the widget_type extra.
     */
    public abstract int getWidgetType();

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first instance of this provider is placed, so the periodic refresh job is
        // scheduled there rather than on every update.
        super.onEnabled(context);
        // Задание периодического обновления виджетов
        UpdateWidgetSyncJob.scheduleJob(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // При нажатии на кнопку "Вперед" показываем следующий заголовок
        if (intent.getAction().equals(NEXT_ACTION)) {
            if (getWidgetType() == WidgetFlipper.WIDGET_TYPE || getWidgetType() == WidgetFlipperImage.WIDGET_TYPE) {
                // A fresh view carrying only the showNext action is applied as a partial update,
                // so the remote adapter and click actions set in onUpdate stay in place.
                RemoteViews views = new RemoteViews(context.getPackageName(), getWidgetLayout());
                views.showNext(R.id.widget_view);
                AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                        AppWidgetManager.INVALID_APPWIDGET_ID), views);
            }
        }
        // Called after the custom handling so the standard update, delete and enable broadcasts
        // still reach onUpdate and the other callbacks.
        super.onReceive(context, intent);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId: appWidgetIds) {
            Intent svcIntent = new Intent(context, WidgetService.class);
            // Передаем сервису идентификатор и тип текущего виджета
            svcIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            svcIntent.putExtra("widget_type", getWidgetType());
            // Copying the intent into its own data URI makes intents for different widget ids
            // compare unequal, so the system keeps a separate view factory per widget instead of
            // reusing the first one.
            svcIntent.setData(Uri.parse(svcIntent.toUri(Intent.URI_INTENT_SCHEME)));

            // Подключаем адаптер сервиса к списку виджета
            RemoteViews hello  = new RemoteViews("com.fenbelix.figarogolf", getWidgetLayout());
            hello.setRemoteAdapter(R.id.widget_view, svcIntent);

            // Для виджетов списка и стэка кнопка обновления запускает обновление
            if (getWidgetType() == WidgetList.WIDGET_TYPE || getWidgetType() == WidgetStack.WIDGET_TYPE) {
                Intent updateIntent = new Intent(context, BackgroundUpdateReceiver.class);
                updateIntent.putExtra(Intent.EXTRA_TEXT, BackgroundUpdateReceiver.BROADCAST_WIDGET_UPDATE);
                // Request code 2 is the same for every widget, so all refresh buttons share one
                // PendingIntent, which carries no widget id.
                PendingIntent pendingUpdate = PendingIntent.getBroadcast(context, 2, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                hello.setOnClickPendingIntent(R.id.widget_update, pendingUpdate);
            }

            // Для перелистываемых виджетов кнопка вперед показывает следующий заголовок
            if (getWidgetType() == WidgetFlipper.WIDGET_TYPE || getWidgetType() == WidgetFlipperImage.WIDGET_TYPE) {
                Intent nextIntent = new Intent(context, getClass());
                nextIntent.setAction(NEXT_ACTION);
                nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                // Using the widget id as request code keeps one PendingIntent per widget; with a
                // shared code, FLAG_UPDATE_CURRENT would overwrite the id extra and every button
                // would flip the last widget updated.
                PendingIntent nextPIntent = PendingIntent.getBroadcast(context, appWidgetId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                hello.setOnClickPendingIntent(R.id.widget_next, nextPIntent);
            }

            // Нажатие на элемент списка открывает статью
            Intent clickIntent = new Intent(context, ArticleActivity.class);
            PendingIntent clickPendingIntent = PendingIntent.getActivity(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Template only; getViewAt in WidgetService adds category, article id and source
            // extras for each row through a fill-in intent.
            hello.setPendingIntentTemplate(R.id.widget_view, clickPendingIntent);

            // Принудительное обновление
            appWidgetManager.updateAppWidget(appWidgetId, hello);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
