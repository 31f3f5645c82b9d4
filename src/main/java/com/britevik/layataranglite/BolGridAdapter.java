package com.britevik.layataranglite;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapts '|'-separated bol rows to grid cells, each with a beat header taken from headerLabels via
 * headerIndices.
 */
public class BolGridAdapter extends BaseAdapter{
	
	private Context context;
	private String[] lines;
	private Typeface typeface;
	int textSize;
	/**
	 * Header texts; every value in headerIndices must be a valid index here, 0 to 5.
	 */
	private static String headerLabels[] = { "x", "o", "2", "3", "4", "" };
	private ArrayList<Integer> cycle = null;
	private ArrayList<Integer> headerIndices = null;
	
	public BolGridAdapter(Context context, String bol, ArrayList<Integer> cycleIn, ArrayList<Integer> headerIndicesIn){
        this.context=context;
        cycle = cycleIn;
        headerIndices = headerIndicesIn;
        // load font
        typeface = TypefaceCache.loadTypeface("fonts/DroidHindi.ttf", context);
		// separate msg into lines i.e. split on |
		lines = bol.split("\\|");
		// replace runs of "S " by S with the run length as a small subscript
		String subS = "";
		String newSubS = "";
		String line = "";
		int i = 0;
		int j = 0, k = 0, lngst = 0;
		for (i = 0; i < lines.length; i++){
			line = lines[i];
			newSubS = line;
			// Longest runs go first so that a run of 20 is not eaten piecewise by shorter
			// patterns; runs longer than 20 stay partly split.
			for (k = 20; k >= 2; k--){				
				// build search string of 'S ' repeated k times
				subS = "";
				for (j = 0; j < k; j++){
					subS += "S ";					
				}
				// measuring form: the run counted as "Sn "
				newSubS = newSubS.replaceAll(subS, "Sn ");
				// replace substring in line with S small(k) 
				line = line.replaceAll(subS, "S<sub><small>" + k + "</small></sub> ");
			}
			lines[i] = line;			
		
			// use the measured length to set grid text size
			int ilen = newSubS.length();
			// lngst becomes the longest measured line, which sets one text size for every cell.
			if (lngst <= ilen) lngst = ilen;
		}
		// based on lngst length determine size
		textSize = 19;
		// Each three characters past 5 lowers the size by 1sp, from 19 down to a floor of 12; e.g.
		// a length of 12 gives 16.
		if (lngst > 5) textSize = 18;
		if (lngst > 8) textSize = 17;
		if (lngst > 11) textSize = 16;
		if (lngst > 14) textSize = 15;
		if (lngst > 17) textSize = 14;
		if (lngst > 20) textSize = 13;
		if (lngst > 23) textSize = 12;
	}
	
	@Override
	public int getCount() {
		return lines.length; 
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView tvTextView;			
		
		if(convertView==null)
		{			
			convertView = inflater.inflate(R.layout.gvitem, null);
		}
		tvTextView=(TextView) convertView.findViewById(R.id.grid_item_label);
		tvTextView.setTypeface(typeface);
		tvTextView.setText(Html.fromHtml(lines[position]));
		tvTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// The header cycles with the tala: with a cycle of 16, position 17 reads headerIndices at
		// 1. An empty cycle throws here.
		int i = position % cycle.size();
		int ix = headerIndices.get(i);
		tvTextView = (TextView) convertView.findViewById(R.id.grid_item_header);
		tvTextView.setText(headerLabels[ix]);
		return convertView;

		
	}
}
