/*
 * Receives the new ConsentStatus when a SwitchView's setting changes.
 */
package com.fenmelio.appconsent.ui.listener

import com.fenmelio.appconsent.core.model.ConsentStatus

interface SwitchViewListener {
    fun onSwitchChanged(newStatus: ConsentStatus)
}
