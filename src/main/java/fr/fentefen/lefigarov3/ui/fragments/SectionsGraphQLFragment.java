package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.view.View;

import fr.fentefen.lefigarov3.data.model.graphql.HPItem;

/**
 * The feed of one section (home page, Ma Une, sections, search). This app has no weather, astro,
 * game or election cards: those types use the normal card and show their article.
 */
public class SectionsGraphQLFragment extends HPFragment {

    public static SectionsGraphQLFragment newInstance(long categoryId, boolean visible) {
        SectionsGraphQLFragment fragment = new SectionsGraphQLFragment();
        Bundle args = new Bundle();
        args.putLong("category_id", categoryId);
        args.putBoolean("visible", visible);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void bindView(View view, int viewType, HPItem item, int position) {
        proceedWithArticle(view, item.getArticle());
    }

    @Override
    protected void fillView(View mView, int viewType) {
    }

    @Override
    protected int getViewId(int viewType) {
        return -1;
    }

    @Override
    protected void handleMainLoaderItems() {
    }
}
