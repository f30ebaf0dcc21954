package imox.condo.app.reservations

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.ReservationTicket
import app.model.Ticket2
import com.firebase.ui.firestore.paging.FirestorePagingAdapter
import com.firebase.ui.firestore.paging.FirestorePagingOptions
import com.firebase.ui.firestore.paging.LoadingState
import imox.condo.app.incident.IncidentsActivity
import imox.condo.security.app.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Pages reservation tickets into rows; tapping one opens the booking read-only. The context must
 * be an IncidentsActivity, which keeps the empty view and the refresh spinner.
 */
class CommonSpaceItemAdapter(options: FirestorePagingOptions<ReservationTicket>, private val context: Context) :
    FirestorePagingAdapter<ReservationTicket, CommonSpaceItemAdapter.ReservationHolder>(options) {

    /**
     * Only the handled states read context: LOADING_INITIAL can arrive while the superclass
     * constructor runs, before context is set.
     */
    override fun onLoadingStateChanged(state: LoadingState) {
        when (state) {
            LoadingState.FINISHED, LoadingState.LOADING_MORE -> {
                (context as IncidentsActivity).setEmptyVisible(itemCount == 0)
                context.stopRefreshing()
            }
            LoadingState.LOADED, LoadingState.ERROR -> (context as IncidentsActivity).stopRefreshing()
            else -> {}
        }
    }

    /**
     * Invalidating the current data source reloads the list from the query.
     */
    fun refreshList() {
        currentList?.dataSource?.invalidate()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReservationHolder =
        ReservationHolder(LayoutInflater.from(parent.context).inflate(R.layout.row_reservation, parent, false))

    override fun onBindViewHolder(holder: ReservationHolder, position: Int, model: ReservationTicket) {
        holder.bind(model, getItem(position)!!.id)
    }

    inner class ReservationHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val titleView: TextView = view.findViewById(R.id.reservationTitle)
        private val ownerView: TextView = view.findViewById(R.id.reservationOwner)
        private val timeView: TextView = view.findViewById(R.id.reservationTime)
        private val statusView: TextView = view.findViewById(R.id.reservationStatus)

        fun bind(model: ReservationTicket, id: String) {
            titleView.text = model.title
            ownerView.text = if (model.condo_name.isNullOrEmpty()) model.profile_name else model.condo_name
            val timeFormat = SimpleDateFormat("HH:mm", Locale.US)
            timeView.text = timeFormat.format(model.start_date) + " - " + timeFormat.format(model.end_date)
            statusView.text = context.getString(
                when (model.status) {
                    null -> R.string.status_new
                    Ticket2.STATUS_PENDING -> R.string.status_pending
                    Ticket2.STATUS_INPROGRESS -> R.string.status_inprocess
                    Ticket2.STATUS_SOLVED -> R.string.status_solved
                    else -> R.string.status_denied
                }
            )
            itemView.setOnClickListener {
                context.startActivity(
                    Intent(context, EditEventActivity::class.java)
                        .putExtra("realEstateId", model.real_estate_id)
                        .putExtra("commonSpaceId", model.common_space_id)
                        .putExtra("itemId", id)
                        .putExtra("viewOnly", true)
                )
            }
        }
    }
}
