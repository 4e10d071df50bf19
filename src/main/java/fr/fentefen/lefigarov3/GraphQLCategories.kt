/*
 * Defines Long category codes in two contiguous blocks: 74088 to 74105 for the named categories
 * and 1000001 to 1000016 for the flash categories, with no value repeated. Declaration order does
 * not follow numeric order, so a new code should take 74106 or 1000017 to stay unique.
 */
package fr.fentefen.lefigarov3

object GraphQLCategories {

    const val SEARCH = 74091L

    const val SEARCH_RECIPE = 74093L

    const val SEARCH_TAG = 74094L

    const val DAILY_NEWS = 74095L

    /**
     * WEEKLY_NEWS is 74102 but sits between DAILY_NEWS (74095) and TOPIC (74096), so scan the
     * whole block before picking a number.
     */
    const val WEEKLY_NEWS = 74102L

    const val TOPIC = 74096L

    const val UNCATEGORIZED = 74097L

    const val PUSH_DEEP_LINK = 74098L

    const val GOLF_SPORT = 74099L

    const val PREMIUM = 74100L

    const val VIDEO = 74101L

    const val DIAPORAMA = 74103L

    const val STORIES = 74104L

    const val SHOPPING = 74105L

    const val MAIN_HP = 74088L

    const val MA_UNE_GRID = 74089L

    const val MA_UNE_LIST = 74090L

    const val FAVOURITES = 74092L

    const val FLASH_NEWS = 1000001L

    const val FLASH_ECO = 1000002L

    const val FLASH_SPORT = 1000003L

    const val FLASH_GOLF_NEWS = 1000004L

    const val FLASH_GOLF_SPORT = 1000005L

    const val FLASH_SPORT_NEWS = 1000006L

    const val FLASH_SPORT_FOOTBALL = 1000007L

    const val FLASH_SPORT_RUGBY = 1000008L

    const val FLASH_SPORT_TENNIS = 1000009L

    const val FLASH_SPORT_BASKET = 1000010L

    const val FLASH_SPORT_CYCLISME = 1000011L

    const val FLASH_SPORT_FORMULE_1 = 1000012L

    const val FLASH_SPORT_VOILE = 1000013L

    const val FLASH_SPORT_GOLF = 1000014L

    const val FLASH_SPORT_JEUX_OLYMPIQUES = 1000015L

    const val FLASH_SPORT_AUTRES_SPORTS = 1000016L
}
