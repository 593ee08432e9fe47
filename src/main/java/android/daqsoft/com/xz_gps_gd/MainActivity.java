/*
 * Map screen that shows the latest reported position of one selected device, identified by
 * adviceId and advicePhone. Each onResume, and the position button, calls getData. getData fetches
 * the realtime address, converts the coordinates with HelpUtils.transLatLngToGD and redraws a
 * single marker whose info window shows the time and address. The menu opens AdviceListActivity
 * for a result that replaces the selected id and phone. Other buttons open LocusActivity with the
 * same extras or place a call. MapView lifecycle calls are forwarded so the map tracks the
 * activity.
 */
package android.daqsoft.com.xz_gps_gd;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.daqsoft.com.xz_gps_gd.advice.AdviceListActivity;
import android.daqsoft.com.xz_gps_gd.http.WebService;
import android.daqsoft.com.xz_gps_gd.http.WebServiceImpl;
import android.daqsoft.com.xz_gps_gd.locus.LocusActivity;
import android.daqsoft.com.xz_gps_gd.utils.Address;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter, AMap.OnInfoWindowClickListener {

    private MapView mMapView;
    private AMap mAMap;
    /**
     * Rebuilt on every addMarkersToMap call; its title and snippet carry the position time and
     * address into the info window.
     */
    private MarkerOptions markerOptions;// marker覆盖物
    private View mPopView;// 弹窗视图
    private TextView tv_pop_time, tv_pop_city;

    /**
     * Both are set in the getData callback; addMarkersToMap reads address for the marker title, so
     * address must be assigned before it is called.
     */
    private LatLng latLng;
    private Address address;

    private ImageView iv_menu;
    private TextView tv_device, tv_btn_guiji, tv_btn_phone, tv_btn_position;

    /**
     * Default device id and phone, used until onActivityResult replaces them.
     */
    private String adviceId = "2182";
    private String advicePhone = "17000000000";

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mMapView = (MapView) findViewById(R.id.main_map);
        // The map view must receive onCreate with the saved state before initMap asks it for its
        // AMap.
        mMapView.onCreate(savedInstanceState);

        initView();
        initMap();
    }

    /**
     * 界面初始化
     */
    public void initView() {
        mPopView = getLayoutInflater().inflate(R.layout.position_locus_popview, null);
        tv_pop_time = (TextView) mPopView.findViewById(R.id.tv_pop_time);
        tv_pop_city = (TextView) mPopView.findViewById(R.id.tv_pop_city);

        iv_menu = (ImageView) findViewById(R.id.iv_main_menu);
        tv_device = (TextView) findViewById(R.id.tv_main_device);
        tv_btn_guiji = (TextView) findViewById(R.id.tv_main_guiji);
        tv_btn_phone = (TextView) findViewById(R.id.tv_main_phone);
        tv_btn_position = (TextView) findViewById(R.id.tv_main_position);

        iv_menu.setOnClickListener(this);
        tv_btn_guiji.setOnClickListener(this);
        tv_btn_phone.setOnClickListener(this);
        tv_btn_position.setOnClickListener(this);
        tv_device.setText(advicePhone);
    }

    /**
     * 地图参数设置
     */
    public void initMap() {

        // The AMap is fetched once and then reused for all listener and marker calls.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
        }
        mAMap.getUiSettings().setZoomControlsEnabled(false);// 去掉缩放按钮
        mAMap.setOnInfoWindowClickListener(this);// 信息窗口点击监听
        mAMap.setInfoWindowAdapter(this);// 信息窗口内容定制
        mAMap.setOnMarkerClickListener(this);// 覆盖物点击事件

    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();

        // Data is requested every time the screen returns to the foreground, not only on first
        // creation.
        getData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 添加覆盖物至地图上
     */
    private void addMarkersToMap(LatLng latLng) {
        if (mAMap != null) {
            // Clearing removes every earlier marker, so at most one position is shown at a time.
            mAMap.clear();
        }
        if (HelpUtils.isnotNull(latLng)) {
            markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.home_icon_position)).position(latLng).draggable(false);
            // Title holds the position time and snippet the address; render reads them back when
            // the info window is built.
            markerOptions.title(address.getPstionTime()).snippet(address.getAddress());

            // The camera is centred first and then set to zoom level 12, so each refresh has the
            // same scale.
            mAMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
            mAMap.moveCamera(CameraUpdateFactory.zoomTo(12f));// 设置缩放级别

            Marker marker = mAMap.addMarker(markerOptions);// 添加覆盖物至地图上
            // Showing the info window makes the map call getInfoWindow, which builds the custom
            // bubble.
            marker.showInfoWindow();// 显示覆盖物的信息窗口
        }
    }

    /**
     * 获得实时用药人地址
     */
    public void getData() {
        // The dialog is hidden only on the success path inside the callback.
        HelpUtils.showDialog(MainActivity.this, "正在进行数据请求，请稍后…", "数据获取出错，请稍后再试！", 15);

        WebServiceImpl webService = new WebServiceImpl();
        webService.getNowAddress(MainActivity.this, adviceId, new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                Log.e("result", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Success is detected by the exact text of errorMessage, not by a status code.
                    if (jsonObject.getString("errorMessage").equals("获取成功")) {// 数据响应成功
                        JSONObject json = jsonObject.getJSONObject("realTime");
                        address = new Address();
                        address.setAddress(json.get("address") + "");
                        address.setLat(json.get("lat") + "");
                        address.setLng(json.get("lng") + "");
                        address.setPstionTime(json.get("pstionTime") + "");

                        // lat and lng come back as text and are parsed; a bad number raises
                        // NumberFormatException, caught below, and skips the marker. Index 0 of
                        // the result is latitude and index 1 is longitude.
                        double[] latlng = HelpUtils.transLatLngToGD(Double.parseDouble(json.get("lat") + ""), Double.parseDouble(json.get("lng") + ""));// 谷歌坐标转换为高德坐标
                        latLng = new LatLng(latlng[0], latlng[1]);
                        addMarkersToMap(latLng);
                        HelpUtils.hideDialog();
                    } else {
                        HelpUtils.showToast(MainActivity.this, "获取数据失败");
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Exception e) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_main_menu:// 服药人选择
                intent = new Intent(MainActivity.this, AdviceListActivity.class);
                intent.putExtra("advice", adviceId);
                intent.putExtra("phone", advicePhone);
                // Request code 1 is matched in onActivityResult, where result code 2 carries the
                // newly chosen id and phone.
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_main_guiji:// 查看轨迹
                intent = new Intent(MainActivity.this, LocusActivity.class);
                intent.putExtra("advice", adviceId);
                intent.putExtra("phone", advicePhone);
                startActivity(intent);
                break;
            case R.id.tv_main_phone:// 电话
                Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + advicePhone));
                // The call starts only if CALL_PHONE is already granted; otherwise the click does
                // nothing.
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    startActivity(phoneIntent);
                }
                break;
            case R.id.tv_main_position:// 重新定位
                getData();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == 2) {
                adviceId = data.getStringExtra("advice");
                advicePhone = data.getStringExtra("phone");
                getData();
                tv_device.setText(advicePhone);
            }
        }
    }

    /**
     * Time of the last Back press that showed the exit hint; 0 makes the first press always show
     * the hint.
     */
    private long exitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {// 点击手机的返回键
                // Only ACTION_UP is checked, so each press counts once. For example, a press at
                // 10000 ms shows the hint and a press at 11500 ms exits; a press at 12500 ms would
                // show the hint again.
                if ((System.currentTimeMillis() - exitTime) > 2000) {
                    HelpUtils.showToast(MainActivity.this, "再按一次退出程序");
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                    System.exit(0);
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default marker click handling.
        return false;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // 定制信息窗口气泡
        mPopView = getLayoutInflater().inflate(R.layout.position_locus_popview, null);
        marker.showInfoWindow();
        render(marker, mPopView);
        return mPopView;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * Copies the marker title into the time text and the snippet into the address text, using an
     * empty string when either is null.
     */
    public void render(Marker marker, View view) {
        tv_pop_time = (TextView) mPopView.findViewById(R.id.tv_pop_time);
        tv_pop_city = (TextView) mPopView.findViewById(R.id.tv_pop_city);

        String title = marker.getTitle();
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            tv_pop_time.setText(titleText);
        } else {
            tv_pop_time.setText("");
        }
        String snippet = marker.getSnippet();
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            tv_pop_city.setText(snippetText);
        } else {
            tv_pop_city.setText("");
        }
    }
}
