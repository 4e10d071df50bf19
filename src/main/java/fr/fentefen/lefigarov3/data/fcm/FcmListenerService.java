/*
 * Turns incoming Firebase Cloud Messaging data messages into Android notifications, and stores
 * each new registration token. For each message, onMessageReceived hands the payload to
 * sendNotification. That method first calls definePushType, a priority chain over the payload
 * keys, to get a type code. It then checks that code against a duplicate set kept in private
 * preferences, the notification settings and the message age. createPushIntent maps the same type
 * to the activity Intent the notification opens. The service builds the notification with per-type
 * id, channel, actions and images, posts it, and records its duplicate key in the shared
 * preference sets.
 */
package fr.fentefen.lefigarov3.data.fcm;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import fr.fentefen.base.R;
import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.CommonsLowerBase;
import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.data.model.program.BroadcastAlarm;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;
import fr.fentefen.lefigarov3.utils.UtilsBase;
import fr.fentefen.lefigarov3.utils.UtilsLowerBase;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Each push type code from definePushType picks a dedup key, a notification id, a channel and a
 * target Intent, so the numbers must match across the three private methods.
 */
public class FcmListenerService extends FirebaseMessagingService {

    /**
     * Both formats are applied to the push send time and put on the opening Intent as push_date
     * and push_hour, e.g. 05032021 and 1430.
     */
    private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("ddMMyyyy");
    private static final FastDateFormat HOUR_FORMAT = FastDateFormat.getInstance("HHmm");

    /**
     * Prefixes keep the dedup keys of article, conversation and horoscope pushes apart inside the
     * single push_articles string set.
     */
    private static final String ARTICLE_PREFIX = "article_";
    private static final String CONVO_PREFIX = "convo_";
    private static final String ASTRO_PREFIX = "astro_";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A null message is ignored; the sender id is passed on so sendNotification can derive the
        // push_channel_name extra.
        if (remoteMessage != null) {
            remoteMessage.getData();
            sendNotification(remoteMessage.getData(), remoteMessage.getFrom());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The version is reset to Integer.MIN_VALUE each time a token arrives, alongside the token
        // itself.
        super.onNewToken(token);
        // Save the token and the version in the private shared preferences
        getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE)
                .edit()
                .putString("com.fenbelix.figarogolf.data.token", token)
                .putInt("com.fenbelix.figarogolf.data.version", Integer.MIN_VALUE)
                .apply();

