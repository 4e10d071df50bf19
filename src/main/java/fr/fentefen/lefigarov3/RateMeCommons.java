package fr.fentefen.lefigarov3;

import fr.fentefen.lefigarov3.data.model.Rate;

/**
 * Rate-me card settings, from the configuration (null until it arrives).
 */
public class RateMeCommons {

    public static Rate sRate;
}
