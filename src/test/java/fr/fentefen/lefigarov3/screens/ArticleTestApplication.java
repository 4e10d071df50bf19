package fr.fentefen.lefigarov3.screens;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fr.fentefen.lefigarov3.data.DataTestApplication;

/**
 * The data test application (database and provider) that also notes the screens the app asks
 * the application to open.
 */
public class ArticleTestApplication extends DataTestApplication {

    public final List<Integer> mOpenedTypes = new ArrayList<>();
    public final List<Map<String, Object>> mOpenedParams = new ArrayList<>();

    @Override
    public void openActivity(Context context, int type, Map<String, Object> params) {
        mOpenedTypes.add(type);
        mOpenedParams.add(params);
    }
}
