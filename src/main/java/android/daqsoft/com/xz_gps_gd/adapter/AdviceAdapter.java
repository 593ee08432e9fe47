/*
 * Turns a list of string maps into list rows, each showing the map's "user" and "phone" values.
 * Both texts are tinted one colour when the row's phone equals the phone given to the constructor,
 * and another colour otherwise. Rows are recycled: the first inflation builds a ViewHolder and
 * stores it as the view's tag, and later calls read it back from the tag instead of searching the
 * views again.
 */
package android.daqsoft.com.xz_gps_gd.adapter;

import android.content.Context;
import android.daqsoft.com.xz_gps_gd.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class AdviceAdapter extends BaseAdapter {

    private Context mContext;
    private List<HashMap<String, String>> models;
    private String phone;
    ViewHolder holder;

    public AdviceAdapter(Context context, List<HashMap<String, String>> models, String phone) {
        super();
        this.mContext = context;
        this.models = models;
        this.phone = phone;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list shows nothing instead of failing.
        return models != null ? models.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return models != null ? models.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_advice, null);

            holder = new ViewHolder();
            holder.tv_user = (TextView) convertView.findViewById(R.id.tv_advice_user);
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_advice_phone);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every text and colour is set on each call, because a recycled view still carries the
        // previous row's text and tint.
        holder.tv_user.setText(models.get(position).get("user"));
        holder.tv_phone.setText(models.get(position).get("phone"));
        // 当前设备高亮
        int color = mContext.getResources().getColor(models.get(position).get("phone").equals(phone) ? R.color.main : R.color.gray_addr);
        holder.tv_user.setTextColor(color);
        holder.tv_phone.setTextColor(color);

        return convertView;
    }

    class ViewHolder {

        public TextView tv_user, tv_phone;
    }
}
