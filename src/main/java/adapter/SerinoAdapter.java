/*
 * Shows ShowGoodsInfo items as rows from the seriallist layout. Each row lists model, size,
 * production date, serial number, batch and quantity, with a label before each value. The
 * goods-name line is shown or collapsed in every row according to the isShowName flag given to the
 * constructor. getView reuses rows through a ViewHolder kept as the view's tag and rewrites every
 * field on each call.
 */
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

public class SerinoAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<ShowGoodsInfo> list;
    /**
     * When true, the name line shows in every row; when false, it is hidden with GONE so it takes
     * no space.
     */
    private boolean isShowName = true;

    public SerinoAdapter(Context context, ArrayList<ShowGoodsInfo> list, boolean isShowName) {
        this.context = context;
        this.list = list;
        this.isShowName = isShowName;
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
        // Ids are positions, not stable keys.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.seriallist, null);
            viewHolder.goodsname = (TextView) convertView.findViewById(R.id.goodsname);
            viewHolder.xinghao = (TextView) convertView.findViewById(R.id.xinghao);
            viewHolder.guige = (TextView) convertView.findViewById(R.id.guige);
            viewHolder.shengchan = (TextView) convertView.findViewById(R.id.shengchan);
            viewHolder.serino = (TextView) convertView.findViewById(R.id.serino);
            viewHolder.batch = (TextView) convertView.findViewById(R.id.batch);
            viewHolder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShowGoodsInfo goodsInfo = list.get(position);
        viewHolder.goodsname.setText(goodsInfo.getSalename());
        // Set on every bind, not only at inflation, so new and reused rows both match the flag.
        viewHolder.goodsname.setVisibility(isShowName ? View.VISIBLE : View.GONE);

        viewHolder.xinghao.setText("型号: " + goodsInfo.getGoodsXingHao());
        viewHolder.guige.setText("规格: " + goodsInfo.getGoodsSize());
        // A null date, serial or batch is concatenated as the text null after its label.
        viewHolder.shengchan.setText("生产日期: " + goodsInfo.getcMFGDate());
        viewHolder.serino.setText("序列号: " + goodsInfo.getcSN());
        viewHolder.batch.setText("批次: " + goodsInfo.getcBatch());
        // The quantity passes through BaseApp.FloatToInt before being appended to its label.
        viewHolder.count.setText("数量: " + BaseApp.FloatToInt(goodsInfo.getEditCountSingle()));

        return convertView;
    }

    private static class ViewHolder {
        TextView goodsname, xinghao, guige, shengchan, serino, batch, count;
    }
}
