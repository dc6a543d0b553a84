/*
 * Shows a list of PaymentObj records as rows with payment date, amount, service and status.
 * getView inflates a payment_cell row or reuses a recycled one, and takes the cached ViewHolder
 * from the view's tag. It then fills the four text fields from the item at that position. Dates go
 * through a dd.MM.yyyy SimpleDateFormat, and the amount goes through the file-private
 * Double.format.
 */
package com.fenranex.Adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.fenranex.Model.PaymentObj
import com.fenranex.R

import java.text.SimpleDateFormat

class PaymentsAdapter (private val activity: Activity, private val items: ArrayList<PaymentObj>): BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // Keeping the ViewHolder in the tag saves the findViewById lookups each time a row is
        // reused.
        if (convertView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.payment_cell, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val item: PaymentObj = items[position]

        val pattern = "dd.MM.yyyy"
        // The formatter is built anew for each row and follows the device's default locale and
        // time zone.
        val simpleDateFormat = SimpleDateFormat(pattern)
        val dateFormatted = simpleDateFormat.format(item.payDate)

        holder.tvPaymentDate?.text = dateFormatted
        // Two decimals. Unlike the other adapters, no currency suffix is added here.
        holder.tvPaymentValue?.text = item.payedAmount.format(2)
        holder.tvPaymentService?.text = item.serviceDescription
        // The status text gets a fixed prefix, while the service text above is shown as is.
        holder.tvPaymentStatus?.text = "Статус: " + item.statusDescription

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
     * Each field ends up null if row is null or the layout lacks the id. getView then skips that
     * field through ?. .
     */
    private class ViewHolder(row: View?) {
        var tvPaymentDate: TextView?
        var tvPaymentValue: TextView?
        var tvPaymentStatus: TextView?
        var tvPaymentService: TextView?

        init {
            tvPaymentDate = row?.findViewById(R.id.tvPaymentDate)
            tvPaymentValue = row?.findViewById(R.id.tvPaymentValue)
            tvPaymentStatus = row?.findViewById(R.id.tvPaymentStatus)
            tvPaymentService = row?.findViewById(R.id.tvPaymentService)
        }
    }
}

/**
 * With digits 2 the pattern is "%.2f", so 7.5 shows as "7.50". The decimal separator follows the
 * default locale.
 */
private fun Double.format(digits: Int) = "%.${digits}f".format(this)
