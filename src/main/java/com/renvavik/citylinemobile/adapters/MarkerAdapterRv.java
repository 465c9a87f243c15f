/*
 * Shows MachineMarker entries as collapsible RecyclerView rows, fills each row from the marker's
 * getters and lets at most one row expand to show its details. setMarkerData stores a full
 * snapshot plus a visible copy; filterData rebuilds the visible copy from the snapshot and finds
 * the expanded row again by serial number. The expanded index lives in mExpandedPosition and the
 * expanded marker in the static SELECTED_MARKER_POSITION, and row taps update both together. A tap
 * also hides the keyboard through the host activity, and the localize button passes the row's
 * serial number to the iMarkersListListener.
 */
package com.renvavik.citylinemobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.iMainActivityControl;
import com.renvavik.citylinemobile.activities.markers_list.iMarkersListListener;
import com.renvavik.citylinemobile.models.MachineMarker;
import com.renvavik.citylinemobile.utils.SharedPrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class MarkerAdapterRv extends RecyclerView.Adapter<MarkerAdapterRv.MarkerAdapterViewHolder> {

    /**
     * This field is static, so every instance of the adapter shares one selection and it outlives
     * any single adapter. It holds the marker itself rather than an index, and it is null when no
     * row is expanded.
     */
    public static MachineMarker SELECTED_MARKER_POSITION;

    /**
     * Rows currently shown, in display order; filterData rewrites this list in place from
     * mOriginalMarkersList.
     */
    private List<MachineMarker> mMarkersList;
    /**
     * Unfiltered snapshot from the last setMarkerData call; filtering only reads it.
     */
    private List<MachineMarker> mOriginalMarkersList;

    /**
     * Row taps cast this to iMainActivityControl, so the host activity must implement that
     * interface.
     */
    private Activity mActivity;
    private Context mContext;
    /**
     * Index into mMarkersList of the one expanded row, or -1 when no row is expanded;
     * onBindViewHolder compares each position against it.
     */
    private int mExpandedPosition;
    private iMarkersListListener mListener;
    
    public MarkerAdapterRv(Activity activity, Context context, iMarkersListListener listener) {
        mActivity = activity;
        mContext = context;
        mListener = listener;
        mExpandedPosition = -1;
        mMarkersList = new ArrayList<>();
        mOriginalMarkersList = new ArrayList<>();
    }

    @Override
    public MarkerAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.marker_item_layout, parent, false);
        return new MarkerAdapterViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onBindViewHolder(MarkerAdapterViewHolder holder, int position) {
        MachineMarker machineMarker = mMarkersList.get(position);
        holder.markerStatusIcon.setImageDrawable(mContext.getResources().getDrawable(machineMarker.getIconIdByErrorType()));

        holder.markerTitle.setText(machineMarker.getTitle());
        holder.markerAddress.setText(machineMarker.getStreet());
        holder.markerSerialNumber.setText(machineMarker.getSerialNumber());
        holder.markerReportDate.setText(machineMarker.getReportDateTime());
        holder.markerStation.setText(machineMarker.getCity());
        holder.markerStatusLabel.setText(machineMarker.getMostCriticalErrorStatus(mContext));
        holder.markerStatusLabel.setTextColor(machineMarker.getErrorColorId(mContext));
        holder.markerStatus.setText(machineMarker.getAllErrorStatus());
        holder.markerCoin.setText(machineMarker.getCoinPayments());
        holder.markerCard.setText(machineMarker.getCardPayments());
        holder.markerLastCoinboxExchange.setText(machineMarker.getLastCoinExchange());
        holder.markerCoinCapacityLeft.setText(machineMarker.getCoinsCapacity());
        holder.markerTicketsPrintedLeft.setText(machineMarker.getTicketsPrinted());
        holder.markerBatteryLevel.setText(machineMarker.getBatteryLevel());
        holder.markerTicketsSold.setText(machineMarker.getTicketsSold());
        holder.markerNetworkDetails.setText(machineMarker.getNetworkDetails());
        holder.markerSoftware.setText(machineMarker.getSoftware());
        holder.markerWorkingTime.setText(machineMarker.getWorkingTime());
        holder.markerCardReaderFirmware.setText(machineMarker.getFirmware());
        // The listener is set again on every bind and replaces the one from the row's previous
        // marker, so a recycled view never reports a stale serial number.
        holder.localizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.setMarkerLocation(machineMarker.getSerialNumber());
                }
            }
        });

        // Every row is rebound in full, so each visibility below is set in both branches to undo
        // whatever a recycled view showed before.
        final boolean isExpanded = position == mExpandedPosition;
        holder.detailLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        // The localize section shows only when the row is expanded and both stored preference
        // flags are true.
        holder.localizeLayout.setVisibility(isExpanded && SharedPrefsUtils.getBooleanValue(mContext, "device_gps_request") && SharedPrefsUtils.getBooleanValue(mContext, "rights_to_cluster_markers") ? View.VISIBLE : View.GONE);
        holder.itemView.setActivated(isExpanded);
        // isExpanded is fixed at bind time. This holds because every expand or collapse rebinds
        // the affected rows, which refreshes the captured value.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity != null) {
                    ((iMainActivityControl) mActivity).hideSoftKeyboard();
                }


                // Example: with row 2 expanded, tapping row 5 sets mExpandedPosition to 5, rebinds
                // row 5 open and rebinds row 2 closed. Tapping row 5 again sets it to -1, and the
                // saved prevExpanded of 5 rebinds that row closed.
                int prevExpanded = mExpandedPosition;
                int expandedPos = isExpanded ? -1 : holder.getAdapterPosition();
                mExpandedPosition = expandedPos;

                // The selected marker is read after the index is updated, so it matches the row
                // being opened.
                if (!isExpanded) {
                    SELECTED_MARKER_POSITION = mMarkersList.get(mExpandedPosition);
                } else {
                    SELECTED_MARKER_POSITION = null;
                }

                notifyItemChanged(mExpandedPosition);
                if (prevExpanded > -1) {
                    notifyItemChanged(prevExpanded);
                }
            }
        });

        // INVISIBLE rather than GONE keeps the space for the codes in the row, so the layout stays
        // the same for markers with and without codes.
        if (!TextUtils.isEmpty(machineMarker.getErrorCodesOrText(false))) {
            holder.markerErrorCodes.setVisibility(View.VISIBLE);

            // Manually set text width
            if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait caps the text at 140 dp and asks the marker for the false form of its
                // codes; landscape allows 360 dp and asks for the true form.
                holder.markerErrorCodes.setMaxWidth(Math.round(convertDpToPixel(140)));
                holder.markerErrorCodes.setText(machineMarker.getErrorCodesOrText(false));
            } else
                {
                holder.markerErrorCodes.setMaxWidth(Math.round(convertDpToPixel(360)));
                holder.markerErrorCodes.setText(machineMarker.getErrorCodesOrText(true));
            }
        } else {
            holder.markerErrorCodes.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        if (mMarkersList == null) {
            return 0;
        }
        return mMarkersList.size();
    }

    /**
     * A null list is ignored. Otherwise the visible list becomes a fresh copy and the snapshot is
     * refilled, so the next filter starts from the newest data, and adding or removing items in
     * the caller's list reaches neither.
     */
    public void setMarkerData(List<MachineMarker> machineDataList) {
        if (machineDataList != null) {
            mMarkersList = new ArrayList<>(machineDataList);
            mOriginalMarkersList.clear();
            mOriginalMarkersList.addAll(machineDataList);
            this.notifyDataSetChanged();
        }
    }

    public int getExpanded() {
        return mExpandedPosition;
    }

    /**
     * Reads the marker at mExpandedPosition, so callers must first check that getExpanded is above
     * -1.
     */
    public String getExpandedSerialNumber() {
        return mMarkersList.get(mExpandedPosition).getSerialNumber();
    }
    
    /**
     * Scales dp by densityDpi over the 160 dpi baseline; for example, 140 dp on a 480 dpi screen
     * gives 140 × 3 = 420 px, which the caller rounds.
     */
    private float convertDpToPixel(float dp) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return px;
    }

    /**
     * Null text leaves the list unchanged and empty text shows every marker; the three-character
     * rule for typing is applied by the caller, so a submitted query filters at any length.
     * Matching is a case-insensitive substring test on title, serial number or full status,
     * skipping null markers and null fields.
     */
    public void filterData(String text) {
        // The query is lower-cased once before the loop, so each comparison only has to lower the
        // marker's field.
        if (text != null) {
            text = text.toLowerCase();

            // The visible list is cleared in place rather than replaced, and a null list is
            // recreated.
            if(mMarkersList != null){
                mMarkersList.clear();
            } else {
                mMarkersList = new ArrayList<>();
            }

            if (text.isEmpty()) {
                mMarkersList.addAll(mOriginalMarkersList);
            } else {
                for (MachineMarker machine : mOriginalMarkersList) {
                    if(machine != null &&
                            ((machine.getTitle() != null && machine.getTitle().toLowerCase().contains(text))
                            || (machine.getSerialNumber() != null && machine.getSerialNumber().toLowerCase().contains(text))
                            || (machine.getFullStatus() != null && machine.getFullStatus().toLowerCase().contains(text)))){
                        mMarkersList.add(machine);
                    }
                }
            }

            // The expanded row follows its machine, which the filter may have moved or removed.
            mExpandedPosition = -1;
            // The loop ends at once when nothing is selected. If several rows share the serial
            // number, the last one becomes the expanded row because the scan does not stop early.
            // With no match the index stays -1 but the selection is kept, so a later filter that
            // shows the machine again reopens its row.
            for (int i = 0; SELECTED_MARKER_POSITION != null && i < mMarkersList.size(); i++) {
                if (SELECTED_MARKER_POSITION.getSerialNumber().equals(mMarkersList.get(i).getSerialNumber())) {
                    mExpandedPosition = i;
                }
            }

            // A full refresh is needed because rows may have been added, removed and reordered at
            // the same time.
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up every child view once when the row is created, so binding only sets values.
     */
    class MarkerAdapterViewHolder extends RecyclerView.ViewHolder {
        TextView markerTitle;
        TextView markerAddress;
        TextView markerSerialNumber;
        TextView markerReportDate;
        TextView markerStation;
        TextView markerStatus;
        TextView markerStatusLabel;
        RelativeLayout detailLayout;
        TextView markerErrorCodes;
        AppCompatImageView markerStatusIcon;
        TextView markerCoin;
        TextView markerCard;
        TextView markerTicketsSold;
        TextView markerLastCoinboxExchange;
        TextView markerBatteryLevel;
        TextView markerTicketsPrintedLeft;
        TextView markerCoinCapacityLeft;
        TextView markerNetworkDetails;
        TextView markerSoftware;
        TextView markerWorkingTime;
        TextView markerCardReaderFirmware;
        RelativeLayout localizeLayout;
        Button localizeButton;

        MarkerAdapterViewHolder(View itemView) {
            super(itemView);

            markerTitle = itemView.findViewById(R.id.device_title_tv);
            markerAddress = itemView.findViewById(R.id.device_street_tv);
            markerSerialNumber = itemView.findViewById(R.id.device_serial_number_tv);
            markerReportDate = itemView.findViewById(R.id.report_date_tv);
            markerStation = itemView.findViewById(R.id.station_tv);
            markerStatus = itemView.findViewById(R.id.status_tv);
            markerStatusLabel = itemView.findViewById(R.id.status_label_tv);
            detailLayout = itemView.findViewById(R.id.detail_layout);
            markerErrorCodes = itemView.findViewById(R.id.status_codes_tv);
            markerStatusIcon = itemView.findViewById(R.id.marker_status_icon);
            markerCoin = itemView.findViewById(R.id.coin_payments_tv);
            markerCard = itemView.findViewById(R.id.card_payments_tv);
            markerTicketsSold = itemView.findViewById(R.id.tickets_sold_tv);
            markerLastCoinboxExchange = itemView.findViewById(R.id.last_coinbox_exchange_tv);
            markerBatteryLevel = itemView.findViewById(R.id.battery_level_tv);
            markerTicketsPrintedLeft = itemView.findViewById(R.id.tickets_printed_left_tv);
            markerCoinCapacityLeft = itemView.findViewById(R.id.coinbox_capacity_left_tv);
            markerNetworkDetails = itemView.findViewById(R.id.network_details_tv);
            markerSoftware = itemView.findViewById(R.id.software_tv);
            markerWorkingTime = itemView.findViewById(R.id.working_time_tv);
            markerCardReaderFirmware = itemView.findViewById(R.id.cardreader_firmware_tv);
            localizeLayout = itemView.findViewById(R.id.localize_layout);
            localizeButton = itemView.findViewById(R.id.localize_button);
        }
    }
}
