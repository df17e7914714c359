/*
 * Handles the results of sending a message in MessageListActivity. Every message first re-enables
 * the send button that MessageSendClickListener disabled. Message 1 shows a delivered toast and
 * calls onLoadComplete; 2 appends the Attachment in msg.obj to the activity's messages, shows the
 * list in place of the progress view and clears the input; 11 and 12 show the error dialog.
 */
package de.rennotia.android.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import de.rennotia.android.R;

import unnamed.Attachment;
import unnamed.MessageAdapter;

final class MessageListHandler implements Handler.Callback {
	
	final MessageListActivity activity;

	MessageListHandler(MessageListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean handleMessage(Message msg) {
    	Button button = ((Button)activity.findViewById(R.id.sendMessage));
    	button.setEnabled(true);
    	
    	switch(msg.what) {
        	case 1:
	    		Toast.makeText(activity.activity, R.string.messageToastDelivered, Toast.LENGTH_SHORT).show();  
        		this.activity.activity.onLoadComplete();
	    		break;
    		case 2:
    			Attachment att = (Attachment)msg.obj;
    			
    			activity.messages.add(att);
    					
    			// A new adapter over the whole message list is set each time instead of updating
    			// the old one.
    			MessageAdapter adapter = new MessageAdapter(
    					activity.activity, activity.messages);
    			
    			activity.listView.setAdapter(adapter);
    			// Scrolls to the newest message; with three messages getCount() - 1 selects row 2.
    			activity.listView.setSelection(adapter.getCount() - 1);
				activity.listView.setVisibility(View.VISIBLE);
				
		        Animation animFadeIn = AnimationUtils.loadAnimation(activity.activity,
		        		android.R.anim.fade_in);
		        activity.listView.startAnimation(animFadeIn);		        

		        View progressIndicator = activity.findViewById(R.id.progressView);
		        if(progressIndicator != null) {
		        	progressIndicator.setVisibility(View.GONE);
		        	
		        	Animation animFadeOut = AnimationUtils.loadAnimation(activity.activity,
		        			android.R.anim.fade_out);
		        	progressIndicator.startAnimation(animFadeOut);
		        }
	    		    			
    			// Confirms the send, then empties the input field for the next message.
    			Toast.makeText(activity.activity, R.string.messageToastSent, Toast.LENGTH_SHORT).show();
    			((EditText)activity.findViewById(R.id.messageinput)).setText("");
    			
    			break;
            case 11:
            case 12:
	    		activity.showErrorDialog((ResultCallback)activity.activity, 1);
	    		break;
		}
    	
        return true;
	}
};
