/*
 * Feeds a ListView with one row per track point, each point a string map read for pTime, address,
 * speed, lng, lat and isChecked. getView inflates a row or reuses one, caches its child views in a
 * ViewHolder tag, fills the texts, and picks the icon and text color from isChecked. setTextColor
 * paints through the shared holder field, so it only affects the row getView has just bound.
 */
package android.daqsoft.com.xz_gps_gd.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.daqsoft.com.xz_gps_gd.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class LocusAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference, not copied. Each map must carry non-null lng, lat and isChecked values or
     * getView throws.
     */
    private ArrayList<HashMap<String ,String>> models;
    ViewHolder holder;

    public LocusAdapter(Context context, ArrayList<HashMap<String ,String>> models){
        super();
        this.mContext = context;
        this.models = models;
    }

    @Override
    public int getCount() {
        // A null list reads as an empty adapter.
        return models != null ? models.size(): 0 ;
    }

    @Override
    public Object getItem(int i) {
        return models != null ? models.get(i): null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if(convertView == null){
            convertView = View.inflate(mContext,R.layout.item_bus_locus_detail,null);

            holder = new ViewHolder();
            holder.tv_location = (TextView)convertView.findViewById(R.id.tv_location);
            holder.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
            holder.tv_speed = (TextView)convertView.findViewById(R.id.tv_speed);
            holder.iv_icon_circle = (ImageView)convertView.findViewById(R.id.iv_locus_icon_circle);
            holder.iv_icon_bus = (ImageView)convertView.findViewById(R.id.iv_locus_icon_bus);
            holder.line = convertView.findViewById(R.id.item_bus_locus_line);
            holder.tv_address = (TextView)convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder)convertView.getTag();
        }
        // The connector line is hidden on the last row only; with 5 points, row 4 has no line
        // below it.
        holder.line.setVisibility(position == getCount() - 1 ? View.GONE:View.VISIBLE);
        // Concatenating with an empty string shows a missing key as the text null instead of
        // throwing.
        holder.tv_time.setText(""+models.get(position).get("pTime"));
        holder.tv_address.setText(""+models.get(position).get("address"));
        holder.tv_speed.setText("时速：" +models.get(position).get("speed") +"KM/H");
        String lng = models.get(position).get("lng"), lat = models.get(position).get("lat");
        // Longitude is cut to at most 6 characters and latitude to at most 5, so 104.0657 and
        // 30.6598 show as 104.06 and 30.65; shorter values show whole.
        holder.tv_location.setText("经度："+lng.substring(0, Math.min(6, lng.length()))+"; "+
                "纬度："+lat.substring(0, Math.min(5, lat.length())));
        // Only the exact string 1 marks the highlighted point, which gets the bus icon and main
        // color; any other value gets the circle icon and gray text.
        if (models.get(position).get("isChecked").equals("1")){
            holder.iv_icon_circle.setVisibility(View.GONE);
            holder.iv_icon_bus.setVisibility(View.VISIBLE);
            setTextColor(R.color.main);
        }else {
            holder.iv_icon_circle.setVisibility(View.VISIBLE);
            holder.iv_icon_bus.setVisibility(View.GONE);
            setTextColor(R.color.gray_addr);
        }

        return convertView;
    }

    class ViewHolder{

        public ImageView iv_icon_circle,iv_icon_bus;
        public TextView  tv_time, tv_speed, tv_location, tv_address;
        public View line;
    }

    private void setTextColor(int color){
        holder.tv_time.setTextColor(mContext.getResources().getColor(color));
        holder.tv_speed.setTextColor(mContext.getResources().getColor(color));
        holder.tv_location.setTextColor(mContext.getResources().getColor(color));
        holder.tv_address.setTextColor(mContext.getResources().getColor(color));
    }

}
