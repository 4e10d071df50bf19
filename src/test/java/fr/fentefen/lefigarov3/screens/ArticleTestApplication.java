package fr.fentefen.lefigarov3.screens;

import android.content.Context;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fr.fentefen.lefigarov3.data.DataTestApplication;

/**
 * The data test application (database and provider) with Picasso's context, that also notes the
 * screens the app asks the application to open.
 */
public class ArticleTestApplication extends DataTestApplication {

    public final List<Integer> mOpenedTypes = new ArrayList<>();
    public final List<Map<String, Object>> mOpenedParams = new ArrayList<>();

    /**
     * Picasso finds its context through its manifest provider, which the test runner does not
     * create for a test application.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
    }

    @Override
    public void openActivity(Context context, int type, Map<String, Object> params) {
        mOpenedTypes.add(type);
        mOpenedParams.add(params);
    }
}
