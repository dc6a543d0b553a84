/*
 * Shows tariff rows, each with a name, a price up to a limit and a price from that limit. getView
 * inflates a tariff_cell row or reuses a recycled one with its cached ViewHolder. It then writes
 * the tariff name, the limits with an energy unit, and the two prices with two decimals and a
 * currency suffix. The up-to-limit pair is shown only when the item has a toLimit, through the
 * visibility switch below.
 */
package com.fenranex.Adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.fenranex.Model.TariffObj
import com.fenranex.R

class TariffsAdapter(private val activity: Activity, private val items: ArrayList<TariffObj>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder

        // Only a fresh row is inflated and looked up; a recycled convertView brings its ViewHolder
        // in its tag.
        if (convertView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.tariff_cell, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val item: TariffObj = items[position]

        // When toLimit is null, both to-limit cells are made INVISIBLE rather than GONE. They keep
        // their space, so the from-limit cells stay in the same place. A recycled row shows them again.
        if (item.toLimit != null) {
            holder.tvToLimit?.text = "до " + item.toLimit + " кВт•год"
            holder.tvToLimit?.visibility = View.VISIBLE
            holder.tvToLimitValue?.visibility = View.VISIBLE
        } else {
            holder.tvToLimit?.visibility = View.INVISIBLE
            holder.tvToLimitValue?.visibility = View.INVISIBLE
        }

        holder.tvTariffName?.text = item.tariffName
        // This is set whatever toLimit is. A hidden cell therefore holds the current item's price
        // rather than the one from the row's previous item.
        holder.tvToLimitValue?.text = item.tariffValueToLimit.format(2) + " грн"
        // fromLimit is joined by string concatenation, so a value of 100 becomes "від 100
        // кВт•год".
        holder.tvFromLimit?.text = "від " + item.fromLimit + " кВт•год"
        holder.tvFromLimitValue?.text = item.tariffValueFromLimit.format(2) + " грн"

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
     * Fields are null when row is null or the layout has no such id, and every ?. use in getView
     * then does nothing for that view.
     */
    private class ViewHolder(row: View?) {
        var tvTariffName: TextView?
        var tvToLimit: TextView?
        var tvToLimitValue: TextView?
        var tvFromLimit: TextView?
        var tvFromLimitValue: TextView?

        init {
            tvTariffName = row?.findViewById(R.id.tvTariffName)
            tvToLimit = row?.findViewById(R.id.tvToLimit)
            tvToLimitValue = row?.findViewById(R.id.tvToLimitValue)
            tvFromLimit = row?.findViewById(R.id.tvFromLimit)
            tvFromLimitValue = row?.findViewById(R.id.tvFromLimitValue)
        }
    }
}

/**
 * Uses the same two-decimal rounding as the other adapters: 1.6824 with digits 2 gives "1.68", and
 * the decimal separator follows the default locale.
 */
private fun Double.format(digits: Int) = "%.${digits}f".format(this)
