/*
 * A dialog preference that, once confirmed, empties the tiempos and cubos tables through a
 * short-lived DbAdapter.
 */
package com.projects.pelayo.speedcubetimer;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class DeleteDialogPreference extends DialogPreference {

	private final Context context;
	
	public DeleteDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		}
	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
		
		Resources thisResources = context.getResources();
		
		boolean isTablet = thisResources.getBoolean(R.bool.isTablet);
		
		if(positiveResult){
			DbAdapter dbAdapter = new DbAdapter(context);
			dbAdapter.open();
			dbAdapter.deleteAllTiempos();
			dbAdapter.deleteAllCubos();
			dbAdapter.close();

			// On tablets the context must be a MainActivity: both its fragments are reloaded with
			// "NoID" and the activity is recreated. On phones nothing is reloaded here.
			if(isTablet){
				((MainActivity)context).cargarFragmentoTiempos("NoID");

				((MainActivity)context).cargarFragmentoCrono("NoID");

				((Activity) context).recreate();
			}
		}
		super.onDialogClosed(positiveResult);
	}	
	
	

}
