/*
 * Shows a list of ContractsByUserObj items as rows inflated from contract_by_user_cell, reusing
 * recycled rows and caching their child views in a ViewHolder kept in each row's tag. Each row
 * shows owner, address, contract number and supplier. The detail button stores the row's contract
 * in the shared selectedContractsByUser and finishes the activity. The delete button passes the
 * contract's cabinetId to DeleteContractsByUser.
 */
package com.fenranex.Adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.TextView

import com.fenranex.Model.ContractsByUserObj
import com.fenranex.Model.selectedContractsByUser
import com.fenranex.Processing.DeleteContractsByUser
import com.fenranex.R

import java.util.ArrayList

class ContractsByUserAdapter : BaseAdapter {

    private var activity: Activity
    /**
     * Held by reference, so changes the caller makes to this list show up on the next getView or
     * getCount.
     */
    private var items: ArrayList<ContractsByUserObj>

    constructor(activity: Activity, items: ArrayList<ContractsByUserObj>) : super() {

        this.activity = activity;
        this.items = items;
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view: View? = convertView
        var holder: ViewHolder
        // A null convertView means no row can be recycled, so one is inflated and its holder built
        // once. Otherwise the holder is read back from the tag, which assumes every recycled row
        // came from this adapter.
        if (view == null) {

            var vi = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = vi.inflate(R.layout.contract_by_user_cell, null)

            holder = ViewHolder(view)
            view?.tag = holder
        }
        else {

            holder = view.tag as ViewHolder
        }

        var cbuObj = items[position]

        holder.tvOwnerName?.text = cbuObj.ownerName
        holder.tvAddress?.text = cbuObj.address
        // The contract number is shown after a fixed label prefix rather than on its own.
        holder.tvContractNumber?.text = "Договір №: " + cbuObj.contractNumber
        holder.tvSupplierOrganizationName?.text = cbuObj.supplierOrganizationName

        // Listeners are set again on every bind, so a recycled row drops the listener from its
        // previous position; the lambda captures this bind's position.
        holder.btnDetail?.setOnClickListener {

            var contract = this.getItem(position) as ContractsByUserObj
            // The choice is written to the shared top-level selectedContractsByUser before
            // finish() closes the activity.
            selectedContractsByUser = contract

            activity.finish()
        }

        holder.btnDelete?.setOnClickListener {

            var contract = this.getItem(position) as ContractsByUserObj
            DeleteContractsByUser(contract.cabinetId)
        }

        return view!!
    }

    override fun getItem(position: Int): Any {
        return items.get(position)
    }

    /**
     * The id is just the position, so an item's id changes whenever items before it are added or
     * removed.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return items.size
    }

    /**
     * Looks up the row's child views once per inflated row; each field stays null if its id is not
     * found or the view is null.
     */
    private class ViewHolder {

        var tvOwnerName: TextView? = null
        var tvAddress: TextView? = null
        var tvContractNumber: TextView? = null
        var tvSupplierOrganizationName: TextView? = null

        var btnDetail: Button? = null
        var btnDelete: Button? = null

        constructor(v: View?) {

            tvOwnerName = v?.findViewById<TextView>(R.id.tvOwnerName)
            tvAddress = v?.findViewById<TextView>(R.id.tvAddress)
            tvContractNumber = v?.findViewById<TextView>(R.id.tvContractNumber)
            tvSupplierOrganizationName = v?.findViewById<TextView>(R.id.tvSupplierOrganizationName)

            btnDetail = v?.findViewById<Button>(R.id.btnDetail)
            btnDelete = v?.findViewById<Button>(R.id.btnDelete)
        }
    }
}
