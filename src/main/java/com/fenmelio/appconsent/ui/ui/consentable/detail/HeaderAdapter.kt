/*
 * Builds the header rows of a consentable's detail list as three single-row RecyclerView adapters:
 * a description row whose link opens a dialog with the legal text, a row for vendors flagged as
 * leg vendors with a reject button, and a vendor row with a switch. The constructor copies
 * descriptions, type, both statuses and the filtered vendor list from the Consentable once. The
 * inner adapters read that snapshot and the shared theme, so later changes to the Consentable do
 * not reach them. Each adapter shows at most one row.
 */
package com.fenmelio.appconsent.ui.ui.consentable.detail

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.fenmelio.appconsent.core.model.ConsentStatus
import com.fenmelio.appconsent.core.model.Consentable
import com.fenmelio.appconsent.core.model.ConsentableType
import com.fenmelio.appconsent.core.model.Vendor
import com.fenmelio.appconsent.ui.AppConsentTheme
import com.fenmelio.appconsent.ui.R
import com.fenmelio.appconsent.ui.listener.SwitchViewListener
import com.fenmelio.appconsent.ui.view.RejectButtonView
import com.fenmelio.appconsent.ui.view.SwitchView

import java.util.Locale

internal class HeaderAdapter(consentable: Consentable) {

  /**
   * Fetched on first use and shared by all three inner adapters, so text colors and button labels
   * follow the theme instance current at that moment.
   */
  internal val theme: AppConsentTheme by lazy { AppConsentTheme.getInstance() }

  private val description: Map<String, String> = consentable.description
  internal val descriptionLegal: Map<String, String> = consentable.descriptionLegal

