/*
 * Topic header data: required title, optional subtitle and media.
 */
package fr.fentefen.lefigarov3.data.model.graphql

class TopicFirstItem(val title: String, val subTitle: String?, val media: Media?)
