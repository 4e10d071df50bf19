/*
 * Builds the home page by inflating a container layout and placing a SectionsGraphQLFragment for
 * the MAIN_HP category into its category_container as a child fragment. It takes no arguments and
 * saves no state, so its three state hooks are empty.
 */
package fr.fentefen.lefigarov3.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import fr.fentefen.lefigarov3.GraphQLCategories;
import fr.fentefen.lefigarov3.R;

public class HomePageFragment extends BaseFragment {

    public static HomePageFragment newInstance() {
        HomePageFragment fragment = new HomePageFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_page, container, false);

        // A new child is created each time the view is built and replaces any existing one;
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        SectionsGraphQLFragment fragment = SectionsGraphQLFragment.newInstance( GraphQLCategories.MAIN_HP, true );
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace( R.id.category_container, fragment );
        transaction.commitAllowingStateLoss();

        return view;
    }

    @Override
    protected void populateArguments(Bundle arguments) {}

    @Override
    protected void restoreState(Bundle savedInstanceState) {}

    @Override
    protected void saveState(Bundle outState) {}
}