  private val type: ConsentableType = consentable.type
  private val status: ConsentStatus = consentable.status
  private val legIntStatus: ConsentStatus = consentable.legIntStatus
  /**
   * Filtered once at construction; VendorLITHeaderAdapter shows its row only when this list is
   * non-empty.
   */
  private val legVendors = consentable.vendors.filter { vendor: Vendor ->
    vendor.isLegVendor
  }
  internal inner class DescriptionHeaderViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)
  internal inner class DescriptionHeaderAdapter :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int,
    ): DescriptionHeaderViewHolder {
      val inflater = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_consentable_detail_header, parent, false)
      return DescriptionHeaderViewHolder(inflater)
    }

    override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int,
    ) {
      val view = holder.itemView
      val lang = Locale.getDefault().language
      val des: AppCompatTextView =
        view.findViewById(R.id.text_consentable_detail_header)
      // Looks up the text by the device language and falls back to the first entry; with keys only
      // "en" and a French locale, "fr" misses and the "en" text is used, while an empty map yields
      // null text.
      val text = description[lang] ?: description.values.firstOrNull()
      des.text = text
      des.setTextColor(theme.textColor)
      val more: AppCompatTextView =
        view.findViewById(R.id.text_consentable_detail_see_more)
      more.text = theme.buttonLearnMoreText
      // ORs the underline flag into the existing flags so other paint flags already set on the
      // view are kept.
      more.paintFlags = (more.paintFlags or Paint.UNDERLINE_TEXT_FLAG)
      more.setOnClickListener { v ->
        AlertDialog.Builder(v.context)
          .setMessage(
            descriptionLegal[lang] ?: descriptionLegal.values.firstOrNull(),
          )
          .setNeutralButton(theme.buttonClose, DescriptionDialogCloseListener)
          .create().show()
      }
    }

    override fun getItemCount(): Int = 1

    /**
     * Returns the layout resource ID as the view type, so each of the three adapters reports a
     * different type.
     */
    override fun getItemViewType(position: Int): Int {
      return R.layout.item_consentable_detail_header
    }

  }

  internal inner class VendorLITHeaderAdapter(
    private val listener: RejectButtonView.RejectButtonListener,
  ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Starts from the leg-int status, not the consent status that VendorHeaderAdapter shows.
     */
    private var status: ConsentStatus = legIntStatus
    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int,
    ): VendorLITHeaderViewHolder {
      val inflater = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_consentable_detail_vendor_lit_header, parent, false)
      return VendorLITHeaderViewHolder(inflater)
    }

    override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int,
    ) {
      val view = holder.itemView
      view.findViewById<AppCompatTextView>(R.id.text_vendor_lit_header).setOnClickListener { v ->
        AlertDialog.Builder(v.context)
          .setMessage(R.string.appconsent_consentable_details_dialog_message)
          .setNeutralButton(
            R.string.appconsent_consentable_details_dialog_close_button,
            VendorLitDialogCloseListener,
          )
          .create().show()
      }
      // Sets the theme text color only when it is non-zero and differs from the resolved dark
      // grey; otherwise the layout's own color stays.
      if (theme.textColor != 0 &&
        theme.textColor != ContextCompat.getColor(view.context, R.color.appconsent_dark_grey)
      ) {
        view.findViewById<AppCompatTextView>(R.id.text_vendor_lit_header)
          .setTextColor(theme.textColor)
      }
      // Shows the rejected state only when the stored status is DISALLOWED.
      view.findViewById<RejectButtonView>(R.id.reject_button)
        .reject(status == ConsentStatus.DISALLOWED)
      view.findViewById<RejectButtonView>(R.id.reject_button)
        .setRejectButtonListener(listener)
    }

    /**
     * Only stores the value, so the reject button reflects it the next time this row is bound.
     */
    fun submitStatus(newStatus: ConsentStatus) {
      status = newStatus
    }

    override fun getItemCount(): Int {
    // Special purposes and features get no row at all; any other type gets one row only if at
    // least one leg vendor exists.
    return when (type) {
      ConsentableType.SPECIAL_PURPOSE, ConsentableType.FEATURE -> 0
      else -> if (legVendors.isEmpty()) 0 else 1
    }
  }

    override fun getItemViewType(position: Int): Int {
      return R.layout.item_consentable_detail_vendor_lit_header
    }
  }

  internal inner class VendorLITHeaderViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)

  internal inner class VendorHeaderViewHolder(itemView: View) :
    RecyclerView.ViewHolder(itemView)

  internal inner class VendorHeaderAdapter(
    private val listener: SwitchViewListener,
  ) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(
      parent: ViewGroup,
      viewType: Int,
    ): VendorHeaderViewHolder {
      val inflater = LayoutInflater.from(parent.context)
        .inflate(R.layout.item_consentable_detail_vendor_header, parent, false)
      return VendorHeaderViewHolder(inflater)
    }

    override fun onBindViewHolder(
      holder: RecyclerView.ViewHolder,
      position: Int,
    ) {
      val view = holder.itemView
      view
        .findViewById<SwitchView>(R.id.switch_vendor_header)
        .setStatus(status, false)
      view
        .findViewById<SwitchView>(R.id.switch_vendor_header)
        .setSwitchListener(listener)
      // Both branches set visibility explicitly because a recycled holder may carry the state from
      // a previous bind; special purposes and features hide the switch and use label 3, all other
      // types show it with label 1.
      when (type) {
        ConsentableType.SPECIAL_PURPOSE, ConsentableType.FEATURE -> {
          view.findViewById<SwitchView>(R.id.switch_vendor_header).visibility =
            View.GONE
          view.findViewById<AppCompatTextView>(R.id.text_vendor_header).text =
            view.resources.getString(R.string.appconsent_consentable_details_label_3)
        }

        else -> {
          view.findViewById<SwitchView>(R.id.switch_vendor_header).visibility =
            View.VISIBLE
          view.findViewById<AppCompatTextView>(R.id.text_vendor_header).text =
            view.resources.getString(R.string.appconsent_consentable_details_label_1)
        }
      }
      if (theme.textColor != R.color.appconsent_dark_grey) {
        view.findViewById<AppCompatTextView>(R.id.text_vendor_header)
          .setTextColor(theme.textColor)
      }
    }

    /**
     * Always one row, even for types whose switch is hidden.
     */
    override fun getItemCount(): Int = 1

    override fun getItemViewType(position: Int): Int {
      return R.layout.item_consentable_detail_vendor_header
    }
  }
}
