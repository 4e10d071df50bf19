/*
 * Drives an in-app rating prompt as a small state machine that is saved in the app's settings
 * preferences. getRateMeView reads three things and picks which prompt to show, or none: the
 * stored state, the version string saved with that state, and the daily-activity set that
 * rateMeUserActive fills and isActiveUser prunes. bindView sets the prompt text for that choice
 * and wires its three buttons to rateMeAction. rateMeAction saves the next state through
 * changeRateMeState, may open mail, the store rating flow or an invite screen, and returns a value
 * that bindView passes to the section updater. The prompt type is read once at bind time, so each
 * button acts on the prompt seen when the view was bound.
 */
package fr.fentefen.lefigarov3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;

import fr.fentefen.lefigarov3.CommonsBase;
import fr.fentefen.lefigarov3.RateMeCommons;
import fr.fentefen.lefigarov3.StatsConstants;
import fr.fentefen.lefigarov3.data.model.Rate;
import fr.fentefen.lefigarov3.data.model.graphql.HPItemType;
import fr.fentefen.lefigarov3.data.model.helper.SectionUpdate;
import fr.fentefen.lefigarov3.data.stats.StatsManager;
import fr.fentefen.rateme.R;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

public class RateMeUtils extends UtilsBase {

    /**
     * Saved with every state change; getRateMeView compares the stored string with it to split
     * three cases: an exact match, a different major.minor, or the same major.minor with a
     * different patch.
     */
    private static final String RATE_ME_LAST_VERSION_TO_UPDATE = "2.0.9";

    /**
     * Saved prompt states; STATE_RATE_ME_DONT_ASK stops all prompting, and the others are matched
     * case by case in getRateMeView and rateMeAction.
     */
    private static final int STATE_RATE_ME_NOT_SHOWN = 0;
    private static final int STATE_RATE_ME_FIRST_REFUSED = 1;
    private static final int STATE_RATE_ME_SECOND_REFUSED = 2;
    private static final int STATE_RATE_ME_FIRST_ACCEPTED = 3;
    private static final int STATE_RATE_ME_SECOND_ACCEPTED = 4;
    private static final int STATE_RATE_ME_THIRD_ACCEPTED = 5;
    private static final int STATE_RATE_ME_FOURTH_ACCEPTED = 6;
    private static final int STATE_RATE_ME_DONT_ASK = 7;
    private static final int STATE_RATE_ME_LAST = 8;

    /**
     * Prompt kinds returned by getRateMeView; NONE means nothing is shown, which canShowRateMe
     * relies on.
     */
    private static final int RATE_ME_VIEW_TYPE_NONE = 0;
    private static final int RATE_ME_VIEW_TYPE_ASK_CONTACT = 2;
    private static final int RATE_ME_VIEW_TYPE_ASK_RATE_ME = 3;
    private static final int RATE_ME_VIEW_TYPE_ASK_SHARE = 4;
    private static final int RATE_ME_VIEW_TYPE_ASK_UPDATE = 5;
    private static final int RATE_ME_VIEW_TYPE_ASK = 1;

