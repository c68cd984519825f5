/*
 * A list adapter for the country rows in the spinner dialog. It keeps the list reference it was
 * given, so refresh and add change that same list object as well. Rows reuse inflated views
 * through a ViewHolder stored in the view's tag. A row with an empty dialCode is drawn bold on a
 * tinted background with a blank code.
 */
package com.baidu.platformsdk.widget;

import app.account.model.CountryInfo;
import app.res.SdkHelper;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BdpLoginSpinnerAdapter extends BaseAdapter {
        public ArrayList<CountryInfo> list;
        public LayoutInflater inflater;
        public Context context;

        public BdpLoginSpinnerAdapter(Context context, ArrayList<CountryInfo> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

    public void refresh(ArrayList<CountryInfo> list)
    {
        // When the same list object is passed in, clearing it would also empty the source, so only
        // the notify is done.
        if (this.list != list) {
            this.list.clear();
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void add(CountryInfo countryInfo)
    {
        // Appends to the shared list, then asks the ListView to redraw.
        this.list.add(countryInfo);
        notifyDataSetChanged();
    }

    public void add(ArrayList<CountryInfo> countryInfos)
    {
        this.list.addAll(countryInfos);
        notifyDataSetChanged();
    }

    @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // The row layout is inflated and its three views looked up only when no recycled view
            // is supplied.
            if (convertView == null) {
                convertView = inflater.inflate(SdkHelper.getLayoutId(context,"bdp_item_login_spinner_pop"), null);
                viewHolder = new ViewHolder();
                viewHolder.areaName = (TextView) convertView.findViewById(SdkHelper.getViewId(context,"tv_area_name"));
                viewHolder.areaCode = (TextView) convertView.findViewById(SdkHelper.getViewId(context,"tv_area_code"));
                viewHolder.itemView = (RelativeLayout)convertView.findViewById(SdkHelper.getViewId(context,"item_spinner"));
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.areaName.setText(list.get(position).name);
            if(TextUtils.isEmpty(list.get(position).dialCode)){
                // Both branches set boldness and background because a recycled view still carries
                // the previous row's styling.
                viewHolder.areaName.getPaint().setFakeBoldText(true);
                // An 8-digit string is read by Color.parseColor as alpha followed by RGB.
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#F6F6F5F5"));
            }else{
                viewHolder.areaName.getPaint().setFakeBoldText(false);
                viewHolder.itemView.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            if(!TextUtils.isEmpty(list.get(position).dialCode)){
                viewHolder.areaCode.setText("+"+list.get(position).dialCode);
            }
            else
                viewHolder.areaCode.setText("");

            return convertView;
        }
        public class ViewHolder {
            public RelativeLayout itemView;
            public TextView areaName;
            public TextView areaCode;

            /**
             * The private constructor is still reachable from the enclosing adapter, which is the
             * only place holders are made.
             */
            private ViewHolder() {}
        }
    }
