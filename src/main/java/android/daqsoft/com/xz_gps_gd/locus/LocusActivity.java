/*
 * Shows one device's location history for a date range, as a list and as markers and a line on an
 * AMap map. onCreate reads the "advice" and "phone" extras, sets up the views and map listeners,
 * and asks getData for today's points. Each response fills the shared list of row maps, which
 * drives the LocusAdapter, the markers and the polyline, so a row index is also a marker index.
 * Tapping a row or a marker rebuilds every marker with that point given the icon_downche icon and
 * flags its row. The header setting button opens a calendar screen whose chosen range starts a new
 * getData.
 */
package android.daqsoft.com.xz_gps_gd.locus;

import android.app.Activity;
import android.content.Intent;
import android.daqsoft.com.xz_gps_gd.R;
import android.daqsoft.com.xz_gps_gd.adapter.LocusAdapter;
import android.daqsoft.com.xz_gps_gd.http.WebService;
import android.daqsoft.com.xz_gps_gd.http.WebServiceImpl;
import android.daqsoft.com.xz_gps_gd.locus.calendar.CaldroidSettingActivity;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;
import android.os.Bundle;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 位置运行轨迹
 *
 */
public class LocusActivity extends Activity implements View.OnClickListener, AMap.OnInfoWindowClickListener,
        AMap.InfoWindowAdapter, AMap.OnMarkerClickListener{
    private ImageView ivBack;
    private MapView mMapView;
    private TextView btnSetting, tv_locus_title;
    private AMap aMap;
    /**
     * adviceId is the device key sent with each request. defaultDate is today's yyyy-MM-dd string.
     * startDate and endDate hold the range last returned by the calendar screen and are sent back
     * to it on the next open.
     */
    private String adviceId, defaultDate="", advicePhone="",
            startDate = "", endDate = "";
    /**
     * Replaced by a fresh inflation on every getInfoWindow call; render reads its text views
     * through this field.
     */
    private View mPopView;
    /**
     * Scratch builder reused for each point while the markers are rebuilt.
     */
    private MarkerOptions markerOptions;
    private TextView tv_pop_time;
    private TextView tv_pop_city;
    private ListView mListView;
    private LocusAdapter adapter;
    /**
     * One map per history point, holding address, isStop, pType, course, device, id, speed, the
     * formatted pTime, and the converted lat and lng as strings, plus the isChecked flag added by
     * setListViewFocus.
     */
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Cleared before each rebuild in getData, setFocusMarker and onMarkerClick; addMarkersToMap
     * only appends, so it relies on getData having cleared it.
     */
    private ArrayList<MarkerOptions> markerOptionsList = new ArrayList<MarkerOptions>();
    // The markers last added, in list order
    private List<Marker> markers = new ArrayList<Marker>();
    /**
     * currentIndex is the row of the marker last clicked and is set only in onMarkerClick.
     */
    private int preIndex = 0, currentIndex = 0;
    /**
     * Shown when a query returns no points, reports a non-success message, or cannot be parsed.
     */
    private LinearLayout ll_no_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locus);
        //获取adviceId
        adviceId = getIntent().getStringExtra("advice");
        // Used only to build the screen title in initView.
        advicePhone = getIntent().getStringExtra("phone");
        // The MapView must get onCreate before initMap calls getMap. initView and initMap must
        // both run before getData, whose callback writes to the list view, the no-data layout and
        // aMap. The first request passes today's date as both start and end.
        mMapView = (MapView) findViewById(R.id.locus_mapview);
        // 此方法必须重写
        mMapView.onCreate(savedInstanceState);
        //初始化时间
        initTime();
        //初始化
        initView();
        //初始化地图
        initMap();
        //请求轨迹数据
        getData(adviceId, defaultDate, defaultDate);
        //列表点击事件
        setListener();
    }

    /**
     * 初始化时间
     */
    public void initTime(){
        // The same yyyy-MM-dd form is sent as both ends of the first query and as the "default"
        // extra to the calendar screen.
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        defaultDate = sDateFormat.format(new Date());
        Log.e("当天日期为",  defaultDate);
    }

    /**
     * 初始化头部
     */
    public void initView(){
        ivBack = (ImageView) findViewById(R.id.iv_head_back);
        ivBack.setOnClickListener(this);
        btnSetting = (TextView) findViewById(R.id.btn_head_setting);
        btnSetting.setOnClickListener(this);
        //标题显示
        tv_locus_title = (TextView) findViewById(R.id.tv_locus_title);
        tv_locus_title.setText(advicePhone+"运行轨迹");
        //初始化listview控件
        mListView = (ListView) findViewById(R.id.locus_list);
        //弹出布局
        mPopView = getLayoutInflater().inflate(R.layout.position_locus_popview, null);
        // This listener exists only on the view inflated here; views inflated later in
        // getInfoWindow are created without it.
        mPopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopView.setVisibility(View.GONE);
            }
        });
        tv_pop_time = (TextView) mPopView.findViewById(R.id.tv_pop_time);
        tv_pop_city = (TextView) mPopView.findViewById(R.id.tv_pop_city);
        //无信息提示
        ll_no_data = (LinearLayout) findViewById(R.id.ll_no_data);
    }

    /**
     * 初始化地图
     */
    public void initMap(){
        // getMap is called only once; later calls reuse the stored map.
        if(aMap==null){
            aMap =mMapView.getMap();
        }
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // The activity supplies the info window view, handles marker clicks and handles info
        // window clicks.
        aMap.setInfoWindowAdapter(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
    }

    /**
     * 轨迹地址请求
     * @param adviceId
     * @param sTime
     * @param eTime
     */
    public void getData(String adviceId, String sTime, String eTime){
        // Both the result and error callbacks hide this wait dialog.
        HelpUtils.showDialog(this, "正在进行数据请求，请稍后…", "数据获取出错，请稍后再试！", 15);
        // Hidden before each request so that a previous empty result does not stay on screen.
        ll_no_data.setVisibility(View.GONE);
        WebServiceImpl service = new WebServiceImpl();
        service.getHistoryAddress(this, adviceId, sTime, eTime, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String  result) {
                // Old rows, markers and options are dropped before parsing, so each response
                // replaces the previous data instead of adding to it.
                list.clear();
                if(aMap!=null){
                    aMap.clear();
                    markerOptionsList.clear();
                }
                Log.e("result--轨迹",result);
                HelpUtils.hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success depends on an exact match of the errorMessage text. Any other
                    // message goes to the no-data branch, and a missing key throws JSONException
                    // into the catch.
                    if(jsonObject.getString("errorMessage").equals("查询成功")) {
                        //历史地址
                        JSONArray array = jsonObject.getJSONArray("history");
                        //判断json是否为空
                        if(array!=null && array.length()>0) {
                            //得到json里面的数据
                            for(int i = 0; i<array.length(); i++) {
                                // getString throws JSONException when a key is missing, which
                                // abandons the rest of the loop.
                                HashMap<String, String> map = new HashMap<String, String>();
                                JSONObject object = array.getJSONObject(i);
                                map.put("address", object.getString("address"));
                                map.put("isStop", object.getString("isStop"));
                                map.put("pType", object.getString("pType"));
                                map.put("course", object.getString("course"));
                                map.put("device", object.getString("device"));
                                map.put("id", object.getString("id"));
                                map.put("speed", object.getString("speed"));
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // pTime arrives as epoch milliseconds in text form. It is
                                // formatted in the device's default time zone, and non-numeric
                                // text throws NumberFormatException.
                                String time = simpleDateFormat.format(new Date(Long.valueOf(object.getString("pTime"))));
                                map.put("pTime", time);
                                // Concatenating with "" lets lat and lng arrive as JSON numbers or
                                // strings. The converted pair comes back as latitude in [0] and
                                // longitude in [1].
                                double[] latlng=HelpUtils.transLatLngToGD(Double.parseDouble(""+object.get("lat")), Double.parseDouble(""+object.get("lng")));
                                Log.e("latlng", latlng[0]+","+latlng[1]);
                                map.put("lat", latlng[0]+"");
                                map.put("lng", latlng[1]+"");
                                list.add(map);
                            }
                            // Markers are added before the line is drawn because addMarkersToMap
                            // calls aMap.clear(), which would also erase a polyline drawn earlier.
                            adapter = new LocusAdapter(LocusActivity.this, list);
                            mListView.setAdapter(adapter);
                            //添加覆盖物
                            addMarkersToMap(list);
                            //画线
                            drawLine(list);
                        }else{
                            // The history array exists but is empty, so the screen shows an empty
                            // list, a cleared map and the no-data layout.
                            list.clear();
                            adapter = new LocusAdapter(LocusActivity.this, list);
                            mListView.setAdapter(adapter);
                            //清空覆盖物
                            if(aMap!=null){
                                aMap.clear();
                            }
                            ll_no_data.setVisibility(View.VISIBLE);
                        }
                    }else{
                        // A non-success message is handled the same way as an empty history.
                        list.clear();
                        adapter = new LocusAdapter(LocusActivity.this, list);
                        mListView.setAdapter(adapter);
                        //清空覆盖物
                        if(aMap!=null){
                            aMap.clear();
                        }
                        ll_no_data.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException | NumberFormatException e) {
                    // On a parse error the map is cleared and the no-data layout is shown.
                    e.printStackTrace();
                    //清空覆盖物
                    if(aMap!=null){
                        aMap.clear();
                    }
                    ll_no_data.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network failure empties the list and the map and shows a toast, but it does
                // not show the no-data layout.
                HelpUtils.hideDialog();
                list.clear();
                adapter = new LocusAdapter(LocusActivity.this, list);
                mListView.setAdapter(adapter);
                //清空覆盖物
                if(aMap!=null){
                    aMap.clear();
                }
                HelpUtils.showToast(LocusActivity.this, "网络异常");
            }
        });
    }

    /** 添加覆盖物
     * @param list
     */
    public void addMarkersToMap(List<HashMap<String, String>> list){
        if(aMap!=null){
            //清空覆盖物
            aMap.clear();
        }
        if(list!=null || list.size()>=0){
            for(int i= 0; i<list.size(); i++){
                LatLng latLng =new LatLng(Double.parseDouble(""+list.get(i).get("lat")), Double.parseDouble(list.get(i).get("lng")));
                // The first point centres the camera at zoom level 12, flags row 0, and gets the
                // icon_downche icon; every later point gets circle_map.
                if(i==0) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
                    //设置列表焦点
                    setListViewFocus(i);
                    markerOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_downche))
                            .position(latLng).draggable(true);
                }else{
                    markerOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.circle_map))
                            .position(latLng).draggable(true);
                }
                markerOptionsList.add(markerOptions);
                // The title is the formatted time and the snippet is the address, which render
                // copies into the popup.
                markerOptions.title(list.get(i).get("pTime")).snippet(list.get(i).get("address"));
            }
            markers=aMap.addMarkers(markerOptionsList, true);
            if(markers!=null && markers.size()>0){
                if(markers.get(0) instanceof Marker){
                    // The info window of the first point opens once the markers are on the map.
                    markers.get(0).showInfoWindow();
                }
            }
        }
    }

    /** 画出轨迹
     * @param list
     */
    public void drawLine(List<HashMap<String, String>> list){
        // One polyline through every point in list order, 8 wide, in the main colour resource. It
        // has to be drawn again after any aMap.clear().
        if(list!=null || list.size()>=1){
            PolylineOptions options = new PolylineOptions();
            options.width(8);
            options.color(getResources().getColor(R.color.main));
            for (int i = 0; i < list.size(); i++) {
                LatLng latLng = new LatLng(Double.parseDouble(list.get(i).get("lat")),
                        Double.parseDouble(list.get(i).get("lng")));
                options.add(latLng);
            }
            aMap.addPolyline(options);
        }
    }

    /** 设置选中marker
     * @param index
     */
    public void setFocusMarker(int index){
        // Icons are not swapped on the existing markers; the whole map is cleared and rebuilt from
        // list.
        if(aMap!=null){
            //清空覆盖物
            aMap.clear();
            markerOptionsList.clear();
        }
        if(list!=null || list.size()>=0){
            for(int i= 0; i<list.size(); i++){
                LatLng latLng =new LatLng(Double.parseDouble(""+list.get(i).get("lat")), Double.parseDouble(list.get(i).get("lng")));
                // For example, with index 3 of 10 points, marker 3 gets icon_downche and row 3
                // gets isChecked "1", while the other nine get circle_map and "0".
                if(i==index) {
                    //设置listview获取焦点
                    setListViewFocus(i);
                    markerOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_downche))
                            .position(latLng).draggable(true);
                }else{
                    markerOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.circle_map))
                            .position(latLng).draggable(true);
                }
                markerOptions.title(list.get(i).get("pTime")).snippet(list.get(i).get("address"));
                markerOptionsList.add(markerOptions);
            }
            markers=aMap.addMarkers(markerOptionsList, true);
            if(markers!=null && markers.size()>0){
                if(markers.get(index) instanceof Marker){
                    markers.get(index).showInfoWindow();
                }
            }
            //画线
            drawLine(list);
        }
    }

    private void setListener() {
        // A row tap flags the row and then rebuilds the markers; setFocusMarker sets the same
        // row's flag a second time.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //设置列表获取焦点
                setListViewFocus(position);
                //设置覆盖物
                setFocusMarker(position);
            }

        });
    }

    /** 设置listview获取焦点
     * @param position
     */
    private void setListViewFocus(int position){
        // When position is in range, exactly one row gets "1". A position outside the list leaves
        // every row at "0".
        for(int i=0; i<list.size(); i++){
            if(i==position){
                list.get(i).put("isChecked", "1");
            }else{
                list.get(i).put("isChecked", "0");
            }
        }
        // adapter is set by getData, so this call only works after a response has arrived.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_head_back:
                finish();
                break;
            case R.id.btn_head_setting:
                // Sends today's date and the last chosen range. Request code 33 is matched in
                // onActivityResult.
                Intent intent = new Intent(this, CaldroidSettingActivity.class);
                intent.putExtra("default", defaultDate);
                intent.putExtra("startDate", startDate);
                intent.putExtra("endDate", endDate);
                startActivityForResult(intent, 33);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case 33:
                // Only result code 18 carries a range. The dates are stored either way, but a new
                // request is made only when both pass HelpUtils.isnotNull.
                if(resultCode==18){
                    startDate = data.getStringExtra("startDate");
                    endDate = data.getStringExtra("endDate");
                    Log.e("时间--", startDate+","+endDate);
                    if(HelpUtils.isnotNull(startDate) && HelpUtils.isnotNull(endDate)){
                        getData(adviceId, startDate, endDate);
                    }
                }
                break;
        }
    }

    /**
     * 自定义infowinfow窗口
     */
    @Override
    public View getInfoWindow(Marker marker) {
        // Each call inflates a new popup and stores it in mPopView before render fills it.
        mPopView = getLayoutInflater().inflate(R.layout.position_locus_popview, null);
        marker.showInfoWindow();
        render(marker, mPopView);
        return mPopView;
    }

    /**
     * 自定义View并且绑定数据方法
     */
    public void render(Marker marker, View view) {
        // Reads through the mPopView field rather than the view parameter; getInfoWindow passes
        // the same object.
        tv_pop_time = (TextView) mPopView.findViewById(R.id.tv_pop_time);
        tv_pop_city = (TextView) mPopView.findViewById(R.id.tv_pop_city);
        String title = marker.getTitle();
        // A null title or snippet is shown as empty text.
        if(title!=null){
            SpannableString titleText = new SpannableString(title);
            tv_pop_time.setText(titleText);
        } else {
            tv_pop_time.setText("");
        }
        String snippet = marker.getSnippet();
        if(snippet!=null){
            SpannableString snippetText = new SpannableString(snippet);
            tv_pop_city.setText(snippetText);
        } else {
            tv_pop_city.setText("");
        }
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Unused while getInfoWindow returns a view, because AMap then uses that view as the whole
        // window.
        return null;
    }

    /**
     * Clicking an info window does nothing.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The clicked marker's position among the markers last added is its list row index; the
        // on-screen markers leave out those panned or zoomed off screen.
        if(markers!=null && markers.size()>0){
            for(int i=0; i<markers.size(); i++){
                if(markers.get(i).equals(marker)){
                    // There is no break, so the last equal marker wins. If no marker matches,
                    // currentIndex keeps its previous value.
                    currentIndex = i;
                }
            }
        }
        // Rebuilds the markers with the clicked one highlighted, in the same way as
        // setFocusMarker.
        if(aMap!=null){
            //清空覆盖物
            aMap.clear();
            markerOptionsList.clear();
        }
        // Unlike the other rebuilds, this one requires a non-empty list.
        if(list!=null && list.size()>0){
            for(int i= 0; i<list.size(); i++){
                LatLng latLng =new LatLng(Double.parseDouble(""+list.get(i).get("lat")), Double.parseDouble(list.get(i).get("lng")));
                if(i==currentIndex) {
                    //设置listview获取焦点
                    setListViewFocus(i);
                    markerOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.icon_downche))
                            .position(latLng).draggable(true);
                }else{
                    markerOptions = new MarkerOptions()
                            .icon(BitmapDescriptorFactory.fromResource(R.mipmap.circle_map))
                            .position(latLng).draggable(true);
                }
                markerOptions.title(list.get(i).get("pTime")).snippet(list.get(i).get("address"));
                markerOptionsList.add(markerOptions);
            }
            markers=aMap.addMarkers(markerOptionsList, true);
            if(markers!=null && markers.size()>0){
                // The info window is opened here explicitly, because returning true below stops
                // the map's default click handling.
                if(markers.get(currentIndex) instanceof Marker){
                    markers.get(currentIndex).showInfoWindow();
                }
            }
            //画线
            drawLine(list);
        }
        // Returning true marks the click as consumed.
        return true;
    }
    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // MapView has to receive the activity's lifecycle calls to pause and resume its rendering.
        mMapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops map rendering while the activity is not in the foreground.
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the map's resources together with the activity.
        mMapView.onDestroy();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the map state in the bundle that onCreate later hands to mMapView.onCreate.
        mMapView.onSaveInstanceState(outState);
    }
}
