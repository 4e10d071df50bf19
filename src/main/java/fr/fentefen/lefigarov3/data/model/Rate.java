package fr.fentefen.lefigarov3.data.model;

/**
 * Rate-me settings of the configuration: the "what is new" text of the current version and how
 * much use is needed before the prompt shows.
 */
public class Rate {

    private String whatIsNew;
    private int usageLimit;
    private int usagePeriod;

    public String getWhatIsNew() {
        return whatIsNew;
    }

    public int getUsageLimit() {
        return usageLimit;
    }

    public int getUsagePeriod() {
        return usagePeriod;
    }
}
