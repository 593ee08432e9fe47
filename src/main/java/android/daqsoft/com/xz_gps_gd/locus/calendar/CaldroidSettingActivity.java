/*
 * Shows a start time and an end time and lets the user change them through CaldroidActivity. The
 * values are prefilled from the "default" extra, and the startDate/endDate extras override them
 * when both are present. Tapping either row opens the calendar with request code 3, and a result
 * of 4 copies its dates into both fields. OK returns the shown texts with result code 18, and
 * reset puts the default back.
 */
package android.daqsoft.com.xz_gps_gd.locus.calendar;

import android.content.Intent;
import android.daqsoft.com.xz_gps_gd.R;
import android.daqsoft.com.xz_gps_gd.utils.HelpUtils;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaldroidSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView ivBack;
    private LinearLayout ll_time_start, ll_time_end;
    private TextView tv_start_time, tv_end_time;
    private Button btn_ok, btn_reset;

    private String defaultDate = "";
    private String startDate = "";
    private String endDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_caldroid_setting);
        // Any of these extras may be absent; HelpUtils.isnotNull guards their use in initView.
        defaultDate = getIntent().getStringExtra("default");
        startDate = getIntent().getStringExtra("startDate");
        endDate = getIntent().getStringExtra("endDate");
        initView();
    }

    public void initView() {
        findViewById(R.id.iv_head_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ll_time_start = (LinearLayout) findViewById(R.id.ll_time_start);
        ll_time_end = (LinearLayout) findViewById(R.id.ll_time_end);

        ll_time_end.setOnClickListener(this);
        ll_time_start.setOnClickListener(this);

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);

        btn_ok = (Button) findViewById(R.id.btn_time_ok);
        btn_reset = (Button) findViewById(R.id.btn_time_reset);
        btn_ok.setOnClickListener(this);
        btn_reset.setOnClickListener(this);

        if (HelpUtils.isnotNull(defaultDate)) {
            tv_start_time.setText(defaultDate);
            tv_end_time.setText(defaultDate);
        }

        // Checked after the default, so a full start/end pair takes precedence over it.
        if (HelpUtils.isnotNull(startDate) && HelpUtils.isnotNull(endDate)) {
            tv_start_time.setText(startDate);
            tv_end_time.setText(endDate);
        }
    }

    private Intent intent;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_time_start:
                // Both rows open the same calendar with no extras, and its result sets both fields
                // at once.
                intent = new Intent(this, CaldroidActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.ll_time_end:
                intent = new Intent(this, CaldroidActivity.class);
                startActivityForResult(intent, 3);
                break;
            case R.id.btn_time_ok:
                intent = new Intent();
                intent.putExtra("startDate", tv_start_time.getText().toString().trim());
                intent.putExtra("endDate", tv_end_time.getText().toString().trim());
                // Returns whatever the two text views show, including the default or an empty
                // text.
                setResult(18, intent);
                finish();
                break;
            case R.id.btn_time_reset:
                // Restores the default from the launch intent rather than the last calendar
                // result; the startDate/endDate fields keep their old values.
                tv_start_time.setText(defaultDate);
                tv_end_time.setText(defaultDate);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // CaldroidActivity sends code 4 only from its confirm step, along with an intent. Its
        // back-press result uses another code and is ignored here.
        if (requestCode == 3 && resultCode == 4) {
            startDate = data.getStringExtra("startDate");
            endDate = data.getStringExtra("endDate");
            tv_start_time.setText(startDate);
            tv_end_time.setText(endDate);
        }
    }
}
