/*
 * Lists UserInfo entries in rows from select_user_item, showing company name and phone plus
 * labelled contact name and phone. Each row also has shoukuan, history and edit actions whose
 * visibility depends on the company number and on the userType given to the constructor. Rows are
 * recycled through a ViewHolder kept in the view's tag, and getView rebinds texts and action
 * states for each position. A company number containing a hyphen hides shoukuan and edit.
 * Otherwise userType 1 shows shoukuan, and userType 2 hides shoukuan and history.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import model.UserInfo;

import zhwl.com.haosenapp.R;

public class SelectUserAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<UserInfo> list;
    /**
     * 1 or 2 selects which actions appear; the constructor always overwrites this default with the
     * caller's value.
     */
    private int userType = 1;

    public SelectUserAdapter(Context context, ArrayList<UserInfo> list, int userType) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.userType = userType;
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
        // Ids are positions, not stable keys.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.select_user_item, null);
            viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.salelist_item_ll);
            viewHolder.comphone = (TextView) convertView.findViewById(R.id.comphone);
            viewHolder.comname = (TextView) convertView.findViewById(R.id.comname);
            viewHolder.linkname = (TextView) convertView.findViewById(R.id.linkname);
            viewHolder.linkphone = (TextView) convertView.findViewById(R.id.linkphone);
            viewHolder.shoukuan = (TextView) convertView.findViewById(R.id.shoukuan);
            viewHolder.history = (TextView) convertView.findViewById(R.id.history);
            viewHolder.edit = (TextView) convertView.findViewById(R.id.edit);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listeners created below may capture it.
        final UserInfo info = list.get(position);
        viewHolder.comname.setText(info.getComName());
        viewHolder.comphone.setText(info.getComPhone());
        // Labels are added here, so the TextViews receive the full text, e.g. a contact name A
        // becomes 联系人: A.
        viewHolder.linkname.setText("联系人: " + info.getLinkName());
        viewHolder.linkphone.setText("电话: " + info.getLinkPhone());


        // Rows whose getComNo contains a hyphen get neither shoukuan nor edit, no listeners are
        // attached on this path, and history is left as it is.
        if (info.getComNo().contains("-")) {
            viewHolder.shoukuan.setVisibility(View.INVISIBLE);
            viewHolder.edit.setVisibility(View.INVISIBLE);

        } else {
            // Any userType other than 1 or 2 changes neither shoukuan nor history here.
            if (userType == 1) {
                viewHolder.shoukuan.setVisibility(View.VISIBLE);
                viewHolder.shoukuan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else if (userType == 2) {
                viewHolder.shoukuan.setVisibility(View.INVISIBLE);
                viewHolder.history.setVisibility(View.INVISIBLE);
            }

            // edit is made visible explicitly because a reused row may come from a hyphen row
            // where it was hidden.
            viewHolder.edit.setVisibility(View.VISIBLE);
            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            /**
             * 查看往期交易记录
             */
            viewHolder.history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView comname, comphone, linkname, linkphone, shoukuan, history, edit;
        LinearLayout ll;
    }
}