        // initFcm is called only when the Application implements LeFenbelixApplicationInterface;
        // with any other Application class the token is only stored.
        final Application app = getApplication();
        if (app instanceof LeFenbelixApplicationInterface) {
            ((LeFenbelixApplicationInterface) app).initFcm();
        }
    }

    /**
     * Runs the whole pipeline for one payload: classify, check for duplicates, check settings and
     * age, then build and post the notification. Every early exit writes a log line through
     * UtilsBase.logGCMInfo except the null-Intent return.
     */
    private void sendNotification(Map<String, String> push, String from) {

        String astroSign      = push.get("astro_sign");
        String convoId        = push.get("convoId");
        String message        = push.get("message");
        String title          = push.get("title");
        String categoryId     = push.get("categoryId");
        String timestamp      = push.get("timestamp");
        String url            = push.get("url");
        String image          = push.get("image");
        String matchId        = push.get("matchId");
        String mainCompetition= push.get("mainCompetition");
        String source         = push.get("push_source");
        String format         = push.get("push_format");
        String id             = push.get("push_id");
        String programId      = push.get("programId");
        String broadcastId    = push.get("broadcastId");
        String startTime      = push.get("startTime");
        String endTime        = push.get("endTime");

        // Retrieve the push title or use the application name as fallback
        String appName = getString(R.string.push_app_title);

        // For all pushes, store those articleIds to avoid duplicates of push
        SharedPreferences settings = getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE);
        // Copies are made because a set returned by getStringSet must not be modified in place;
        // the copies are later changed and written back under the same keys.
        Set<String> articlesIds = settings.getStringSet("com.fenbelix.figarogolf.data.push_articles", new HashSet<String>());
        articlesIds = new HashSet<String>(articlesIds);

        // For all pushes, store those broadcastIds to avoid duplicates of push
        Set<String> programsIds = settings.getStringSet("com.fenbelix.figarogolf.data.push_broadcasts", new HashSet<String>());
        // broadcastIds of TV program pushes are kept in their own set, separate from the article
        // keys.
        programsIds = new HashSet<String>(programsIds);

        // Dans le cas du push spoil qui ne contient pas de title, on met un titre par défaut
        if (TextUtils.isEmpty(title)) {
            title = appName;
        }

        // An empty string keeps the later key concatenations and timestamp.hashCode() from failing
        // on a missing timestamp.
        if (timestamp == null) {
            timestamp = "";
        }

        // The result drives every later branch; type 0 matches none of the duplicate tests below,
        // so such a payload is logged as a duplicate and never posted.
        int pushType = definePushType(push);

        boolean canAddArticleId = false;

        // A program push passes only when program notifications are enabled (default true) and its
        // broadcastId is empty or not yet seen. Example: a repeated broadcastId "77" already in
        // programsIds leaves this false.
        if (!TextUtils.isEmpty(programId)
                && getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications.programs", true)) {
            if (TextUtils.isEmpty(broadcastId) || !programsIds.contains(broadcastId)) {
                canAddArticleId = true;
            }
        }

        // Notify the user.
        UtilsBase.logGCMInfo(this, "Message received: ", message + " " + from);

        // On regarde si on a pas déjà reçu ce push
        if ((pushType == 1 && !articlesIds.contains(ARTICLE_PREFIX + url + "_" + timestamp))
                || (pushType == 9 && canAddArticleId)
                || (pushType == 3 && !articlesIds.contains(timestamp))
                || (pushType == 4 && !articlesIds.contains(url + "_" + timestamp))
                || (pushType == 8 && !articlesIds.contains(ASTRO_PREFIX + astroSign + timestamp))
                || (pushType == 7 && !articlesIds.contains(CONVO_PREFIX + convoId))
                || pushType == 2
                || pushType == 6
                || (pushType == 5 && !articlesIds.contains(url + "_" + timestamp))
                || (pushType == 10)) {

            // Reached when the duplicate test passed. Keys are article_ + url + _ + timestamp for
            // type 1, url_timestamp for types 4 and 5, which share that format, astro_ + sign +
            // timestamp for 8, convo_ + id for 7, and the bare timestamp for 3. Types 2, 6 and 10
            // always pass.
            if (!TextUtils.isEmpty(message)) {
                long wantedTimestamp = System.currentTimeMillis();
                long startTimestamp = 0;
                long endTimestamp = 0;

                // Pushs désactivés dans les paramètres
                if (!getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications", true)) {
                    // The global notification switch defaults to true when never set; the payload
                    // is dropped before any Intent is built.
                    UtilsBase.logGCMInfo(this, "Message not posted due to disabled pushes: " + url, message);
                    return;
                }
                // The payload times are in seconds and are converted to milliseconds. When
                // timestamp is empty or unparsable, wantedTimestamp stays at the current time, so
                // the age check always passes.
                if (!TextUtils.isEmpty(timestamp)) {
                    try {
                        wantedTimestamp = Long.parseLong(timestamp) * 1000;
                    } catch (Exception e) {
                        //
                    }
                }
                // startTimestamp and endTimestamp stay 0 when absent or unparsable, which disables
                // the TV reminder action and the date prefix further down.
                if (!TextUtils.isEmpty(startTime)) {
                    try {
                        startTimestamp = Long.parseLong(startTime) * 1000;
                    } catch (Exception e) {
                        //
                    }
                }
                if (!TextUtils.isEmpty(endTime)) {
                    try {
                        endTimestamp = Long.parseLong(endTime) * 1000;
                    } catch (Exception e) {
                        //
                    }
                }
                long nowTimestamp = System.currentTimeMillis();
                // Age in whole minutes. Example: a push sent 9 hours ago gives 540, which fails
                // the 480-minute (8 hour) limit. A timestamp in the future gives a negative delta
                // and is shown.
                long delta = TimeUnit.MILLISECONDS.toMinutes(nowTimestamp - wantedTimestamp);

                // Si c'est un push notif, je regarde l'heure pour ne pas l'afficher s'il n'est pas assez récent (delta > à 8h)
                if (delta < 480L) {
                    NotificationManagerCompat manager = NotificationManagerCompat.from(this);

                    // createPushIntent returns null for type 0 or when the target activity class
                    // cannot be loaded; the message is then dropped silently.
                    Intent intent = createPushIntent(this, push);
                    if (intent == null) {
                        return;
                    }
                    // Topic senders lose the 8-character "/topics/" prefix, e.g. "/topics/sport"
                    // becomes "sport". An empty sender, or one equal to that fixed string, is
                    // labelled "Interne".
                    if (!TextUtils.isEmpty(from) && !from.equals("YOUR_FCM_SENDER_ID")) {
                        if (from.startsWith("/topics/")) {
                            intent.putExtra("push_channel_name", from.substring(8));
                        } else {
                            intent.putExtra("push_channel_name", from);
                        }
                    } else {
                        intent.putExtra("push_channel_name", "Interne");
                    }

                    // push_info is set only when all three parts exist, e.g. id "42", source "nl",
                    // format "article" gives "42_nl_article". These come from the push_* keys,
                    // while definePushType reads the plain format and source keys.
                    if (!TextUtils.isEmpty(format)
                            && !TextUtils.isEmpty(source)
                            && !TextUtils.isEmpty(id)) {
                        intent.putExtra("push_info", id + "_" + source + "_" + format);
                    }

                    intent.putExtra("push_source", source);
                    intent.putExtra("push_id", id);
                    intent.putExtra("push_format", format);

                    // The timestamp is parsed again here; a value that parses to 0 or less adds no
                    // date or hour extras.
                    if (!TextUtils.isEmpty(timestamp)) {
                        long sendTimestamp = 0;
                        try {
                            sendTimestamp = Long.parseLong(timestamp) * 1000;
                        } catch (Exception e) {
                            //
                        }

                        if (sendTimestamp > 0) {
                            String pushHour = HOUR_FORMAT.format(new Date(sendTimestamp));
                            String pushDate = DATE_FORMAT.format(new Date(sendTimestamp));
                            intent.putExtra("push_hour", pushHour);
                            intent.putExtra("push_date", pushDate);
                        }
                    }

                    // Default channel for every type not given its own channel below.
                    String channel = "news_channel_notifications";
                    int notificationId;
                    String notificationText = message;

                    // The notification id is the hash of a stable field, so a later push with the
                    // same url, category, conversation or match replaces the earlier notification
                    // instead of adding one. Types 1, 4, 5 and 7 skip recording their key when
                    // CommonsBase.DEBUG is set, so repeats are shown again in that mode.
                    if (pushType == 1) {
                        notificationId = url.hashCode();
                        if (!CommonsBase.DEBUG) {
                            articlesIds.add(ARTICLE_PREFIX + url + "_" + timestamp);
                            getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putStringSet("com.fenbelix.figarogolf.data.push_articles", articlesIds).apply();
                        }
                    } else if (pushType == 9) {
                        // Broadcast ids are stored with commit(), which writes synchronously,
                        // while the other sets use the asynchronous apply().
                        notificationId = programId.hashCode();
                        channel = "broadcast_channel_notifications";

                        if (!TextUtils.isEmpty(broadcastId)) {
                            programsIds.add(broadcastId);
                            getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putStringSet("com.fenbelix.figarogolf.data.push_broadcasts", programsIds).commit();

                            // Only a future start gets its formatted date prepended to the text;
                            // running or past broadcasts keep the raw message.
                            if (startTimestamp > System.currentTimeMillis()) {
                                notificationText = UtilsBase.getBroadcastFormattedDate(startTimestamp) + " " + message;
                            }
                        }
                    } else if (pushType == 2) {
                        // Category pushes record no dedup key, so each one is shown and replaces
                        // the previous notification for the same category.
                        notificationId = categoryId.hashCode();
                    } else if (pushType == 4) {
                        notificationId = url.hashCode();
                        if (!CommonsBase.DEBUG) {
                            articlesIds.add(url + "_" + timestamp);
                            getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putStringSet("com.fenbelix.figarogolf.data.push_articles", articlesIds).apply();
                        }
                    } else if (pushType == 7) {
                        notificationId = convoId.hashCode();
                        if (!CommonsBase.DEBUG) {
                            articlesIds.add(CONVO_PREFIX + convoId);
                            getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putStringSet("com.fenbelix.figarogolf.data.push_articles", articlesIds).apply();
                        }
                    } else if (pushType == 6) {
                        // Match pushes key on competition plus match, e.g. "L1_123", and are never
                        // recorded, so every score update replaces the same notification.
                        notificationId = (mainCompetition + "_" + matchId).hashCode();
                        channel = "match_channel_notifications";
                    } else if (pushType == 5) {
                        notificationId = url.hashCode();
                        if (!CommonsBase.DEBUG) {
                            articlesIds.add(url + "_" + timestamp);
                            getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putStringSet("com.fenbelix.figarogolf.data.push_articles", articlesIds).apply();
                        }
                    } else if (pushType == 8) {
                        // Horoscope keys are recorded even in DEBUG mode, unlike the article
                        // types.
                        notificationId = (ASTRO_PREFIX + astroSign + timestamp).hashCode();
                        articlesIds.add(ASTRO_PREFIX + astroSign + timestamp);
                        getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putStringSet("com.fenbelix.figarogolf.data.push_articles", articlesIds).apply();
                        channel = "horoscope_channel_notifications";
                    } else {
                        // Covers types 3 and 10; both are keyed by the bare timestamp, so two such
                        // pushes sharing a timestamp share an id.
                        notificationId = timestamp.hashCode();
                        articlesIds.add(timestamp);
                        getSharedPreferences("com.fenbelix.figarogolf.data", Context.MODE_PRIVATE).edit().putStringSet("com.fenbelix.figarogolf.data.push_articles", articlesIds).apply();
                    }

                    // Hashcode peut être en négatif
                    if (notificationId < 0) {
                        // PendingIntent request codes and notify ids are kept non-negative this
                        // way; e.g. a hash of -5 becomes 2147483642.
                        notificationId += Integer.MAX_VALUE;
                    }

                    // Using notificationId as request code keeps each notification's Intent extras
                    // separate; FLAG_UPDATE_CURRENT refreshes the extras when the same id is
                    // reused.
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channel)
                            .setSmallIcon(R.drawable.notification_icon)
                            .setContentTitle(title)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationText))
                            .setContentText(notificationText)
                            .setAutoCancel(true)
                            .setContentIntent(pendingIntent)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                            .setColor(UtilsBase.getColor(getResources(), R.color.notification_color));

                    // On Oreo and later, lights, vibration and sound come from the notification
                    // channel, so these builder settings are applied only on older versions.
                    if (!UtilsBase.hasOreo()) {
                        notificationBuilder.setLights(UtilsBase.getColor(getResources(), R.color.notification_lights_color), 1000, 1000);

                        // Vibration defaults to on; a single-zero pattern is set to turn it off
                        // explicitly instead of leaving the system default.
                        boolean isVibrationsEnabled = getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications.vibration", true);

                        if (isVibrationsEnabled) {
                            notificationBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
                        } else {
                            notificationBuilder.setVibrate(new long[]{ 0 });
                        }

                        // Avec un son si l'utilisateur l'a autorisé
                        // Si l'heure est OK par rapport à la configuration (ne passe que entre 6:00 et 22:00)
                        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);

                        // Sound plays only from 06:00 up to 21:59 local time and only when the
                        // sound setting (default true) is on; e.g. a push at 22:15 is silent.
                        if (currentHour >= 6
                                && currentHour < 22
                                && getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE).getBoolean("com.fenbelix.figarogolf.settings.notifications.sound", true)) {
                            notificationBuilder.setSound(Uri.parse("android.resource://com.fenbelix.figarogolf/" + R.raw.har));
                        }
                    }

                    // Favorites action: type 1 targets an article service by url, type 9 a
                    // broadcast receiver by program id. Classes are loaded by name, so a missing
                    // class or a non-numeric programId throws and the action is left out.
                    PendingIntent favorisPendingIntent = null;
                    // Favoris
                    try {
                        if (pushType == 1) {
                            Intent serviceFavorisIntent = new Intent(getApplicationContext(), Class.forName("fr.fentefen.lefigarov3.data.ArticleDatabaseService"));
                            serviceFavorisIntent.putExtra(Intent.EXTRA_TEXT, 30);
                            serviceFavorisIntent.putExtra("url", url);
                            favorisPendingIntent = PendingIntent.getService(this, notificationId, serviceFavorisIntent, 0);
                        } else if (pushType == 9) {
                            Intent serviceFavoritesIntent = new Intent(getApplicationContext(), Class.forName("fr.fentefen.lefigarov3.data.BroadcastBackgroundUpdateReceiver"));
                            serviceFavoritesIntent.putExtra(Intent.EXTRA_TEXT, 4);
                            serviceFavoritesIntent.putExtra("program_id", Long.parseLong(programId));
                            serviceFavoritesIntent.putExtra("is_favourite", true);
                            favorisPendingIntent = PendingIntent.getBroadcast(this, notificationId, serviceFavoritesIntent, 0);
                        }
                    } catch (Exception e) {
                        favorisPendingIntent = null;
                    }

                    // The action is added both to the phone notification and to its wearable
                    // extension.
                    if (favorisPendingIntent != null) {
                        NotificationCompat.Action action = new NotificationCompat.Action.Builder(R.drawable.favourites, getString(R.string.favorites), favorisPendingIntent).build();
                        notificationBuilder.addAction(action);
                        // Wear
                        notificationBuilder.extend(new NotificationCompat.WearableExtender().addAction(action));
                    }

                    // Programme TV
                    if (pushType == 9 && System.currentTimeMillis() < startTimestamp && System.currentTimeMillis() < endTimestamp
                            && !TextUtils.isEmpty(broadcastId)) {
                        // The reminder needs a future start and end and a broadcastId; it carries
                        // a BroadcastAlarm serialized to JSON so the target service can schedule
                        // it. Any parse or class failure drops only this action.
                        try {
                            // Rappel TV
                            Intent serviceIntent = new Intent(this, Class.forName("fr.fentefen.lefigarov3.data.BroadcastOtherService"));
                            serviceIntent.putExtra(Intent.EXTRA_TEXT, 4);
                            serviceIntent.putExtra("broadcast_id", Long.parseLong(broadcastId));
                            serviceIntent.putExtra("data", CommonsLowerBase.sGson.toJson(new BroadcastAlarm(message, image, startTimestamp, endTimestamp, Long.parseLong(programId))));

                            PendingIntent alarmPendingIntent = PendingIntent.getService(this, notificationId, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Action actionTV = new NotificationCompat.Action.Builder(R.drawable.alarm_grey_light, getString(R.string.alarm), alarmPendingIntent).build();
                            notificationBuilder.addAction(actionTV);
                            // Wear
                            notificationBuilder.extend(new NotificationCompat.WearableExtender().addAction(actionTV));
                        } catch (Exception e) {
                            //
                        }
                    } else if (!TextUtils.isEmpty(url)) { // Ne pas afficher le bouton "partager" si jamais l'url est vide
                        // Otherwise a share action is offered, but only when a url exists; this
                        // includes type 9 pushes whose broadcast window has passed.
                        notificationBuilder.addAction(R.drawable.sharenotification, getString(R.string.share), PendingIntent.getActivity(this, notificationId, Intent.createChooser(UtilsBase.buildSimpleShareIntent(notificationText, url), getString(R.string.share_push_text)), PendingIntent.FLAG_UPDATE_CURRENT));
                    }

                    // Chargement de l'image
                    if (!TextUtils.isEmpty(image)) {
                        // Images are cached in the app-private "push" folder, which is pruned
                        // through UtilsLowerBase.removeFiles before each download.
                        File imageFolder = getApplicationContext().getDir("push", Context.MODE_PRIVATE);
                        UtilsLowerBase.removeFiles(imageFolder, 7);

                        // The large icon is requested square at the push_icon_size dimension.
                        int dimen = (int) getResources().getDimension(R.dimen.push_icon_size);

                        String imageName = URLUtil.guessFileName(image, null, null);
                        File imageFile = new File(imageFolder, imageName);

                        // If the download returns null, no large icon is set and the notification
                        // still posts.
                        String url2 = UtilsBase.buildImageUrl(image, dimen, dimen, true, false, false);
                        if (UtilsBase.downloadAndSaveImage(url2, imageFile, false) != null) {
                            Bitmap b2 = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                            notificationBuilder.setLargeIcon(b2);
                        }

                        // The expanded picture is about 70% of the normalized screen width, height
                        // 0, and is saved with a "_big" suffix so it does not overwrite the icon
                        // file from the same image name.
                        if (UtilsBase.hasJellyBean()) {
                            int bigWidth = (int) (UtilsBase.getNormalizedSize(UtilsBase.getScreenWidth(getApplicationContext())) * 0.7f);

                            // BigView
                            String imageName2 = URLUtil.guessFileName(image, null, null) + "_big";
                            File imageFile2 = new File(imageFolder, imageName2);

                            String url1 = UtilsBase.buildImageUrl(image, bigWidth, 0, false, true, true);
                            if (UtilsBase.downloadAndSaveImage(url1, imageFile2, false) != null) {
                                Bitmap b = BitmapFactory.decodeFile(imageFile2.getAbsolutePath());
                                NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle().bigPicture(b);
                                bigPictureStyle.setBigContentTitle(title);
                                bigPictureStyle.setSummaryText(notificationText);
                                // Replaces the BigTextStyle set on the builder; if this download
                                // fails, that text style stays.
                                notificationBuilder.setStyle(bigPictureStyle);
                            }
                        }

                    } else {
                        // Without an image, the text style is rebuilt to also carry the expanded
                        // title.
                        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(notificationText));
                    }

                    // Posting with an existing id replaces that notification rather than adding a
                    // second one.
                    manager.notify(notificationId, notificationBuilder.build());

                    UtilsBase.logGCMInfo(FcmListenerService.this, "Message posted: " + url, notificationText);

                } else {
                    // Too old: no Intent, notification or dedup key is created, so the same push
                    // arriving fresh later is still accepted.
                    UtilsBase.logGCMInfo(FcmListenerService.this, "Message not posted due to timestamp: " + url, message);
                }
            } else {
                // An empty message is never posted, whatever its type.
                UtilsBase.logGCMInfo(FcmListenerService.this, "Message not posted due to missing required fields: ", message);
            }
        } else {
            // Also reached by type 0 payloads and by program pushes that fail the settings or
            // broadcastId test.
            UtilsBase.logGCMInfo(FcmListenerService.this, "Message not posted due to duplicate articleId: ", url);
        }
    }

    /**
     * Returns a type code 0-10 from the payload keys. The checks run in a fixed order and the
     * first match wins, so a payload with a categoryId is always type 2 whatever else it carries.
     */
    private static int definePushType(Map<String, String> push) {

        // On retrouve le type de push contenu dans le message selon ses paramètres
        String url            = push.get("url");
        String astroSign      = push.get("astro_sign");
        String convoId        = push.get("convoId");
        String uri            = push.get("uri");
        String categoryId     = push.get("categoryId");
        String programId      = push.get("programId");
        String timestamp      = push.get("timestamp");
        String source         = push.get("source");
        String typeRanking    = push.get("type_ranking");
        String format         = push.get("format");
        String title          = push.get("title");
        String matchId        = push.get("matchId");
        String mainCompetition= push.get("mainCompetition");

        // A missing, unparsable or non-positive convoId leaves 0, which rules out type 7.
        long convoIdLong = 0;
        if (!TextUtils.isEmpty(convoId)) {
            try {
                convoIdLong = Long.parseLong(convoId);
            } catch (Exception e) {
                //
            }
        }

        int pushType = 0;

        // Si on a la catégorie dans l'url, c'est le push spoil
        // On open la category dans ce cas là.
        if (!TextUtils.isEmpty(categoryId)) {
            // Category pushes outrank every other shape.
            pushType = 2;

        } else if (!TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(typeRanking)
                && !TextUtils.isEmpty(title)
                && !TextUtils.isEmpty(timestamp)) { // Si on a l'id dans le champ url & le timestamp, c'est le push Une
            // url, type_ranking, title and timestamp together stop the chain here. Only format
            // "page_v1" gives 3; otherwise the result is 0, even for format "article", because
            // later branches are skipped.
            pushType = 0;
            if (!TextUtils.isEmpty(format) && format.equals("page_v1")) {
                pushType = 3;
            }
        } else if (!TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(format)
                && format.equals("page_v2")) { // Gazette 2.0
                // Format page_v2 with a url is type 4.
                pushType = 4;
        } else if (convoIdLong > 0
                && !TextUtils.isEmpty(format)
                && format.equals("convo")) { // Commentaire sur un article
            // Conversation pushes need a positive numeric convoId and format "convo".
            pushType = 7;
        } else if (!TextUtils.isEmpty(format)
                && format.equals("webview")) {
            // Format webview needs no other key.
            pushType = 5;
        } else if (!TextUtils.isEmpty(format)
                && format.equals("uri")
                && !TextUtils.isEmpty(uri)) {
            // Format uri needs a uri value, which createPushIntent opens directly.
            pushType = 10;
        }

        // Format article avec une url : push de type article
        else if (!TextUtils.isEmpty(url)
                && !TextUtils.isEmpty(format)
                && format.equals("article")) {
            // Article pushes need both a url and format "article".
            pushType = 1;
        } else if (!TextUtils.isEmpty(matchId) && !TextUtils.isEmpty(mainCompetition)) { // Push avec un matchId et une mainCompetition, c'est un push match
            // Match pushes are recognised by keys alone, with no format check.
            pushType = 6;
        } else if (!TextUtils.isEmpty(astroSign)
                && !TextUtils.isEmpty(format)
                && format.equals("astro")) { // Type astro_normal_daily
            pushType = 8;
        } else if (!TextUtils.isEmpty(programId)) { // Push programme TV
            // Any leftover payload with a programId becomes a TV program push.
            pushType = 9;
        }

        // Type par défaut si la classe du type de push n'est pas disponible
        if (!CommonsBase.GCM_PUSH_CLASSES_AVAILABLE[pushType]) {
            // The type is downgraded to 0 when CommonsBase.GCM_PUSH_CLASSES_AVAILABLE marks it
            // unavailable; 0 makes createPushIntent return null.
            pushType = 0;
        }

        return pushType;
    }

    /**
     * Builds the Intent that opens the content for a payload, reusing definePushType so the target
     * always matches the notification's type. Returns null for type 0 or on any exception.
     */
    public static Intent createPushIntent(final Context context, Map<String, String> push) {

        String astroSign      = push.get("astro_sign");
        String programId      = push.get("programId");
        String convoId        = push.get("convoId");
        int pushType          = definePushType(push);

        String message        = push.get("message");
        String categoryId     = push.get("categoryId");
        String url            = push.get("url");
        String uri            = push.get("uri");
        String source         = push.get("source");
        String typeRanking    = push.get("type_ranking");
        String title          = push.get("title");

        String matchId        = push.get("matchId");
        String mainCompetition= push.get("mainCompetition");
        String competitionId  = push.get("competitionId");
        String displayComments= push.get("hasComments");

        // Same convoId parsing as definePushType; 0 when missing or unparsable.
        long convoIdLong = 0;
        if (!TextUtils.isEmpty(convoId)) {
            try {
                convoIdLong = Long.parseLong(convoId);
            } catch (Exception e) {
                //
            }
        }

        // GCM_PUSH_CLASSES donne l'activité à ouvrir en fonction du type de push
        Intent intent = null;
        try {
            // The activity class name comes from CommonsBase.GCM_PUSH_CLASSES indexed by type and
            // is loaded by name; a ClassNotFoundException is caught and yields null.
            if (pushType != 0) {
                final Class<?> cls = Class.forName("fr.fentefen.lefigarov3.ui.activities." + CommonsBase.GCM_PUSH_CLASSES[pushType]);
                intent = new Intent(context, cls);
                // Si je suis un article, j'ouvre mon article normal
                if (pushType == 1) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("article_url", url);
                    // articles_from and programs_from are set to 3 for Intents opened from a push.
                    intent.putExtra("articles_from", 3);

                } else if (pushType == 9) {
                    intent.setAction(Intent.ACTION_VIEW);
                    // The program id is appended as a path segment to PROGRAM_APP_URI, as the
                    // category id is to CATEGORY_APP_URI below.
                    intent.setData(CommonsBase.PROGRAM_APP_URI.buildUpon().appendPath(programId).build());
                    // Mon programme TV
                    intent.putExtra("programs_from", 3);

                } else if (pushType == 2) {
                    // Ma catégorie
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(CommonsBase.CATEGORY_APP_URI.buildUpon().appendPath(categoryId).build());

                } else if (pushType == 4) {
                    // Mon template de article
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("gazette_url", url);
                    intent.putExtra("is_from_hp", false);
                } else if (pushType == 7) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("convo_id", convoIdLong);

                } else if (pushType == 5) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);
                } else if (pushType == 10) {
                    // For type 10 the class-based Intent is discarded; the new Intent opens the
                    // uri with ACTION_VIEW and is resolved by the system.
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);

                } else if (pushType == 6) {
                    intent.putExtra("match_id", matchId);
                    intent.putExtra("competition", mainCompetition);
                    intent.putExtra("competition_id", competitionId);
                    boolean comments = true;
                    try {
                        // parseBoolean does not throw; it returns false for null or any text other
                        // than "true" (any case), so a missing hasComments gives false, not the
                        // default true.
                        comments = Boolean.parseBoolean(displayComments);
                    } catch (Exception e) {
                        //
                    }
                    intent.putExtra("has_comments", comments);

                } else if (pushType == 8) {
                    // Mon horoscope
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("horoscope_sign", astroSign);
                    intent.putExtra("horoscope_hp_info", "normal_daily");

                } else if (pushType == 3) {
                    // Type 3 opens a listing as an uncategorized category with the push title as
                    // its label.
                    intent.putExtra("category_id", GraphQLCategories.UNCATEGORIZED);
                    intent.putExtra("label", title);
                    intent.putExtra("url", url);
                    intent.putExtra("type_ranking", typeRanking);
                }

                // Infos du push, pour tous les types
                intent.putExtra("is_from_push", true);
                // Added for every type: push_title holds the message body, not the title, and url
                // is written again with the same value.
                intent.putExtra("push_title", message);
                intent.putExtra("url", url);
            }
        } catch (Exception e) {
            //
        }

        // Null here makes sendNotification drop the message.
        return intent;
    }
}
