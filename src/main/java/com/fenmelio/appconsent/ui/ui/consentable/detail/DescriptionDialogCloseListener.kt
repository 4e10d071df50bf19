/*
 * Click listener that dismisses the dialog it belongs to, whatever button was pressed.
 */
package com.fenmelio.appconsent.ui.ui.consentable.detail

import android.content.DialogInterface

internal object DescriptionDialogCloseListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
