/*
 * Shows a list of DebtObj records, one row per period, with energy used and three money amounts.
 * getView inflates or reuses a row and reads its ViewHolder from the view's tag. It then writes
 * the period name, the energy figure with a unit suffix, and the charged, paid and subsidy
 * amounts. Each amount gets two decimals from the file-private Double.format and a currency
 * suffix.
 */
package com.fenranex.Adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.fenranex.Model.DebtObj
import com.fenranex.R

class KartotekaAdapter(private val activity: Activity, private val items: ArrayList<DebtObj>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder

        // Views are inflated and looked up only for a fresh row; a recycled convertView already
        // carries its ViewHolder in its tag.
        if (convertView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.kartoteka_cell, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val item: DebtObj = items[position]

        holder.tvPeriodLongName?.text = item.periodLongName
        // kolEner is shown through toString with no rounding, unlike the amounts below.
        holder.tvKolEnerValue?.text = item.kolEner.toString() + " кВт•год"
        holder.tvNarahAutoValue?.text = item.narahAuto.format(2) + " грн"
        holder.tvPaymAllValue?.text = item.paymAll.format(2) + " грн"
        holder.tvSubsAllValue?.text = item.subsAll.format(2) + " грн"

        return view
    }

    override fun getItem(position: Int): Any {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Each field is null if row is null or the layout has no matching id, and getView's ?. calls
     * then leave that view alone.
     */
    private class ViewHolder(row: View?) {
        var tvPeriodLongName: TextView?
        var tvKolEnerValue: TextView?
        var tvNarahAutoValue: TextView?
        var tvPaymAllValue: TextView?
        var tvSubsAllValue: TextView?

        init {
            tvPeriodLongName = row?.findViewById(R.id.tvPeriodLongName)
            tvKolEnerValue = row?.findViewById(R.id.tvKolEnerValue)
            tvNarahAutoValue = row?.findViewById(R.id.tvNarahAutoValue)
            tvPaymAllValue = row?.findViewById(R.id.tvPaymAllValue)
            tvSubsAllValue = row?.findViewById(R.id.tvSubsAllValue)
        }
    }
}

/**
 * Builds a "%.Nf" pattern and formats with the default locale. For example, 1234.567 with digits 2
 * gives "1234.57", with a comma in locales that use one. The extension is private to this file, so
 * each adapter file declares its own copy.
 */
private fun Double.format(digits: Int) = "%.${digits}f".format(this)
