/*
 * When invoked, stores the string unchanged as the bound theme's noticeInformationIconUrl.
 */
package com.fenmelio.appconsent.ui

internal class NoticeInformationIconUrlSetter(private val theme : AppConsentTheme) : (String)->Unit {

    override fun invoke(value: String) {
        theme.noticeInformationIconUrl = value
    }
}
