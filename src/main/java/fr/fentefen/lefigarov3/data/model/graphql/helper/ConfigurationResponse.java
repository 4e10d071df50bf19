/*
 * Groups the parts of the configuration reply that Gson fills: events, policy keys, ranking types,
 * rate, sections and the configuration itself. Any part missing from the JSON stays null.
 */
package fr.fentefen.lefigarov3.data.model.graphql.helper;

import com.google.gson.annotations.SerializedName;

import fr.fentefen.lefigarov3.data.model.Configuration;
import fr.fentefen.lefigarov3.data.model.Event;
import fr.fentefen.lefigarov3.data.model.Rate;
import fr.fentefen.lefigarov3.data.model.graphql.Category;

import java.util.List;
import java.util.Map;

public class ConfigurationResponse {

    private List<Event> events;
    private Map<String, String> policyKeys;
    private RankingTypesResponse rankingTypes;
    /**
     * The JSON key is capitalised "Rate", unlike the other fields, which use their own names.
     */
    @SerializedName("Rate")
    private Rate rate;
    /**
     * Sections are read as Category, so its SerializedName mappings apply to each entry.
     */
    private List<Category> sections;
    private Configuration configuration;

    public List<Event> getEvents() {
        return events;
    }

    public Map<String, String> getPolicyKeys() {
        return policyKeys;
    }

    public RankingTypesResponse getRankingTypes() {
        return rankingTypes;
    }

    public Rate getRate() {
        return rate;
    }

    public List<Category> getSections() {
        return sections;
    }

    public Configuration getConfiguration() {
        return configuration;
    }
}
