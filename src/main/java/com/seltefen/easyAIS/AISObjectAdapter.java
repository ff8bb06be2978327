/*
 * Builds each row of the target list from an AISObject. It picks a SART layout or a ship layout by
 * the MMSI prefix, then fills the row with texts from the target and from the own ship that the
 * activity holds. The distance is worked out in nautical miles against the own ship and converted
 * when the unit is km. Speed and course are formatted by StNMEAUtils.
 */
package com.seltefen.easyAIS;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The rows of the target list: a ship's row, or a SART's row
 * @see TargetListActivity
 */
public class AISObjectAdapter extends ArrayAdapter<AISObject> {
	private TargetListActivity context;
	private int layoutResourceId;
	private int sartLayoutResourceId;
	private String distanceUnit;
	private String speedUnit;

	public AISObjectAdapter(TargetListActivity context, int layoutResourceId, int sartLayoutResourceId,
			ArrayList<AISObject> data, String distanceUnit, String speedUnit) {
		super(context, layoutResourceId, data);
		this.context = context;
		this.layoutResourceId = layoutResourceId;
		this.sartLayoutResourceId = sartLayoutResourceId;
		this.distanceUnit = distanceUnit;
		this.speedUnit = speedUnit;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AISObject ao = getItem(position);
		AISObject self = context.getSelf();
		// Stays empty when the target or the own ship has no valid position, or when there is no
		// own ship yet, so the row then shows no distance.
		String distance = "";
		if (ao.posOK() && self != null && self.posOK()) {
			double d = ao.getDistance(self);
			if (distanceUnit.equals("km")) {
				d *= 1.852;
			}
			// The comma is swapped for a dot because %.2f follows the default locale. For example,
			// 1.0994 nm × 1.852 = 2.036 km shows as "2.04 km".
			distance = String.format("%.2f", d).replace(",", ".") + " " + distanceUnit;
		}
		if (ao.isSart()) {
			View row = context.getLayoutInflater().inflate(sartLayoutResourceId, parent, false);
			((TextView) row.findViewById(R.id.aisSartValue1)).setText(ao.getMMSIText());
			((TextView) row.findViewById(R.id.aisSartValue2)).setText(distance);
			return row;
		}
		View row = context.getLayoutInflater().inflate(layoutResourceId, parent, false);
		// A target whose name has not come in yet keeps the empty default name, so it is listed by
		// its MMSI.
		String name = ao.getName().equals("") ? ao.getMMSIText() : ao.getName();
		((TextView) row.findViewById(R.id.aisRowInfoName)).setText(name);
		((TextView) row.findViewById(R.id.aisRowInfoValue1)).setText(ao.getMMSIText());
		((TextView) row.findViewById(R.id.aisRowInfoValue2)).setText(distance);
		((TextView) row.findViewById(R.id.aisRowInfoValue3)).setText(StNMEAUtils.sogString(ao.getSog(), speedUnit));
		((TextView) row.findViewById(R.id.aisRowInfoValue4)).setText(StNMEAUtils.cogString(ao.getCog()));
		return row;
	}
}
