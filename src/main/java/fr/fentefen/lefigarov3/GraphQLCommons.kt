/*
 * Holds JSON text templates for String.format, filled by %s and %d placeholders in the order they
 * appear. A %d given a non-integer argument throws IllegalFormatConversionException.
 */
package fr.fentefen.lefigarov3

object GraphQLCommons {

    const val MOST_POPULAR_CALL_VARIABLES = "{\"sort\": \"READ\",\"domains\": [\"%s\"],\"period\": \"%s\",\"limit\": 20}"

    const val MOST_POPULAR_NO_DOMAIN_CALL_VARIABLES = "{\"sort\": \"READ\",\"period\": \"%s\",\"limit\": 20}"

    /**
     * Unlike the id template, %s is not quoted here, so the argument must already be JSON, such as
     * a quoted url string.
     */
    const val ARTICLE_CALL_URL_VARIABLES = "{\n\"url\": %s}"

    const val ARTICLE_CALL_ID_VARIABLES = "{\n\"id\": \"%s\"}"

    const val MA_UNE_CALL_VARIABLES = "{\n\"ids\": %s}"

    /**
     * Domains go inside the brackets verbatim, so pass quoted, comma-separated values. With the
     * fixed limit of 20, offsets 0, 20 and 40 walk successive pages.
     */
    const val SPECIAL_FLASH_VARIABLES = "{\"query\": \"\",\"domains\": [%s],\"resourcesType\": [\"NEWSFLASH\"],\"filter\": \"ALL\",\"limit\": 20,\"offset\": %d}"

    const val SPECIAL_FLASH_SECTIONS_VARIABLES = "{\"query\": \"\",\"sections\": [\"%s\"],\"resourcesType\": [\"NEWSFLASH\"],\"filter\": \"ALL\",\"limit\": 20,\"offset\": %d}"

    /**
     * Arguments run query, domain, limit, offset. The query is placed between quotes exactly as
     * given, so it must not contain an unescaped quote.
     */
    const val SEARCH_CALL_VARIABLES = "{\"query\": \"%s\",\"domains\": [\"%s\"],\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}"

    const val SEARCH_NO_DOMAIN_CALL_VARIABLES = "{\"query\": \"%s\",\"filter\": \"ALL\",\"limit\": %d,\"offset\": %d}"

    const val SECTION_CALL_VARIABLES = "{\n\"url\": \"%s\",\n\"rankingType\": \"%s\"\n}"

    const val TOPIC_CALL_VARIABLES = "{\n\"url\": \"%s\",\n\"rankingType\": \"%s\"\n}"

    const val RESOURCE_INFO_CALL_VARIABLES = "{\n\"url\": \"%s\"\n}"

    const val CROSSLINK_CALL_VARIABLES = "{\n\"url\": \"%s\"}"

    const val TAG_CALL_VARIABLES = "{\"tag\": \"%s\",\"filter\": \"ALL\",\"limit\": 20,\"offset\": 0}"

    const val AUTHORS_MIGRATION_CALL_VARIABLES = "{\n\"ids\": %s}"

    const val NEWS_SEARCH_CALL_VARIABLES = "{\"query\": \"\",\"filter\": \"ALL\",\"limit\": 5,\"publishedAfter\": \"%s\"}"

}
