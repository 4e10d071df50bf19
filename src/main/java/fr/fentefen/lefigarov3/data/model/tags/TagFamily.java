package fr.fentefen.lefigarov3.data.model.tags;

import java.util.ArrayList;
import java.util.List;

/**
 * A family of hot tags; search families also feed the search page.
 */
public class TagFamily {

    private boolean search;
    private List<Tag> tags;

    public boolean isSearch() {
        return search;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void addTag(Tag tag) {
        if (tags == null) {
            tags = new ArrayList<>();
        }
        tags.add(tag);
    }
}
