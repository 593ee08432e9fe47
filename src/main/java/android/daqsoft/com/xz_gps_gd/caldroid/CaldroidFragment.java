/*
 * Extends the Caldroid calendar fragment in two ways: it adds a confirm button under the grid, and
 * it accepts date backgrounds before the fragment is attached. Background requests made while
 * getActivity() is null wait in backgroundResources and are applied in onAttach with the new
 * context. The confirm button reports through the Handler given to setHandler, which must be set
 * before the button is clicked.
 */
package android.daqsoft.com.xz_gps_gd.caldroid;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 日历，下方带确定按钮；确定时给 handler 发送 "msg" = "32156520"
 */
public class CaldroidFragment extends com.roomorama.caldroid.CaldroidFragment {

    private Handler handler;
    // 尚未 attach 时设置的背景资源
    private Map<Date, Integer> backgroundResources = new LinkedHashMap<Date, Integer>();

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setBackgroundResourceForDate(int backgroundRes, Date date) {
        if (getActivity() == null) {
            backgroundResources.put(date, backgroundRes);
        } else {
            setBackgroundDrawableForDate(ContextCompat.getDrawable(getActivity(), backgroundRes), date);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        for (Map.Entry<Date, Integer> entry : backgroundResources.entrySet()) {
            setBackgroundDrawableForDate(ContextCompat.getDrawable(context, entry.getValue()), entry.getKey());
        }
        // Cleared so each queued background is applied once; requests made after attach skip the
        // queue entirely.
        backgroundResources.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        // The calendar from the superclass is added first and the button last, so the button is
        // always the layout's final child.
        layout.addView(super.onCreateView(inflater, container, savedInstanceState));
        Button confirm = new Button(getActivity());
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message message = handler.obtainMessage();
                Bundle data = new Bundle();
                // The message carries only this fixed "msg" string and no selected date. It goes
                // through the handler's queue, so it is handled after the click returns rather
                // than inside it.
                data.putString("msg", "32156520");
                message.setData(data);
                handler.sendMessage(message);
            }
        });
        layout.addView(confirm);
        return layout;
    }
}
