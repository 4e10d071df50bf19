/*
 * Binds simple rows in a RecyclerView: each Item becomes a title, an optional click action and an
 * optional status switch. submit replaces the whole list and redraws every row, so callers pass
 * the full list each time. Because rows are recycled, binding resets every view it touches.
 */
package com.fenmelio.appconsent.ui.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.ui.AppConsentTheme
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.listener.SwitchViewListener
import com.fenmelio.appconsent.ui.view.SwitchView

/**
 * One row per item of a list screen: a title, and a switch when the item is a choice.
 */
internal class ItemAdapter : RecyclerView.Adapter<ItemAdapter.ItemViewHolder>() {

    /**
     * status null: no switch. onClick null: the row does not open anything.
     */
    class Item(
        val title: String,
        val status: ConsentStatus?,
        val onClick: (() -> Unit)? = null,
        val onSwitch: (ConsentStatus) -> Unit = {}
    )

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private var items: List<Item> = listOf()

    fun submit(items: List<Item>) {
        this.items = items
        // Redraws all rows, since no diff is made between the old and new lists.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.appconsent_item_row, parent, false))

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.text_item_title).apply {
            text = item.title
            setTextColor(AppConsentTheme.getInstance().textColor)
        }
        // A null onClick sets a null listener, which clears a listener left by a recycled row.
        holder.itemView.setOnClickListener(item.onClick?.let { onClick -> View.OnClickListener { onClick() } })
        holder.itemView.findViewById<SwitchView>(R.id.switch_item).apply {
            // Rows without a status hide the switch, but it still gets UNDEFINED so a recycled
            // switch shows no stale status.
            visibility = if (item.status == null) View.GONE else View.VISIBLE
            setStatus(item.status ?: ConsentStatus.UNDEFINED, false)
            // The listener is replaced on every bind so the switch reports to the current item,
            // not the one the view held before.
            setSwitchListener(object : SwitchViewListener {
                override fun onSwitchChanged(newStatus: ConsentStatus) = item.onSwitch(newStatus)
            })
        }
    }

    override fun getItemCount(): Int = items.size
}
