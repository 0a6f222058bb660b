package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apputil.BaseApp;

import calbevia.TransferQueryList;

import java.util.ArrayList;

import zhwl.com.haosenapp.R;

/** Rows of MorePopView's order list: number, date, out depot to in depot, maker, status. */
public class MoreListAdatper extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<TransferQueryList> list;

    public MoreListAdatper(Context context, ArrayList<TransferQueryList> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.morelist_item, null);
            viewHolder.orderNo = (TextView) convertView.findViewById(R.id.order_no);
            viewHolder.orderDate = (TextView) convertView.findViewById(R.id.order_date);
            viewHolder.depot = (TextView) convertView.findViewById(R.id.order_depot);
            viewHolder.maker = (TextView) convertView.findViewById(R.id.order_maker);
            viewHolder.status = (TextView) convertView.findViewById(R.id.order_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        TransferQueryList info = list.get(position);
        viewHolder.orderNo.setText("单号: " + info.getcId());
        viewHolder.orderDate.setText(BaseApp.getTime(0, info.getcOrderDt(), "yyyy-MM-dd HH:mm"));
        viewHolder.depot.setText(info.getcOutDepotName() + " → " + info.getcInDepotName());
        viewHolder.maker.setText("制单人: " + info.getcMkUserName());
        // Below 2 the order is not verified yet (MorePopView refuses it).
        viewHolder.status.setText(info.getcOrderStatus() < 2 ? "未审核" : "已审核");
        return convertView;
    }

    private static class ViewHolder {
        TextView orderNo, orderDate, depot, maker, status;
    }
}
