/*
 * Gives Robolectric tests an Application that owns a GraphQL database helper and registers a
 * content provider reading that same helper, so queries through the content resolver reach the
 * helper built in onCreate. Exceptions handed to the application are collected in a list for tests
 * to inspect, and the remaining application hooks do nothing or pass their input back unchanged.
 */
package fr.fentefen.lefigarov3.data;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.Robolectric;

import fr.fentefen.lefigarov3.data.graphql.GraphQLAbstractDatabaseHelper;
import fr.fentefen.lefigarov3.data.graphql.GraphQLAbstractDatabaseProvider;
import fr.fentefen.lefigarov3.data.graphql.GraphQLDatabaseInterface;
import fr.fentefen.lefigarov3.ui.activities.helper.LeFenbelixApplicationInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test application holding a fresh GraphQL database per test, with the provider over it
 * registered for the contract's authority. (GraphQLDatabaseHelper itself waits for utils.Utils.)
 */
public class DataTestApplication extends Application implements GraphQLDatabaseInterface, LeFenbelixApplicationInterface {

    /**
     * Filled by handleException in arrival order, and public so a test can read what the code
     * under test reported.
     */
    public final List<Exception> mExceptions = new ArrayList<>();
    private GraphQLAbstractDatabaseHelper mDatabase;

    /**
     * Opens the database file test_graphql.db, and its hooks add nothing to the base class's
     * creation and upgrade steps.
     */
    public static class Helper extends GraphQLAbstractDatabaseHelper {
        Helper(Context context) {
            super(context, "test_graphql.db");
        }

        @Override
        protected void postOnCreate(SQLiteDatabase db) {
        }

        @Override
        protected void preOnUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        @Override
        protected void postOnUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    public static class Provider extends GraphQLAbstractDatabaseProvider {
        @Override
        public boolean onCreate() {
            // Asks the application for its helper rather than building one, so the provider and
            // the tests share one database. This needs the application's onCreate to have set
            // mDatabase first.
            setOpenHelper(((GraphQLDatabaseInterface) getContext().getApplicationContext()).getGraphQLDatabase());
            return true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDatabase = new Helper(this);
        // Must come after the helper is created, because setting up the provider runs its
        // onCreate, which reads mDatabase through getGraphQLDatabase.
        Robolectric.setupContentProvider(Provider.class, ArticleDatabaseContract.CONTENT_AUTHORITY);
    }

    @Override
    public GraphQLAbstractDatabaseHelper getGraphQLDatabase() {
        return mDatabase;
    }

    @Override
    public void handleException(Exception e) {
        mExceptions.add(e);
    }

    @Override
    public void openActivity(Context context, int type, Map<String, Object> params) {
    }

    @Override
    public CharSequence applyStyleForLinks(String text, boolean diaporama) {
        return text;
    }

    @Override
    public void setFirebaseUserProperties(com.google.firebase.analytics.FirebaseAnalytics firebaseAnalytics) {
    }

    @Override
    public void subscribeToAllPushes() {
    }

    @Override
    public void initFcm() {
    }

    @Override
    public void consentInfoChanged() {
    }
}
