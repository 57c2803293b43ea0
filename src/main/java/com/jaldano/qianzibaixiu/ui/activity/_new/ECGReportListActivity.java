/*
 * Shows a pull-to-refresh list of ECG measurement records fetched from the server. initUI binds
 * the list and the refresh layout, initData builds the row adapter and starts the first load, and
 * load sends a GET request whose parsed records replace or extend the adapter's list before both
 * refresh animations are stopped. Each row shows the measure time and either the normal label or
 * the names of the flagged abnormalities, and tapping a row opens the full report for that record.
 * initData and initEvent use lvHistory, so they rely on initUI having run first. Item mirrors the
 * JSON response that JsonUtil parses.
 */
package com.jaldano.qianzibaixiu.ui.activity._new;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.footer.LoadingView;
import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;
import com.jaldano.qianzibaixiu.R;
import com.jaldano.qianzibaixiu.adapter.MyBaseAdapter;
import com.jaldano.qianzibaixiu.ui.activity.ReportAll_Activity;
import com.jaldano.qianzibaixiu.ui.activity.base.BaseActivity;
import com.jaldano.qianzibaixiu.ui.fragment.Ecg_abnormality;
import com.jaldano.qianzibaixiu.utils.HttpParmasUtil;
import com.jaldano.qianzibaixiu.utils.HttpRequest;
import com.jaldano.qianzibaixiu.utils.JsonUtil;

import java.util.List;

public class ECGReportListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView lvHistory;
    private TwinklingRefreshLayout refreshLayout;

    /**
     * Opens this screen with an explicit intent and no extras.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ECGReportListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ecgreportlist);
        setTitle(getString(R.string.ecg_his));
        setLeftViewWillBack();
    }

    @Override
    protected void initEvent() {
        lvHistory.setOnItemClickListener(this);
    }

    private MyBaseAdapter<Item.DataBean> adapter;

    @Override
    protected void initData() {
        // Each call inflates a new row view and fills it from the record at that position.
        adapter = new MyBaseAdapter<Item.DataBean>(this) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = getLayoutInflaterView(R.layout.item_ecg);
                Item.DataBean item = getItem(position);
                TextView tvTitle = ViewHolder.get(view, R.id.tvTitle);
                TextView tvSub = ViewHolder.get(view, R.id.tvSub);
                tvTitle.setText(item.getMeasure_time());
                // Only is_abnormal == 0 counts as normal; any other value takes the abnormality
                // branch, even if every flag in getAnalyze is 0, which leaves the subtitle empty.
                if (item.is_abnormal == 0) {
                    tvSub.setText(R.string.normal);
                    tvSub.setTextColor(0xFF222222);
                } else {
                    // Flag order and Ecg_abnormality.Analyzes must line up by index. For example,
                    // with analyze {0,1,0,0,2,0}, the names at Analyzes[1] and Analyzes[4] are
                    // appended, each followed by a tab.
                    int[] analyze = item.getAnalyze();
                    StringBuffer buffer = new StringBuffer();
                    for (int i = 0; i < analyze.length; i++) {
                        if (analyze[i] != 0) {
                            buffer.append(getString(Ecg_abnormality.Analyzes[i]))
                                    .append("\t");
                        }
                    }
                    tvSub.setText(buffer);
                    // Abnormal rows use a different text colour from normal rows.
                    tvSub.setTextColor(0xFFFF0000);
                }
                return view;
            }
        };
        lvHistory.setAdapter(adapter);
        // The first display uses type 2, so it replaces whatever the adapter held.
        load(2);
    }

    @Override
    protected void initUI() {
        lvHistory = (ListView) findViewById(R.id.lvHistory);
        refreshLayout = (TwinklingRefreshLayout) findViewById(R.id.refresh);
        refreshLayout.setHeaderView(new ProgressLayout(this));
        refreshLayout.setBottomView(new LoadingView(this));
        refreshLayout.setOnRefreshListener(refreshListener);
    }

    private int compare = 0;

    /**
     * Pull-down and pull-up both run the same full reload with type 2, so the list is replaced
     * rather than extended.
     */
    private RefreshListenerAdapter refreshListener = new RefreshListenerAdapter() {
        @Override
        public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
            compare = 0;
            load(2);
        }

        @Override
        public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
            compare = 0;
            load(2);
        }
    };

    // type 1 appends the loaded items, type 2 replaces the list
    private void load(final int type) {
        HttpRequest.request(true, new HttpRequest.OnHttpResponse() {
            @Override
            public void onHttpResponse(boolean isError, int code, String json) {
                if (!isError) {
                    // The nested private field data can be read directly because Item is a member
                    // of this class.
                    Item item = JsonUtil.create(json, Item.class);
                    List<Item.DataBean> data = item.data;
                    if (refreshLayout != null) {
                        if (type == 1) {
                            adapter.addList(data);
                        } else if (type == 2) {
                            adapter.setList(data);
                        }
                    }
                }
                // Both finish calls run on success and on failure, so the spinner stops whichever
                // gesture started the load.
                refreshLayout.finishLoadmore();
                refreshLayout.finishRefreshing();
            }
        }, HttpParmasUtil.TYPE_GET, "https://api.app-service.example/ecg/list?",
                HttpParmasUtil.GET.ECG_LIST(0, 100, type)
        );
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position maps straight to the adapter item, because the list has no header
        // views.
        Item.DataBean item = adapter.getItem(position);
        // Passes the six abnormality flags, the six HRV values and the nerve value to the report
        // screen, in the orders fixed by DataBean.
        ReportAll_Activity.startActivity(this, item.getAnalyze(), item.getHRV_des(), item.getHrv());
    }

    /**
     * Holds the response envelope: ret, message and timestamp are kept, but only data is read on
     * this screen.
     */
    static class Item {
        private int ret;
        private String message;
        private int timestamp;
        private List<DataBean> data;

        public int getRet() {
            return ret;
        }

        public void setRet(int ret) {
            this.ret = ret;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(int timestamp) {
            this.timestamp = timestamp;
        }

        public List<DataBean> getData() {
            return data;
        }

        public void setData(List<DataBean> data) {
            this.data = data;
        }

        /**
         * One measurement record; its public field names are kept as they stand, because the
         * getters below pack them into fixed-order arrays.
         */
        public static class DataBean {
            public int user_id;
            public String measure_time;
            public int is_abnormal;
            public int arrhythmia;
            public int tachycardia;
            public int bradycardia;
            public int asystole;
            public int missed_beat;
            public int premature;
            public int psy_stress;
            public int phy_stree;
            public int stress_index;
            public int phy_quality;
            public int heart_func_age;
            public int heart_rate;
            public double nerve;

            // order matches Ecg_abnormality.Analyzes
            public int[] getAnalyze() {
                return new int[]{arrhythmia, tachycardia, bradycardia, asystole, missed_beat, premature};
            }

            /**
             * Packs the six HRV-related values in a fixed order for ReportAll_Activity.
             */
            public int[] getHRV_des() {
                return new int[]{psy_stress, phy_stree, stress_index, phy_quality, heart_func_age, heart_rate};
            }

            /**
             * Narrows nerve from double to float, so it keeps only float precision.
             */
            public float getHrv() {
                return (float) nerve;
            }

            public String getMeasure_time() {
                return measure_time;
            }
        }
    }
}
