/*
 * Routes Handler messages for a BaseActivity: what 0 calls onLoadComplete, and 11 or 12 show the
 * error dialog only when the activity implements ResultCallback; every message counts as handled
 * because true is always returned.
 */
package de.rennotia.android.activities;

import android.os.Handler;
import android.os.Message;

final class ActivityMessageHandler implements Handler.Callback {
	
	final BaseActivity activity;
	
	ActivityMessageHandler(BaseActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean handleMessage(Message msg) {
        switch(msg.what) {
        case 0:
            this.activity.activity.onLoadComplete();
        	break;      	
    	case 11:
    	case 12:
    		if(this.activity.activity instanceof ResultCallback) {
        		this.activity.showErrorDialog((ResultCallback)this.activity.activity, null);                    		
    		}
    		break;
        }
        
        return true;
	}
}
