package com.gartedex.aclient.documents.request;

import android.content.Context;

import com.gartedex.aclient.DatabaseHelper;

/**
 * The product choice filter (hide products without remains, without prices), kept in sys_params
 * between openings.
 */
class FilterSettings {
	final Context context;
	boolean hideNullRemains = false;
	boolean hideNullPrices = false;

	FilterSettings(Context context) {
		this.context = context;
	}

	final void load() {
		hideNullRemains = DatabaseHelper.getParam(context, "pc_hideNullRemains", false, Boolean.class);
		hideNullPrices = DatabaseHelper.getParam(context, "pc_hideNullPrices", false, Boolean.class);
	}

	final void save() {
		DatabaseHelper.putParam(context, "pc_hideNullRemains", hideNullRemains, Boolean.class);
		DatabaseHelper.putParam(context, "pc_hideNullPrices", hideNullPrices, Boolean.class);
	}
}
