/*
 * Lists up to eleven distinct areas, each with an icon from MainSelectCourse.getCountryImage, and
 * lets the user tick preferred ones. The choice is saved as an int bitmask in shared preferences
 * under "preferred_area", where bit i is row i. onCreate loads the mask into the static
 * itemSelected array. Every tick, on the text or the checkbox, rebuilds and saves the whole mask
 * from that array.
 */
package com.mivinex.android.coupon.advance;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinex.android.coupon.R;
import com.mivinex.android.coupon.main.MainSelectCourse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdvancePreferredArea extends ListActivity
{
	/**
	 * 32 entries, one for each bit of the int mask.
	 */
	private static final int RES_AREAS = 32;
	private static final int MAX_AREAS = 12;

	private static int prefArea = 0;
	static boolean[] itemSelected = new boolean[RES_AREAS];
	private static int []areaList = new int[MAX_AREAS];

	public class PreferredAreaAdapter extends ArrayAdapter<String>
	{
		Context context;
		String[] values;
		List<Map> myData;

		public PreferredAreaAdapter(Context context, String[] values, List<Map> data)
		{
			super(context, R.layout.preferred_area_list, values);
			this.context = context;
			this.values = values;
			this.myData = data;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.preferred_area_list, parent, false);
			ImageView image = (ImageView)rowView.findViewById(R.id.preferredImage);
			final TextView textView = (TextView)rowView.findViewById(R.id.preferredText);
			final CheckBox checkBox = (CheckBox)rowView.findViewById(R.id.preferredCheck);
			// Tapping the text flips the checkbox, and setChecked also fires the change listener
			// below, which sets the same entry and saves again.
			textView.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					if(checkBox.isChecked())
					{
						checkBox.setChecked(false);
						itemSelected[position] = false;
					}
					else
					{
						checkBox.setChecked(true);
						itemSelected[position] = true;
					}
					savePreferredArea();
				}
			});
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					if(isChecked)
						itemSelected[position] = true;
					else
						itemSelected[position] = false;

					savePreferredArea();
				}
			});

			// Change icon and text for the current item in the ListView
			Map map = myData.get(position);
			image.setImageResource((Integer)map.get("icon"));
			textView.setText((String)map.get("title"));
			// The listener is already attached, so restoring the state here can also trigger a
			// save when it differs from the inflated default.
			checkBox.setChecked(itemSelected[position]);

			return rowView;
		}

		private void savePreferredArea()
		{
			// Example: rows 0 and 2 ticked give 1 | 4 = 5.
			int data = 0;

			for(int i = 0; i < values.length; i++)
				if(itemSelected[i])
					data |= 1 << i;

			SharedPreferences prefs = getSharedPreferences("GCore_Pref", MODE_PRIVATE);
			SharedPreferences.Editor ed = prefs.edit();
			ed.putInt("preferred_area", data);
			// commit writes the preferences before returning.
			ed.commit();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = getSharedPreferences("GCore_Pref", MODE_PRIVATE);
		prefArea = prefs.getInt("preferred_area", 0);
		// getData indexes this array by row position, so it needs at least as many entries as
		// there are rows.
		areaList = MainSelectCourse.getCountryImage();
		List<Map> myData = getData();
		String values[] = new String[myData.size()];
		for(int i = 0; i < myData.size(); i++)
			values[i] = new String((String)myData.get(i).get("title"));

		// Example: a stored mask of 5 ticks rows 0 and 2 and clears every other row.
		for(int i = 0; i < values.length; i++)
			if((prefArea >> i & 1) == 1)
				itemSelected[i] = true;
			else
				itemSelected[i] = false;

		setListAdapter(new PreferredAreaAdapter(this, values, myData));
	}

	protected List getData()
	{
		List<Map> myData;

		myData = new ArrayList();
		CharSequence []str_select_area = getResources().getTextArray(R.array.str_select_area);
		if(str_select_area != null)
		{
			int ix = 0;
			Map<String,Boolean> bookMark = new HashMap<String,Boolean>();

			for(int i = 0; i < str_select_area.length; i++)
			{
				// Each entry is split on "//"; the first part is the title and the last part is
				// kept as "area".
				String[] area = str_select_area[i].toString().split("//");
				String txt = area[0];
				if(txt == null) continue;

				// Repeated titles are skipped, so ix counts only distinct rows and each bit stays
				// matched to one row.
				if(bookMark.get(txt) == null)
				{
					Map<String,Object> temp = new HashMap<String,Object>();
					temp.put("icon", areaList[ix]);
					temp.put("title", txt);
					temp.put("area", area[area.length - 1]);
					if((prefArea >> ix & 1) == 1)
						temp.put("checked", true);
					else
						temp.put("checked", false);
					myData.add(temp);

					bookMark.put(txt, true);

					ix++;
					// Stops once eleven distinct rows exist.
					if(ix >= (MAX_AREAS - 1))
						break;
				}
			}
		}
		return myData;
	}
}
