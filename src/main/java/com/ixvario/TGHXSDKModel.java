package com.ixvario;

import android.content.Context;

import com.ixvario.applib.model.DefaultHXSDKModel;
import com.ixvario.db.TGDBManager;

/**
 * The entity layer class that handles the setting of the chat module
 * 
 */

public class TGHXSDKModel extends DefaultHXSDKModel {

	public TGHXSDKModel(Context ctx) {
		super(ctx);

		// Message vibration is turned off as soon as the model is built.
		setSettingMsgVibrate(false);

	}

	/**
	 * Close the database when logging out
	 */
	public void closeDB() {
		TGDBManager.getInstance().closeDB();
	}

	@Override
	public boolean getUseHXRoster() {
		return false;
	}

	@Override
	public String getAppProcessName() {
		// The package name is used as the process name to match against.
		return context.getPackageName();
	}

	@Override
	public boolean isDebugMode() {
		return true;
	}
}
