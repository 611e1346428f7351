/*
 * Feeds a list view from a list of booster items. For each position it inflates the given row
 * layout, sets itemName to the item's name and sets count to the item's 1-based position.
 */
package com.welbebex.isub;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class boosterAdapter extends BaseAdapter {

    Context mycontext;
    int myLayout;
    ArrayList<booster> mybooster;

    public boosterAdapter(Context context, int Layout, ArrayList<booster> booster){
        mycontext = context;
        myLayout = Layout;
        mybooster = booster;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty, so no rows are shown.
        return mybooster==null?0:mybooster.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position gives a null item and id 0, so callers read entries from the list passed
        // to the constructor.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater = (LayoutInflater) mycontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the list view adds the returned row itself.
        convertView = inflater.inflate(myLayout,parent,false);

        TextView textView = convertView.findViewById(R.id.itemName);
        textView.setText(mybooster.get(position).getName());

        TextView textView2 = convertView.findViewById(R.id.count);
        // Rows are numbered from 1, so position 0 shows "1".
        textView2.setText(Integer.toString(position+1));

        return convertView;
    }
}
