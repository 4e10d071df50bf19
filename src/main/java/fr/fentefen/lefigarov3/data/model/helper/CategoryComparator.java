package fr.fentefen.lefigarov3.data.model.helper;

import fr.fentefen.lefigarov3.data.model.graphql.Category;

import java.util.Comparator;

/**
 * Orders categories by the position the user gave them.
 */
public class CategoryComparator implements Comparator<Category> {

    @Override
    public int compare(Category first, Category second) {
        return Long.compare(first.getUserPosition(), second.getUserPosition());
    }
}
