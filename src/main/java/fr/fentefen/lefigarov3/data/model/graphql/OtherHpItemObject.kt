/*
 * Extra item data; HPItem reads url and isLast, and a null isLast counts as false.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class OtherHpItemObject(val topicFirstItem: TopicFirstItem?, val url: String?, val isLast: Boolean?)
