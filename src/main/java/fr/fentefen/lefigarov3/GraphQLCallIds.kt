/*
 * Holds one compile-time string identifier per call, each made of a common prefix, an operation
 * name, the word persistent and a fixed hexadecimal suffix. Because these are const val, each
 * value is inlined into callers at compile time, so editing one means every module that reads it
 * must be recompiled.
 */
package fr.fentefen.lefigarov3

object GraphQLCallIds {

    const val AUTHORS_MIGRATION_CALL_ID = "FigaroCoreMobile_journalistsInfosFromEidosIds_persistent_2daf693914f65acfd150678557afcd9bbc306f55c46ba84e5df3ef3c388259d7"

    /**
     * The two article identifiers differ in their operation segment, resourceById here and
     * resourceByUrl below, lining up with the id and url variable templates in GraphQLCommons.
     */
    const val ARTICLE_CALL_ID_ID = "FigaroCoreMobile_resourceById_persistent_f75fb00e0b47dcb12e42cca99dd550dcc280b93d0f4c03f5cc77231196c0a06c"

    const val ARTICLE_CALL_URL_ID = "FigaroCoreMobile_resourceByUrl_persistent_ec78dd9b11126483dd52d27ac708b1642c110f2acaff23b11deef40c08a64156"

    const val GAZETTE_CALL_URL = "FigaroCoreMobile_storyWithSlides_persistent_c91db8609224f347ad7ec4d1c70c7624033667b8d35e158867992201b8e207ca"

    /**
     * MA_UNE_CALL_ID names the sectionsWithResourcesContent operation, and its GraphQLCommons
     * template takes an ids array rather than a url.
     */
    const val MA_UNE_CALL_ID = "FigaroCoreMobile_sectionsWithResourcesContent_persistent_d948599850a1a2bc53e669e7782ff7485a1c77f4a6c8c4d13d07b0fa0f1d190d"

    const val FLASH_CALL_ID = "FigaroCoreMobile_newsFlashes_persistent_6ceeff5095b99b3573ef45ab895685e6e27408d5720e64fde0ea97effcc52d72"

    const val SEARCH_CALL_ID = "FigaroCoreMobile_search_persistent_af1138fed405f97bdbfe313bc5a42ade508857d263703331a3898902a5a7c804"

    const val COMMENTS_CALL_ID = "FigaroCoreMobile_commentsWithCommentCount_persistent_7c4d9abf59e5a59582b0b561b5f1ed2b8f0a7f1b0309957fa0be824f4e8e8b7f"

    const val COMMENTS_REPLIES_CALL_ID = "FigaroCoreMobile_commentReplies_persistent_bd69aac7af995f8fb32384c8c8f1b9450b65a4d3f7c1066d2273116c8d85236d"

    /**
     * SECTION_CALL_ID and TOPIC_CALL_ID name different operations even though their variable
     * templates in GraphQLCommons have identical text, so only the identifier tells the two calls
     * apart.
     */
    const val SECTION_CALL_ID = "FigaroCoreMobile_section_persistent_48987d52d78186aa899750f8ec9e2185b575dc8070f0fb91de22112644c0aa1c"

    const val CROSSLINK_CALL_ID = "FigaroCoreMobile_crosslinking_persistent_62e1115dfa2ec72112e760a4d9209e6f5587c9ae8442bd99ade7eb3debe418b4"

    const val WEATHER_CALL_ID = "FigaroCoreMobile_weatherReport_persistent_17d6086cb37fd7c0436edde8ef5be8f3bccbc8ec4a8cd8ce242e75f3a222affc"

    const val TAG_CALL_ID = "FigaroCoreMobile_tagResources_persistent_66cc630e8e851a3e24272aac6c3fb1f8c3590db3e383f7296ff65e51a9047849"

    const val RESOURCE_INFO_CALL_ID = "FigaroCoreMobile_resourceInfo_persistent_0a28c46a853d9d1e3010db2fd7341fd5c48116a1d31c3b0eb44aea0d79e48b50"

    const val TOPIC_CALL_ID = "FigaroCoreMobile_topic_persistent_3b6d2ebddadbba9b478dfe432a002070d4d6726864b121b8984f4e5dcee5a42d"

    const val MOST_POPULAR_CALL_ID = "FigaroCoreMobile_mostPopular_persistent_ad64d57892b1012614f899ad61f0908ed839957e2dda7f54e3b3f6d659ae17ca"
}
