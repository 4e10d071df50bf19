/*
 * Shows one header row for a consent stack, with its description in the device language and a
 * switch giving the combined status of the stack's consentables. setStack stores the stack and
 * triggers a full rebind. Before that, binding leaves the row blank. Each switch toggle is passed
 * straight to the StackHeaderListener given by the caller.
 */
package com.fenmelio.appconsent.ui.ui.consentable.stack

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Stack
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.listener.SwitchViewListener
import com.fenmelio.appconsent.ui.view.SwitchView

import java.util.Locale

class StackHeaderAdapter constructor(
  private val listener: StackHeaderListener
) : RecyclerView.Adapter<StackHeaderAdapter.StackHeaderViewHolder>() {

  interface StackHeaderListener {
    fun onSwitchChanged(newStatus: ConsentStatus)
  }

  class StackHeaderViewHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView)

  private var stack: Stack? = null

  fun setStack(stack: Stack) {
    this.stack = stack
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: StackHeaderViewHolder, position: Int) {
    // If setStack has not been called yet, the inflated row keeps its layout defaults.
    val stack = stack ?: return

    val language = Locale.getDefault().language
    // Uses the default locale's language code as the map key, then falls back to the first entry;
    // an empty map yields null.
    holder.itemView.findViewById<AppCompatTextView>(R.id.text_header_description).text =
      stack.description[language] ?: stack.description.values.firstOrNull()

    // Pending wins over everything, otherwise a uniform state or a mix
    val status = when {
      stack.consentables.map { it.status }.any { it == ConsentStatus.PENDING } -> ConsentStatus.PENDING
      // With an empty consentables list, this all() is true, so the status is ALLOWED; [ALLOWED,
      // DISALLOWED] reaches MIXED.
      stack.consentables.map { it.status }.all { it == ConsentStatus.ALLOWED } -> ConsentStatus.ALLOWED
      stack.consentables.map { it.status }.all { it == ConsentStatus.DISALLOWED } -> ConsentStatus.DISALLOWED
      else -> ConsentStatus.MIXED
    }
    holder.itemView.findViewById<SwitchView>(R.id.switch_stack_header).setStatus(status, false)

    holder.itemView.findViewById<SwitchView>(R.id.switch_stack_header).setSwitchListener(object : SwitchViewListener {
      override fun onSwitchChanged(newStatus: ConsentStatus) {
        listener.onSwitchChanged(newStatus)
      }
    })
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StackHeaderViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.item_stack_header, parent, false)
    return StackHeaderViewHolder(view)
  }

  /**
   * There is always exactly one row, even before a stack is set.
   */
  override fun getItemCount(): Int = 1

  override fun getItemViewType(position: Int): Int = R.layout.item_stack_header

}
