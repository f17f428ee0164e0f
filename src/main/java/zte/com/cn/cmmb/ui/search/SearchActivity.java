/*
 * Builds the program search form (a keyword box, a channel spinner and a date spinner) and, when
 * the button is pressed, packs the three choices into an Intent for SearchResultActivity. onCreate
 * binds the views and creates the channel adapter before filling the spinners, because
 * initChannelSpinnerData calls notifyDataSetChanged on that adapter. Channels are read through
 * ChannelLogic into a static name-to-service-ID map. Its keys fill the channel spinner after a
 * fixed first entry, and the click handler maps the chosen name back to its ID. A search with
 * every filter at its default is refused with a toast, and the soft keyboard is hidden before the
 * result screen starts.
 */
package zte.com.cn.cmmb.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.logic.ChannelLogic;
import zte.com.cn.cmmb.ui.MobileTVActivity;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;

public class SearchActivity extends MobileTVActivity {

    private String TAG = "SearchActivity";

    private Button search = null;

    private EditText searchText;

    private Spinner channelSpinner;

    private Spinner dateSpinner;

    // 下面存是频道ID和频道名称名列表
    private ArrayList<ServiceInfo> channelList = new ArrayList<ServiceInfo>();

    private ArrayAdapter<String> channelAdapter = null;

    private ArrayAdapter<CharSequence> dateAdapter = null;

    /**
     * Shared by every instance and cleared on each rebuild; it maps channel name to service ID, so
     * two channels with the same name keep only the later ID.
     */
    public static HashMap<String, String> channelMap = new HashMap<String, String>();

    /**
     * Backing list of channelAdapter: index 0 is the all-channels entry, and the rest follow the
     * HashMap key order, not the order of channelList.
     */
    private ArrayList<String> channelNameList = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        search = (Button) findViewById(R.id.search);
        search.setOnClickListener(searchListener);
        searchText = (EditText) findViewById(R.id.searchtext);
        channelSpinner = (Spinner) findViewById(R.id.channel_spinner);
        dateSpinner = (Spinner) findViewById(R.id.date_spinner);
        channelAdapter =
                new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, channelNameList);
        channelAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        channelSpinner.setAdapter(channelAdapter);
        // Date spinner positions become the searchDate number sent on; SearchResultActivity reads
        // 0 as all days and 1 to 3 as one day's index.
        initDateSpinnerData();
        initChannelSpinnerData();
    }

    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent searchIntent = new Intent(SearchActivity.this, SearchResultActivity.class);
            String searchKey = searchText.getText().toString();
            Log.e("lky", TAG + " searchIntent searchKey = " + searchKey);
            searchIntent.putExtra("searchKey", searchKey);
            String searchChannel;
            // Position 0 is the fixed first entry added in initChannelSpinnerData, so it gets the
            // code "0" instead of a map lookup.
            if (channelSpinner.getSelectedItemPosition() == 0) {
                searchChannel = "0"; // 0 代表全部频道
            } else {
                String searchChannelName = channelSpinner.getSelectedItem().toString();
                // The ID is found by the displayed name, which works because the spinner names are
                // exactly the map's keys.
                searchChannel = channelMap.get(searchChannelName);
            }
            Log.e("lky", TAG + " searchIntent searchChannel = " + searchChannel);
            searchIntent.putExtra("searchChannel", searchChannel);
            int searchDate = dateSpinner.getSelectedItemPosition();
            Log.e("lky", TAG + " searchIntent searchDate = " + searchDate);
            searchIntent.putExtra("searchDate", searchDate);
            // The reference comparison matches the literal assigned when position 0 is chosen.
            // With all channels, date 0 and an empty key nothing is filtered, so the toast asks
            // for a change and no screen starts.
            if (searchChannel == "0" && searchDate == 0 && searchKey.equals("")) {
                Toast.makeText(SearchActivity.this, R.string.toast_search_change,
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // 强制隐藏Android 输入法窗口
            InputMethodManager m =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            // Hiding the keyboard needs a window token, taken from the focused view; with no
            // focused view this step is skipped.
            View currentV = SearchActivity.this.getCurrentFocus();
            if (currentV != null) {
                Log.e("lky", "currentFocus is not null " + currentV.toString());
                m.hideSoftInputFromWindow(currentV.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }

            startActivity(searchIntent);
        }
    };

    /**
     * Refills channelList through ChannelLogic, then rebuilds the map and the name list from it.
     * Example: channels A with ID 11 and B with ID 12 give the map {A=11, B=12} and a list of the
     * all entry followed by A and B in HashMap order.
     */
    private void initChannelSpinnerData() {
        ChannelLogic.updateAllList(channelList);
        channelMap.clear();
        for (ServiceInfo channel : channelList) {
            channelMap.put(channel.name, channel.serviceID);
        }
        Log.e("lky", TAG + " after channellist init channel size = " + channelMap.size());
        channelNameList.clear();
        channelNameList.add("全部");
        channelNameList.addAll(channelMap.keySet());
        channelAdapter.notifyDataSetChanged();
    }

    /**
     * Entries come from the searchDate array resource; their positions are the date codes the
     * click handler sends.
     */
    private void initDateSpinnerData() {
        dateAdapter =
                ArrayAdapter.createFromResource(this, R.array.searchDate,
                        android.R.layout.simple_spinner_item);
        dateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dateSpinner.setAdapter(dateAdapter);
    }
}