    /**
     * Picks the text once from getRateMeView and captures that viewType in all three click
     * listeners, so a later state change does not alter what a button on this bound view does.
     */
    public static void bindView(View view, Activity activity, SectionUpdate sectionUpdate) {
        final int viewType = getRateMeView(view.getContext());
        // Default text, kept for ASK, NONE and any unknown type.
        String rateMeMessage = view.getContext().getString(R.string.rate_me_new);
        switch (viewType) {
            case RATE_ME_VIEW_TYPE_ASK_CONTACT:
                rateMeMessage = view.getContext().getString(R.string.rate_me_contact);
                break;
            case RATE_ME_VIEW_TYPE_ASK_RATE_ME:
                rateMeMessage = view.getContext().getString(R.string.rate_me_rate);
                break;
            case RATE_ME_VIEW_TYPE_ASK_SHARE:
                rateMeMessage = view.getContext().getString(R.string.rate_me_share);
                break;
            case RATE_ME_VIEW_TYPE_ASK_UPDATE:
                // When the what's-new text is empty, the update prompt keeps the default message
                // rather than a formatted one with nothing inserted.
                if (!TextUtils.isEmpty(RateMeCommons.sRate.getWhatIsNew())) {
                    rateMeMessage = view.getContext().getString(R.string.rate_me_update, RateMeCommons.sRate.getWhatIsNew());
                }
                break;
            case RATE_ME_VIEW_TYPE_ASK:
            case RATE_ME_VIEW_TYPE_NONE:
            default:
                break;
        }
        TextView rateMeText = (TextView) view.findViewById(R.id.rate_me_text);
        rateMeText.setText(rateMeMessage);

        final Activity finalActivity = activity;

        view.findViewById(R.id.rate_me_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes itself as v so rateMeAction can branch on its id; the result
                // goes straight to updateSection for the rate-me item.
                sectionUpdate.updateSection(HPItemType.RATE_ME, rateMeAction(finalActivity, v, viewType));
            }
        });
        view.findViewById(R.id.rate_me_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionUpdate.updateSection(HPItemType.RATE_ME, rateMeAction(finalActivity, v, viewType));
            }
        });
        view.findViewById(R.id.rate_me_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sectionUpdate.updateSection(HPItemType.RATE_ME, rateMeAction(finalActivity, v, viewType));
            }
        });
    }

    public static boolean canShowRateMe(Context context) {
        return getRateMeView(context) != RATE_ME_VIEW_TYPE_NONE;
    }

    /**
     * Writes the current version together with the state, so after any answer the stored version
     * is no longer empty and getRateMeView stops returning plain ASK; commit() blocks until the
     * write finishes.
     */
    private static void changeRateMeState(Context context, final int state) {
        context.getApplicationContext()
                .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                .edit()
                .putString("com.fenbelix.figarogolf.settings.rate_me_last_version", RATE_ME_LAST_VERSION_TO_UPDATE)
                .putInt("com.fenbelix.figarogolf.settings.rate_me_state", state)
                .commit();
    }

    /**
     * A missing key reads as STATE_RATE_ME_NOT_SHOWN.
     */
    public static int getLastState(Context context) {
        return context.getApplicationContext()
                .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                .getInt("com.fenbelix.figarogolf.settings.rate_me_state", STATE_RATE_ME_NOT_SHOWN);
    }

    /**
     * Returns NONE unless sRate is loaded, isActiveUser passes and the state is not DONT_ASK. No
     * stored version gives ASK, and a different major or minor gives ASK_UPDATE. With the exact
     * current version, FIRST_REFUSED maps to CONTACT, FIRST_ACCEPTED to RATE_ME, SECOND_ACCEPTED
     * to SHARE and anything else to NONE. The same major.minor with another patch gives ASK_UPDATE
     * unless the state is one of the four accepted states. Example: stored "2.0.9" with state 3
     * gives ASK_RATE_ME.
     */
    public static int getRateMeView(Context context) {
        int rateMeState = RATE_ME_VIEW_TYPE_NONE;
        String lastVersionString = context.getApplicationContext()
                .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                .getString("com.fenbelix.figarogolf.settings.rate_me_last_version", "");
        final int lastState = getLastState(context);
        // isActiveUser also rewrites the stored activity set, so each call here prunes old days as
        // a side effect.
        if (RateMeCommons.sRate != null && isActiveUser(context) && (lastState != STATE_RATE_ME_DONT_ASK)) {
            if (TextUtils.isEmpty(lastVersionString)) {
                rateMeState = RATE_ME_VIEW_TYPE_ASK;
            } else {
                // Example: stored "1.9.3" splits into 1 and 9, which differ from the 2 and 0 of
                // the current version, so the update prompt is shown whatever the state.
                if (wasMediumUpdate(lastVersionString)) {
                    return RATE_ME_VIEW_TYPE_ASK_UPDATE;
                } else if (RATE_ME_LAST_VERSION_TO_UPDATE.equals(lastVersionString)) {
                    switch (lastState) {
                        case STATE_RATE_ME_FIRST_REFUSED:
                            rateMeState = RATE_ME_VIEW_TYPE_ASK_CONTACT;
                            break;
                        case STATE_RATE_ME_FIRST_ACCEPTED:
                            rateMeState = RATE_ME_VIEW_TYPE_ASK_RATE_ME;
                            break;
                        case STATE_RATE_ME_SECOND_ACCEPTED:
                            rateMeState = RATE_ME_VIEW_TYPE_ASK_SHARE;
                            break;
                        // Every state not matched above falls out of the switch and leaves NONE,
                        // including SECOND_REFUSED and LAST.
                        default:
                        case STATE_RATE_ME_NOT_SHOWN:
                        case STATE_RATE_ME_THIRD_ACCEPTED:
                        case STATE_RATE_ME_FOURTH_ACCEPTED:
                        case STATE_RATE_ME_DONT_ASK:
                    }
                } else {
                    // Reached when the major.minor matches but the patch differs, e.g. "2.0.5";
                    // default is taken for states 1, 2 and 8 as well as 0, so only the four
                    // accepted states fall out to NONE.
                    switch (lastState) {
                        default:
                        case STATE_RATE_ME_NOT_SHOWN:
                            return RATE_ME_VIEW_TYPE_ASK_UPDATE;
                        case STATE_RATE_ME_THIRD_ACCEPTED:
                        case STATE_RATE_ME_FIRST_ACCEPTED:
                        case STATE_RATE_ME_SECOND_ACCEPTED:
                        case STATE_RATE_ME_FOURTH_ACCEPTED:
                    }
                }
            }
        }
        return rateMeState;
    }


    /**
     * True only when sRate has a positive usage limit and period, the limit is not above the
     * period, and the user was active on at least limit distinct days within the last period days.
     * Example: with period 7 and limit 3, stored days of today, two days ago and ten days ago keep
     * two entries, so it returns false.
     */
    private static boolean isActiveUser(final Context context) {
        if (RateMeCommons.sRate != null) {
            if (RateMeCommons.sRate.getUsageLimit() > 0 && RateMeCommons.sRate.getUsagePeriod() > 0) {
                if (RateMeCommons.sRate.getUsageLimit() <= RateMeCommons.sRate.getUsagePeriod()) {
                    final Set<String> dailyActivity = context.getApplicationContext()
                            .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                            .getStringSet("com.fenbelix.figarogolf.settings.rate_me_activity", new HashSet<String>());
                    final Set<String> dailyActivityToSave = new HashSet<>();

                    final long currentTimeMillis = System.currentTimeMillis();
                    // Day keys are built with the same helper and the same String.valueOf form
                    // that rateMeUserActive uses, offset i days back, so only exact matches inside
                    // the window are kept.
                    for (int i = 0; i < RateMeCommons.sRate.getUsagePeriod(); i++) {
                        long startDayMillis = UtilsBase.getTimeMillisOfStartDay(currentTimeMillis, -i);
                        final String startDayMillisString = String.valueOf(startDayMillis);
                        if (dailyActivity.contains(startDayMillisString)) {
                            dailyActivityToSave.add(startDayMillisString);
                        }
                    }

                    //Keep only the activity within the usage period
                    context.getApplicationContext()
                            .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                            .edit()
                            .putStringSet("com.fenbelix.figarogolf.settings.rate_me_activity", dailyActivityToSave)
                            .commit();

                    return dailyActivityToSave.size() >= RateMeCommons.sRate.getUsageLimit();
                }
            }
        }
        return false;
    }

    /**
     * Applies the answer to the current prompt kind by button id and returns 1 or 2 for the
     * section updater; unmatched combinations, including NONE, return 2. Yes on ASK or ASK_UPDATE
     * moves to FIRST_ACCEPTED, which leads to the rating prompt. No on them moves to
     * FIRST_REFUSED, which leads to the contact prompt. Close on ASK, ASK_UPDATE or RATE_ME stores
     * STATE_RATE_ME_LAST.
     */
    public static int rateMeAction(Activity activity, View view, int viewType) {
        int id = view.getId();
        if (id == R.id.rate_me_yes) {
            switch (viewType) {
                case RATE_ME_VIEW_TYPE_ASK:
                case RATE_ME_VIEW_TYPE_ASK_UPDATE:
                    changeRateMeState(activity, STATE_RATE_ME_FIRST_ACCEPTED);
                    return 1;
                case RATE_ME_VIEW_TYPE_ASK_CONTACT:
                    changeRateMeState(activity, STATE_RATE_ME_SECOND_REFUSED);
                    CommonsBase.sStoppedActivitiesCounter--;
                    // The mail body is formatted with this version string, the device model and
                    // the OS release.
                    String contactString = activity.getString(R.string.settings_contact_mail_body, RATE_ME_LAST_VERSION_TO_UPDATE,
                            android.os.Build.MODEL, android.os.Build.VERSION.RELEASE);
                    StatsManager.handleStat(activity, StatsConstants.TYPE_RATE_ME_VIEW_CONTACT, null);
                    UtilsBase.sendMail(activity, new String[]{"feedback@newsapp.example"},
                            activity.getString(R.string.settings_contact_mail_subject_rate_me), contactString);
                // The contact branch has no return and falls through to this break, so it ends at
                // the final return 2.
                case RATE_ME_VIEW_TYPE_NONE:
                    break;
                case RATE_ME_VIEW_TYPE_ASK_RATE_ME:
                    // SECOND_ACCEPTED makes the next exact-version view the share prompt.
                    changeRateMeState(activity, STATE_RATE_ME_SECOND_ACCEPTED);
                    if (activity != null) {
                        StatsManager.handleStat(activity, StatsConstants.TYPE_RATE_ME_VIEW_RATE, null);
                    }
                    UtilsBase.launchRateMeFlow(activity);
                    return 1;
                case RATE_ME_VIEW_TYPE_ASK_SHARE:
                    changeRateMeState(activity, STATE_RATE_ME_THIRD_ACCEPTED);
                    CommonsBase.sStoppedActivitiesCounter--;
                    if (activity != null) {
                        StatsManager.handleStat(activity, StatsConstants.TYPE_RATE_ME_VIEW_SHARE, null);
                    }
                    Intent intent = new AppInviteInvitation.IntentBuilder(activity.getString(R.string.invite_title))
                            .setMessage(activity.getString(R.string.invite_message))
                            .build();
                    // The result of the invite screen comes back through the activity's
                    // onActivityResult with request code 1231.
                    activity.startActivityForResult(intent, 1231);
                    return 2;
            }
        } else if (id == R.id.rate_me_no) {
            switch (viewType) {
                case RATE_ME_VIEW_TYPE_ASK:
                case RATE_ME_VIEW_TYPE_ASK_UPDATE:
                    changeRateMeState(activity, STATE_RATE_ME_FIRST_REFUSED);
                    return 1;
                case RATE_ME_VIEW_TYPE_ASK_CONTACT:
                    // Declining the contact prompt, by No or Close, stores DONT_ASK, which
                    // getRateMeView treats as never show again.
                    changeRateMeState(activity, STATE_RATE_ME_DONT_ASK);
                    return 2;
                case RATE_ME_VIEW_TYPE_NONE:
                    break;
                case RATE_ME_VIEW_TYPE_ASK_RATE_ME:
                    // No on the rating prompt and No or Close on the share prompt all store
                    // FOURTH_ACCEPTED, which no exact-version case maps to a prompt.
                    changeRateMeState(activity, STATE_RATE_ME_FOURTH_ACCEPTED);
                    return 2;
                case RATE_ME_VIEW_TYPE_ASK_SHARE:
                    changeRateMeState(activity, STATE_RATE_ME_FOURTH_ACCEPTED);
                    return 2;
            }
        } else if (id == R.id.rate_me_close) {
            switch (viewType) {
                case RATE_ME_VIEW_TYPE_ASK:
                case RATE_ME_VIEW_TYPE_ASK_UPDATE:
                case RATE_ME_VIEW_TYPE_ASK_RATE_ME:
                    // The exact-version switch does not match STATE_RATE_ME_LAST, so with the
                    // current version the prompt stays hidden.
                    changeRateMeState(activity, STATE_RATE_ME_LAST);
                    return 2;
                case RATE_ME_VIEW_TYPE_ASK_CONTACT:
                    changeRateMeState(activity, STATE_RATE_ME_DONT_ASK);
                    return 2;
                case RATE_ME_VIEW_TYPE_NONE:
                    break;
                case RATE_ME_VIEW_TYPE_ASK_SHARE:
                    changeRateMeState(activity, STATE_RATE_ME_FOURTH_ACCEPTED);
                    return 2;
            }
        }
        return 2;
    }

    /**
     * Records today's key for isActiveUser; adding an existing key changes nothing because the
     * keys are kept in a set.
     */
    public static void rateMeUserActive(final Context context) {
        Set<String> dailyActivity = context.getApplicationContext()
                .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                .getStringSet("com.fenbelix.figarogolf.settings.rate_me_activity", new HashSet<String>());
        // SharedPreferences forbids changing the set returned by getStringSet, so the entries are
        // copied into a new HashSet before adding.
        dailyActivity = new HashSet<String>(dailyActivity);
        String timeMillisOfStartDayString = String.valueOf(UtilsBase.getTimeMillisOfStartDay(System.currentTimeMillis(), 0));
        dailyActivity.add(timeMillisOfStartDayString);
        context.getApplicationContext()
                .getSharedPreferences("com.fenbelix.figarogolf.settings", Context.MODE_PRIVATE)
                .edit()
                .putStringSet("com.fenbelix.figarogolf.settings.rate_me_activity", dailyActivity)
                .commit();
    }

    /**
     * Compares only the first two dot-separated parts with the current version and is true when
     * either differs. Example: "2.1.0" against "2.0.9" is true, "2.0.4" is false, and a string
     * without a dot gives false because it has only one part.
     */
    private static boolean wasMediumUpdate(String lastVersionString) {
        String[] lastVersionStringSplit = lastVersionString.split(Pattern.quote("."));
        String[] currentVersionSplit = RATE_ME_LAST_VERSION_TO_UPDATE.split(Pattern.quote("."));
        return lastVersionStringSplit != null && currentVersionSplit != null &&
                lastVersionStringSplit.length > 1 && currentVersionSplit.length > 1 &&
                lastVersionStringSplit[0] != null && lastVersionStringSplit[1] != null &&
                currentVersionSplit[0] != null && currentVersionSplit[1] != null &&
                (!lastVersionStringSplit[0].equals(currentVersionSplit[0]) || !lastVersionStringSplit[1].equals(currentVersionSplit[1]));
    }

    public static void formatView(View v) {
    }
}
