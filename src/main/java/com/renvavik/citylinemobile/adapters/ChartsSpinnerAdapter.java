/*
 * Feeds a spinner with ChartsSpinnerData items and shows each as an icon and a name in the
 * data_type_spinner_row layout. The closed spinner and its open drop-down list both use one
 * inflate-and-bind routine, so the selected item and the list rows look the same.
 */
package com.renvavik.citylinemobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.chart.ChartsSpinnerData;

import java.util.ArrayList;

public class ChartsSpinnerAdapter extends ArrayAdapter<ChartsSpinnerData> {

    public ChartsSpinnerAdapter(Context context, ArrayList<ChartsSpinnerData> itemList) {
        // Passing 0 as the layout resource is fine because getView and getDropDownView never use
        // the base class's layout; initView inflates the row itself.
        super(context, 0, itemList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a null one is inflated. Passing false lets
        // the parent attach the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.data_type_spinner_row, parent, false);
        }

        ImageView spinnerItemImg = convertView.findViewById(R.id.spinner_item_img);
        TextView spinnerItemName = convertView.findViewById(R.id.spinner_item_name);

        ChartsSpinnerData currentItem = getItem(position);
        // A null item leaves the row's previous icon and text in place.
        if (currentItem != null) {
            spinnerItemImg.setImageResource(currentItem.getMDataImg());
            spinnerItemName.setText(currentItem.getMDataName());
        }

        return convertView;
    }
}
