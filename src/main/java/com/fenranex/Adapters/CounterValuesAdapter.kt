/*
 * Shows a list of meter-value records in an AdapterView, one row per MeterValuesCabinetObj.
 * getView either inflates a new row or reuses a recycled one, and takes the cached ViewHolder from
 * the view's tag. It then fills the date, value, source text, processed icon and delete button
 * from the item at that position. A tap on an enabled delete button passes the item's cabinetId
 * and meterValueId to DeleteMeterValuesCabinet, and the adapter's items list is not changed here.
 */
package com.fenranex.Adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.fenranex.Model.MeterValuesCabinetObj
import com.fenranex.Processing.DeleteMeterValuesCabinet
import com.fenranex.R

import java.text.SimpleDateFormat

class CounterValuesAdapter(private val activity: Activity, private val items: ArrayList<MeterValuesCabinetObj>) : BaseAdapter() {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder

        // A row is inflated only when nothing is recycled. Its ViewHolder is stored in the tag, so
        // a later reuse of the same view skips the findViewById lookups.
        if (convertView == null) {
            val inflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = inflater.inflate(R.layout.counter_value_cell, null)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        val item = items[position]

        val pattern = "dd.MM.yyyy"
        // A new formatter is built for every row that is bound, and it uses the device's default
        // locale.
        val simpleDateFormat = SimpleDateFormat(pattern)
        val dateFormatted = simpleDateFormat.format(item.valueDate)

        holder.tvValue?.text = item.value.toString()
        holder.tvDate?.text = dateFormatted
        holder.tvSourceValue?.text = "Джерело: " + item.valueDescription
        // The listener is replaced on each bind. A recycled row therefore deletes the item at its
        // current position, which is read back through getItem.
        holder.btnDelete?.setOnClickListener {
            val obj = getItem(position) as MeterValuesCabinetObj
            DeleteMeterValuesCabinet(obj.cabinetId, obj.meterValueId)
        }

        // Both branches set the icon, so a recycled row never keeps the status of the item it
        // showed before.
        if (item.isProcessed) {
            holder.imgStatusOSR?.setImageResource(R.drawable.icon_check)
        } else {
            holder.imgStatusOSR?.setImageResource(R.drawable.icon_close)
        }
        if (item.canBeDeleted) {
            holder.btnDelete?.setBackgroundResource(R.drawable.icon_delete)
        } else {
            holder.btnDelete?.setBackgroundResource(R.drawable.icon_delete_disabled)
        }
        // This must run after setOnClickListener, which on Android makes a view clickable. In the
        // other order, a row that cannot be deleted would become clickable again.
        holder.btnDelete?.isClickable = item.canBeDeleted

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
     * Caches the row's child views. Each field is null when row is null or the layout lacks that
     * id, and the ?. calls in getView then skip it.
     */
    private class ViewHolder(row: View?) {
        var tvValue: TextView?
        var tvDate: TextView?
        var tvSourceValue: TextView?
        var imgStatusOSR: ImageView?
        var btnDelete: Button?

        init {
            tvValue = row?.findViewById(R.id.tvValue)
            tvDate = row?.findViewById(R.id.tvDate)
            tvSourceValue = row?.findViewById(R.id.tvSourceValue)
            imgStatusOSR = row?.findViewById(R.id.imgStatusOSR)
            btnDelete = row?.findViewById(R.id.btnDelete)
        }
    }
}
