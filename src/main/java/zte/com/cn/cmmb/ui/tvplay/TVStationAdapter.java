/*
 * Feeds a Gallery with one text label per channel id. Positions follow the order of the given id
 * list. Each label's text comes from MobileTVLogic.getChannelName, and getItem looks the id up in
 * the shared FusionField.allChannelMap. The label whose position equals TVPlayActivity.curItemNum
 * is drawn with the focused background and black text.
 */
package zte.com.cn.cmmb.ui.tvplay;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.TextView;

import java.util.ArrayList;

import zte.com.cn.cmmb.R;
import zte.com.cn.cmmb.fusion.FusionField;
import zte.com.cn.cmmb.logic.MobileTVLogic;
import zte.com.cn.cmmb.uimodel.datastructure.ServiceInfo;

public class TVStationAdapter extends BaseAdapter {

    private Context context;

    /**
     * The caller's list is kept by reference, so changes the caller makes to it change getCount
     * and the positions.
     */
    private ArrayList<String> channelIdList;

    public TVStationAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.channelIdList = list;

    }

    @Override
    public int getCount() {
        return channelIdList.size();
    }

    @Override
    public Object getItem(int position) {
        // If the shared map is null, an empty ServiceInfo is returned instead.
        return FusionField.allChannelMap != null
                ? FusionField.allChannelMap.get(channelIdList.get(position))
                : new ServiceInfo();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is ignored and a new view is built on every call, so the highlight of a
        // reused view can never carry over to another position.
        TextView textView = new TextView(context);
        textView.setText(MobileTVLogic.getChannelName(channelIdList.get(position)));
        Gallery.LayoutParams lp = new Gallery.LayoutParams(
                Gallery.LayoutParams.WRAP_CONTENT, 39);
        textView.setLayoutParams(lp);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setTextColor(Color.WHITE);
        if (TVPlayActivity.curItemNum == position) {
            textView.setBackgroundResource(R.drawable.tv_gallery_focused);
            textView.setTextColor(Color.BLACK);
        }
        // The tag holds the channel id so that click or selection handlers can read it from the
        // view.
        textView.setTag(channelIdList.get(position));

        return textView;
    }

}
