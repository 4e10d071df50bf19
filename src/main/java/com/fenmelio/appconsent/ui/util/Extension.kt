package com.fenmelio.appconsent.ui.util

import android.content.Context
import android.util.TypedValue
import com.fenmelio.appconsent.core.model.TranslatableText
import com.fenmelio.appconsent.ui.R
import java.util.regex.Pattern

/**
 * toInt truncates, so 1.5 dp at density 2 gives 3 px, and 0.3 dp at density 1.5 gives 0.
 */
internal fun Float.dpToPx(context: Context): Int {
    return TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this,
        context.resources.displayMetrics
    ).toInt()
}

internal val Context.copyrights: String
    get() = String.format(
        resources.getString(R.string.appconsent_copyright_version_p),
        "1.0.7"
    )

internal fun String.isColorWith3Digits(f: (String) -> Unit) {
    // matches() needs the whole string to fit, so "#fA0" runs f while "#ffaa00" does not.
    if (Pattern.compile("#[0-9a-fA-F]{3}").matcher(this).matches()) {
        f(this)
    }
}

/**
 * Safe actions.
 * */
internal inline fun <T> T?.notNull(f: T.() -> Unit) {
    if (this != null) f(this)
}

internal inline fun String?.notNullOrEmpty(f: String.() -> Unit) {
    if (!this.isNullOrEmpty()) f(this)
}

internal inline fun List<TranslatableText>?.notNullOrEmpty(f: (List<TranslatableText>) -> Unit) {
    if (!this.isNullOrEmpty()) f(this)
}
