/*
 * Binds a list of string pairs to a two-line row layout, reusing the recycled row when the list
 * hands one back.
 */
package zte.com.cn.cmmb.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The settings rows: each {label, value} pair is shown in the two lines of the row layout.
 */
public class SetAdapter extends ArrayAdapter<String[]> {
	/**
	 * Layout id kept for inflating new rows; that layout must contain text1 and text2 views.
	 */
	private int resource;

	public SetAdapter(Context context, int resource, ArrayList<String[]> data) {
		super(context, resource, data);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		// Each item needs at least two elements: index 0 fills text1 and index 1 fills text2, so a
		// shorter array throws.
		String[] row = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(row[0]);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(row[1]);
		return convertView;
	}
}
