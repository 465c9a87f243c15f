/*
 * Shows clusters in a RecyclerView, one row per cluster with its name and short name, and reports
 * taps back to a handler the caller supplies. The list arrives later through setClusterData, which
 * replaces the reference and redraws every row; until then the adapter reports zero items. Each
 * view holder listens for taps on its own row and looks up the cluster at its current adapter
 * position in the same list, so the handler receives the Cluster object and not a view or an
 * index.
 */
package com.renvavik.citylinemobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.models.Cluster;

import java.util.List;

public class ClusterAdapterRv extends RecyclerView.Adapter<ClusterAdapterRv.ClusterAdapterViewHolder> {
    private List<Cluster> mClusterList;
    private ClusterAdapterOnClickHandler mClickHandler;

    private Context mContext;

    public ClusterAdapterRv(ClusterAdapterOnClickHandler clickHandler, Context context) {
        mClickHandler = clickHandler;
        mContext = context;
    }

    @Override
    public ClusterAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.cluster_item_layout, parent, false);
        return new ClusterAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ClusterAdapterViewHolder holder, int position) {
        holder.clusterNameTv.setText(mClusterList.get(position).getName());
        holder.clusterShortNameTv.setText(mClusterList.get(position).getShortName());
    }

    @Override
    public int getItemCount() {
        if (mClusterList == null) {
            return 0;
        }
        return mClusterList.size();
    }

    /**
     * Stores the caller's list reference rather than a copy, so later changes to that list show up
     * at the next rebind.
     */
    public void setClusterData(List<Cluster> clusterData) {
        mClusterList = clusterData;
        notifyDataSetChanged();
    }

    public interface ClusterAdapterOnClickHandler {
        void onClick(Cluster clickedItem);
    }

    public class ClusterAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView clusterNameTv;
        TextView clusterShortNameTv;

        ClusterAdapterViewHolder(View itemView) {
            super(itemView);
            clusterNameTv = itemView.findViewById(R.id.cluster_name_tv);
            clusterShortNameTv = itemView.findViewById(R.id.cluster_short_name_tv);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens rather than kept from binding, so it stays
            // right after rows move.
            int adapterPosition = getAdapterPosition();
            Cluster clickedCluster = mClusterList.get(adapterPosition);
            mClickHandler.onClick(clickedCluster);
        }

    }
}
