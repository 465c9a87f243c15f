/*
 * Declares the receiver of chart data, with one method per chart type, each handed the list of
 * parsed entries to show.
 */
package com.renvavik.citylinemobile.activities.chart.interfaces

import com.renvavik.citylinemobile.models.CashCollection
import com.renvavik.citylinemobile.models.FinancialDetails
import com.renvavik.citylinemobile.models.TicketDetails

interface iChartsListener {
    fun updateChartDataCashCollection(list : List<CashCollection.CashCollectionItem>)
    fun updateChartDataFinancialDetails(list : List<FinancialDetails.FinancialDetailsItem>)
    fun updateChartDataTicketsDetails(list : List<TicketDetails>)
}
