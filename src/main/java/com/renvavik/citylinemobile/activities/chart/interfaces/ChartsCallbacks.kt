/*
 * Declares five result callbacks for the chart data requests. Each one pairs onSuccess, which
 * receives the parsed payload, with onError, which receives a Throwable. ChartsCallbacks only
 * groups them and declares no members of its own.
 */
package com.renvavik.citylinemobile.activities.chart.interfaces

import com.renvavik.citylinemobile.models.CashCollection
import com.renvavik.citylinemobile.models.FinancialDetails
import com.renvavik.citylinemobile.models.StatsModel
import com.renvavik.citylinemobile.models.TicketDetails

interface ChartsCallbacks {

    interface CashCollectionCallbacks {
        fun onSuccess(myList: List<CashCollection.CashCollectionItem>)
        fun onError(throwable: Throwable)
    }
    interface FinancialDetailsCallbacks {
        fun onSuccess(myList: List<FinancialDetails.FinancialDetailsItem>)
        fun onError(throwable: Throwable)
    }
    interface TicketsDetailsCallbacks {
        fun onSuccess(myList: List<TicketDetails>)
        fun onError(throwable: Throwable)
    }
    interface StatsCallbacks {
        /**
         * The stats payload is nullable, so an implementer must handle a success that carries no
         * stats.
         */
        fun onSuccess(stats: StatsModel.Stats?)
        fun onError(throwable: Throwable)
    }
    interface UserRolesCallbacks {
        fun onSuccess(rolesList: List<String>)
        fun onError(throwable: Throwable)
    }
}
