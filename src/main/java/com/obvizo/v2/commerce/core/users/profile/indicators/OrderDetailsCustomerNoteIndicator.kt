/*
 * Shows an order's customer note as one recycler row. The indicator keeps the GBOrder as
 * objectData. getViewCell builds the cell, initCell passes it the order parameters, and
 * refreshCell fills in the title, note and divider. Each override casts BaseUIParameters to
 * OrderUIParameters and hands off to the typed overload.
 */
package com.obvizo.v2.commerce.core.users.profile.indicators

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.obvizo.recyclerindicator.BaseUIParameters
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.users.profile.OrderUIParameters
import com.obvizo.v2.commerce.core.users.profile.views.OrderDetailCustomerNoteCell
import com.obvizo.v2.core.data.commerce.models.GBOrder
import com.obvizo.v2.core.data.languages.Languages

class OrderDetailsCustomerNoteIndicator(dataObject: GBOrder) : GBRecyclerViewIndicator<View, Any?, BaseUIParameters>(dataObject) {

	/**
	 * A parameters object of another type throws ClassCastException here, while null passes
	 * through to the overload.
	 */
	override fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: BaseUIParameters?) {
		val parameters = parameters as OrderUIParameters?
		initCell(holder, parameters)
	}

	/**
	 * A null holder or view skips the call, along with the parameters!! check; otherwise null
	 * parameters throw.
	 */
	fun initCell(holder: GBRecyclerViewHolder<View>?, parameters: OrderUIParameters?) {
		(holder?.view as OrderDetailCustomerNoteCell?)?.init(parameters!!)
	}

	override fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, parameters: BaseUIParameters?, hslHex: Int, index: Int) {
		val parameters = parameters as OrderUIParameters?
		refreshCell(holder, adapter, parameters, hslHex, index)
	}

	/**
	 * objectData is cast back to GBOrder, the type the constructor took; adapter, hslHex and index
	 * go unused.
	 */
	fun refreshCell(holder: GBRecyclerViewHolder<View>?, adapter: GBBaseRecyclerAdapter?, parameters: OrderUIParameters?, hslHex: Int, index: Int) {
		(holder?.view as OrderDetailCustomerNoteCell?)?.setCustomerNoteTitle(Languages.getCommerceOrderCustomerNoteTitle())
		(holder?.view as OrderDetailCustomerNoteCell?)?.setCustomerNoteText((objectData as GBOrder).customerNote)
		(holder?.view as OrderDetailCustomerNoteCell?)?.showDivider(true)
	}

	/**
	 * Builds the parameter type that both casts above expect.
	 */
	override fun getUIParameters(sectionId: String?): OrderUIParameters {
		return OrderUIParameters().generateParameters(sectionId)
	}

	override fun getViewCell(context: Context?, parent: ViewGroup?): OrderDetailCustomerNoteCell {
		return OrderDetailCustomerNoteCell(context!!)
	}
}
