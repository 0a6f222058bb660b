/*
 * Feeds a ListView with ShowGoodsInfo rows inflated from goodslist_search. Each row shows a name,
 * size, color, chima, barcode, a count and two price-and-unit pairs. getView inflates a row only
 * when the list offers no view to reuse, and caches its twelve TextViews in a ViewHolder stored as
 * the view's tag. On every call it rewrites all twelve from list.get(position), so a recycled row
 * never keeps the previous item's text. The list is held by reference, so callers who change it
 * must call notifyDataSetChanged.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.ShowGoodsInfo;

import zhwl.com.haosenapp.R;

public class SearchListAdapter extends BaseAdapter {
    Context context;

    /**
     * Keeps the caller's list object itself; getCount, getItem and getView all read it live, so
     * its contents can change between calls.
     */
    public SearchListAdapter(Context context, ArrayList<ShowGoodsInfo> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    LayoutInflater inflater;
    ArrayList<ShowGoodsInfo> list;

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
        // Ids are just positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the layout_ attributes on the row layout's root
            // are not applied against the ListView.
            convertView = inflater.inflate(R.layout.goodslist_search, null);
            viewHolder.salename = (TextView) convertView.findViewById(R.id.salename);
            viewHolder.one_price = (TextView) convertView.findViewById(R.id.one_price);
            viewHolder.one_danwei = (TextView) convertView.findViewById(R.id.one_danwei);
            viewHolder.goodsSize = (TextView) convertView.findViewById(R.id.goodsSize);
            viewHolder.goodsColor = (TextView) convertView.findViewById(R.id.goods_color);
            viewHolder.goodsChima = (TextView) convertView.findViewById(R.id.goods_chima);
            viewHolder.two_price = (TextView) convertView.findViewById(R.id.two_price);
            viewHolder.two_danwei = (TextView) convertView.findViewById(R.id.two_danwei);
            viewHolder.barcode = (TextView) convertView.findViewById(R.id.barcode);
            viewHolder.two_count = (TextView) convertView.findViewById(R.id.two_count);
            viewHolder.one_danwei1 = (TextView) convertView.findViewById(R.id.one_danwei1);
            viewHolder.two_danwei1 = (TextView) convertView.findViewById(R.id.two_danwei1);
            // Storing the holder as the tag lets the else branch skip the twelve findViewById
            // lookups on reused rows.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ShowGoodsInfo info = list.get(position);
        viewHolder.salename.setText(info.getSalename());
        // Price and unit sit in separate views: a price of 12.5 with unit box shows ¥12.5/ here
        // and box in one_danwei, reading ¥12.5/box.
        viewHolder.one_price.setText("¥" + info.getOne_price() + "/");
        viewHolder.one_danwei.setText(info.getOne_danwei());
        viewHolder.goodsSize.setText(info.getGoodsSize());
        viewHolder.goodsColor.setText(info.getGoodsColor());
        viewHolder.goodsChima.setText(info.getGoodsChima());
        viewHolder.two_price.setText("¥" + info.getTwo_price() + "/");
        viewHolder.two_danwei.setText(info.getTwo_danwei());
        // Concatenating with an empty string always passes text to setText; TextView.setText(int)
        // would read a number as a resource id.
        viewHolder.two_count.setText("" + info.getTwo_count());
        viewHolder.one_danwei1.setText(info.getOne_danwei());
        viewHolder.two_danwei1.setText(info.getTwo_danwei());

        // A null barcode is shown as empty text, and the field is set on every bind so a reused
        // row is cleared too.
        if (info.getBarcode() == null) {
            viewHolder.barcode.setText("");
        } else {
            viewHolder.barcode.setText(info.getBarcode());
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView salename, one_price, one_danwei, goodsSize, goodsColor, goodsChima,
                two_price, two_danwei, barcode, two_count, one_danwei1, two_danwei1;
    }
}
