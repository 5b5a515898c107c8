/*
 * Popup list of server addresses to pick from, built from a JSONArray of objects with "ip" and
 * "name". Each row shows "name:ip". Tapping a row copies that ip into the caller's EditText and
 * highlights the row. Dismissing the popup resets the caller's switch button background. ips and
 * ipNames are indexed by row position, and selectItemIndex decides which row getView draws as
 * selected.
 */
package com.galvovex.dps.base.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SwitchIPPopwindow extends PopupWindow {

    private Context mContext;

    private ArrayList<String> ips;
    private ArrayList<String> ipNames;

    /**
     * -1 matches no row position, so nothing is highlighted until a row is tapped.
     */
    private int selectItemIndex = -1;
    private int mWidth;
    private IpAdapter mIpAdapter;
    private EditText mEdtInputIp;
    private ImageView mSwitchIpButton;

    public SwitchIPPopwindow(Context context, JSONArray switchIparrays, int width, EditText edtInputIp, ImageView switchIpButton) {
        super(context);
        mWidth = width;
        ips = new ArrayList<String>();
        ipNames = new ArrayList<String>();
        this.mEdtInputIp = edtInputIp;
        this.mSwitchIpButton = switchIpButton;
        int length = switchIparrays.length();

        // Parsing stops at the first entry that throws, and entries before it are kept. For
        // example, with three entries where the second lacks "ip", only the first one is listed.
        for (int i = 0; i < length; ++i) {
            JSONObject jb;
            try {
                jb = switchIparrays.getJSONObject(i);
                ips.add(jb.getString("ip"));
                ipNames.add(jb.getString("name") + ":" + jb.getString("ip"));
            } catch (JSONException e) {
                e.printStackTrace();
                break;
            }
        }

        mContext = context;
        LayoutInflater mLayoutInflater = LayoutInflater.from(context);
        View contentView = mLayoutInflater.inflate(R.layout.switch_ip_popwindow_layout, null);
        setContentView(contentView);
        initView(contentView);

        // These settings, together with the background drawable set in initView, let a touch
        // outside the popup close it, which also fires the dismiss listener.
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
    }

    private void initView(View contentView) {
        ListView mListview = (ListView) contentView
                .findViewById(R.id.swith_ip_pop_listview);
        mIpAdapter = new IpAdapter();
        mListview.setAdapter(mIpAdapter);

        mListview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position indexes ips directly, because the adapter builds one row per
                // ips entry.
                mEdtInputIp.setText(ips.get(position));
                selectItemIndex = position;
                // Redrawing every row clears the previous highlight and applies the new one.
                mIpAdapter.notifyDataSetChanged();
            }
        });

        setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.setting_ip_list_bg));
        setWidth(AndroidUtils.transform(288));
        setHeight(AndroidUtils.transform(139));

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                // Runs on every dismissal, whether from a touch outside or a direct dismiss call.
                mSwitchIpButton.setBackgroundResource(R.drawable.setting_ip_switch_down);
            }
        });
    }

    class IpAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public IpAdapter() {
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            // The row count comes from ips, and getView reads ipNames at the same positions.
            return ips.size();
        }

        @Override
        public String getItem(int position) {
            return ips.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * View-holder pattern: a row is inflated and its child views are looked up once, then
         * cached in the tag and reused when the list recycles the row.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final IpListItemHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.switch_ip_list_item, null);
                holder = new IpListItemHolder();
                holder.name = (TextView) convertView
                        .findViewById(R.id.swithc_ip_list_item_name);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.swithc_ip_list_item_imageview);
                holder.relativeLayout = (RelativeLayout) convertView
                        .findViewById(R.id.swithc_ip_list_item);
                convertView.setTag(holder);
            } else {
                holder = (IpListItemHolder) convertView.getTag();
            }

            holder.name.setText(ipNames.get(position));

            // Both branches set the text colour, image and background, because a recycled row may
            // still carry the other style.
            if (selectItemIndex == position) {
                holder.name.setTextColor(Color.WHITE);
                holder.image.setImageResource(R.drawable.setting_ip_logo_s);
                holder.relativeLayout.setBackgroundResource(R.drawable.setting_ip_list_cell_s);
            } else {
                holder.name.setTextColor(mContext.getResources().getColor(R.color.dark_blue));
                holder.image.setImageResource(R.drawable.setting_ip_logo);
                holder.relativeLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            return convertView;
        }

        public class IpListItemHolder {
            TextView name;
            ImageView image;
            RelativeLayout relativeLayout;
        }
    }
}
