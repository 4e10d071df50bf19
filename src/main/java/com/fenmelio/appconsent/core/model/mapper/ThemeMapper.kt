package com.fenmelio.appconsent.core.model.mapper

import com.fenmelio.appconsent.core.model.RemoteTheme
import com.fenmelio.appconsent.core.model.api.proto.HelloReply

/**
 * mapping the hello reply to its [RemoteTheme]; none sent gives an empty theme.
 */
class ThemeMapper : Mapper<HelloReply?, RemoteTheme> {
    override fun mapFrom(from: HelloReply?): RemoteTheme = from?.theme ?: RemoteTheme()
}
