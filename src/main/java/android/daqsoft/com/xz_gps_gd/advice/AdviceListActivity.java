/*
 * Lets the user pick one device from a server list and hands it back to the caller. onCreate reads
 * the advice and phone extras and binds views, then getData shows a progress dialog and requests
 * the device list. The callback parses the device array into id, user and phone maps and shows
 * them through AdviceAdapter. The ViewAnimator switches between the list (child 0), an empty or
 * unparsable reply (1) and a request error (2).
 */
package android.daqsoft.com.xz_gps_gd.advice;

import android.content.Intent;
import android.daqsoft.com.xz_gps_gd.R;
import android.daqsoft.com.xz_gps_gd.adapter.AdviceAdapter;
import android.daqsoft.com.xz_gps_gd.http.WebService;
import android.daqsoft.com.xz_gps_gd.http.WebServiceImpl;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdviceListActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView listView;
    private ImageView iv_add, iv_back;
    private List<HashMap<String, String>> list;
    private Intent intent;
    private ViewAnimator viewAnimator;
    private String adviceId = "";
    private String advicePhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_list);

        // Either extra is null if the caller did not set it; advicePhone is passed on to the
        // adapter as is.
        adviceId = getIntent().getStringExtra("advice");
        advicePhone = getIntent().getStringExtra("phone");

        // initView must run first, because it creates the list and finds the ViewAnimator that the
        // response callback writes to.
        initView();
        getData();
    }

    public void initView(){
        list = new ArrayList<>();
        listView = (ListView)findViewById(R.id.lv_advice);
        listView.setOnItemClickListener(this);
        iv_add = (ImageView)findViewById(R.id.iv_head_back);
        iv_back = (ImageView)findViewById(R.id.iv_head_back);
        viewAnimator = (ViewAnimator)findViewById(R.id.va_advice_list);

        iv_add.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    public void getData(){
        HelpUtils.showDialog(AdviceListActivity.this,"正在进行数据请求，请稍后…","数据获取出错，请稍后再试！",15);
        WebServiceImpl webService = new WebServiceImpl();
        // The string argument is sent as the user form field of the device-list request.
        webService.getUserDeviceList(AdviceListActivity.this, "997", new WebService.HttpResponseListener() {
            @Override
            public void onResult(String result) {
                Log.e("AdviceList--result", result);
                HelpUtils.hideDialog();
                // Child 0 is shown before parsing, and the branches below switch to child 1 when
                // the array is empty or the JSON is malformed.
                viewAnimator.setDisplayedChild(0);
                try {
                    JSONObject jObject = new JSONObject(result);
                    JSONArray jArray = jObject.getJSONArray("device");
                    // Rows are appended in array order, so list positions match the row positions
                    // passed to onItemClick.
                    if (null != jArray && jArray.length() > 0){
                        for (int i = 0; i < jArray.length(); i++){
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            map.put("id", jsonObject.getString("id"));
                            map.put("user", jsonObject.getString("user"));
                            map.put("phone", jsonObject.getString("phone"));
                            list.add(map);
                        }
                        listView.setAdapter(new AdviceAdapter(AdviceListActivity.this, list, advicePhone));
                    }else {
                        viewAnimator.setDisplayedChild(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    viewAnimator.setDisplayedChild(1);
                }
            }

            @Override
            public void onError(Call call, Exception e) {
                HelpUtils.hideDialog();
                viewAnimator.setDisplayedChild(2);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Log.e("onItem",""+i);
        intent = new Intent();
        intent.putExtra("advice", list.get(i).get("id"));
        intent.putExtra("phone", list.get(i).get("phone"));
        // The caller reads back result code 2 with the advice and phone extras, the same keys that
        // onCreate reads.
        setResult(2, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the header back icon is handled, and it closes without setting a result.
        switch (v.getId()){
            case R.id.iv_head_back:
                finish();
                break;
        }
    }
}
