package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apputil.BaseApp;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import zhwl.com.haosenapp.R;

/** Rows of the inbound list: name, model and size, big-unit and single counts, price. */
public class InputDepotAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ShowGoodsInfo> list;
    private int type;//列表类型，入库为0

    public InputDepotAdapter(Context context, ArrayList<ShowGoodsInfo> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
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
            convertView = inflater.inflate(R.layout.inputdepot_item, null);
            viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsname);
            viewHolder.xinghao = (TextView) convertView.findViewById(R.id.xinghao);
            viewHolder.guige = (TextView) convertView.findViewById(R.id.guige);
            viewHolder.bigCount = (TextView) convertView.findViewById(R.id.big_count);
            viewHolder.singleCount = (TextView) convertView.findViewById(R.id.single_count);
            viewHolder.price = (TextView) convertView.findViewById(R.id.price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShowGoodsInfo info = list.get(position);
        viewHolder.goodsname.setText(info.getSalename());
        viewHolder.xinghao.setText("型号: " + info.getGoodsXingHao());
        viewHolder.guige.setText("规格: " + info.getGoodsSize());
        // The big-unit count shows only for goods that have a big unit.
        viewHolder.bigCount.setText(info.getEditCount() + " " + info.getTwo_danwei());
        viewHolder.bigCount.setVisibility(info.getTwo_count() != 0 || info.getEditCount() != 0 ? View.VISIBLE : View.GONE);
        viewHolder.singleCount.setText(BaseApp.FloatToInt(info.getEditCountSingle()) + " " + info.getOne_danwei());
        viewHolder.price.setText("¥" + BaseApp.FloatToInt(info.getEditPrice()));
        return convertView;
    }

    private static class ViewHolder {
        TextView goodsname, xinghao, guige, bigCount, singleCount, price;
    }
}
