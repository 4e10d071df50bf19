package fr.fentefen.lefigarov3.data.model

import fr.fentefen.lefigarov3.R

/**
 * Topics of the contact screen. topicId is the topic text, subjectId the mail subject formatted
 * with the app name. Each topic shows to signed-in users, to signed-out users, or to both.
 */
enum class HelpTopics(val topicId: Int, val subjectId: Int, private val connected: Boolean, private val notConnected: Boolean) {
    SUBSCRIPTION(R.string.help_topic_subscription, R.string.help_subject_subscription, true, false),
    LOGIN(R.string.help_topic_login, R.string.help_subject_login, false, true),
    CONTENT(R.string.help_topic_content, R.string.help_subject_content, true, true),
    TECHNICAL(R.string.help_topic_technical, R.string.help_subject_technical, true, true),
    OTHER(R.string.help_topic_other, R.string.help_subject_other, true, true);

    fun isConnected() = connected

    fun isNotConnected() = notConnected
}
