package fr.fentefen.lefigarov3.data.model

/**
 * In-memory state of a downloaded section.
 */
class SectionInfo {
    var lastSectionDownloadTime: Long = 0
    var numberOfNews: Int = 0

    /**
     * The news download starts from the last download of the section.
     */
    val lastNewsDownloadedTimeNeededToDownload: Long
        get() = lastSectionDownloadTime
}
