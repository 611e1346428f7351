/*
 * Supplies rows to a list widget from a list of ItemBundle objects. Each row is inflated fresh
 * from the layout given at construction and shows the bundle's name and its position counted from
 * 1. The list is kept by reference, not copied, so changes made to it elsewhere appear the next
 * time the widget asks for a count or a view.
 */
package com.welbebex.isub;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AdapterList2 extends BaseAdapter {

        private Context mycontext;
        private int myLayout;
        private ArrayList<ItemBundle> mysub;
        public AdapterList2(Context context, int Layout, ArrayList<ItemBundle> sub) {
            mycontext = context;
            myLayout = Layout;
            mysub = sub;
        }
        @Override
        public int getCount() {
        // A null list counts as empty, so the widget shows no rows.
        if(mysub != null)
            return mysub.size();
        else
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = View.inflate(mycontext, myLayout,null);

            TextView tv = v.findViewById(R.id.itemName);
            tv.setText(mysub.get(position).name);

            TextView tv1 = v.findViewById(R.id.count);
            // Rows are numbered from 1: position 0 shows "1", and position 2 shows "3".
            tv1.setText(Integer.toString(position+1));

            return v;
        }
}
