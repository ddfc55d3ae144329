/*
 * Completion listener that fills the SettingsSubscribe licence status from a fetched document. It
 * stores the document's device list and its size on the screen object, then writes a status line
 * saying whether this device is in the list and how many licences are used. At or above
 * licenceAllowance it also calls onLicenceLimitReached. Only the activated case returns early;
 * every other case ends by showing logInText with the activate_licence string.
 */
package app.callbacks;

import android.view.View;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.SettingsSubscribe;

import java.util.ArrayList;

public final class SubscribeLicenceCallback implements OnCompleteListener<ha.f_2> {
    public SubscribeLicenceCallback (SettingsSubscribe subscribe, String deviceId) {
        this.subscribe = subscribe;
	    this.deviceId = deviceId;
    }

	public final SettingsSubscribe subscribe;
	public final String deviceId;

    @Override
	public final void onComplete(Task<ha.f_2> task) {

        if (task.isSuccessful()) {
	        ha.f_2 document = task.getResult() ;
	        //noinspection unchecked
            if (document != null && document.b()) {
		        subscribe.doc = (ArrayList<String>) document.c();

                if (subscribe.doc != null) {
	                // unusedCounter holds the list length, or 0 when there is no list, and feeds
	                // both the limit test and the message.
	                subscribe.unusedCounter = subscribe.doc.size();
                }
                else {
	                subscribe.unusedCounter = 0;
                }

                if (subscribe.doc != null && subscribe.doc.contains(deviceId)) {

                    String unusedText = "This device is activated. ";

                    if (subscribe.unusedCounter >= subscribe.licenceAllowance) {
	                    SettingsSubscribe.onLicenceLimitReached(subscribe) ;
                        unusedText += "You are using all allocated autoplay licences.";
                    }
                    else {
                        // Picks the singular only for exactly 1, so 0 reads "You have used 0
                        // autoplay licences."
                        if (subscribe.unusedCounter == 1) {
                            unusedText += "You have used " + subscribe.unusedCounter + " autoplay licence.";
                        }
                        else {
                            unusedText += "You have used " + subscribe.unusedCounter + " autoplay licences.";
                        }
                    }
	                // With an allowance of 3 and a list holding only this device, the text becomes
	                // "This device is activated. You have used 1 autoplay licence."
	                subscribe.deviceActivationStatusText.setText(unusedText);
                    subscribe.deviceActivationStatusText.setVisibility(View.VISIBLE) ;
                    // Returning here leaves logInText as it was, so an activated device gets no
                    // activation prompt.
                    return;
                }

                String unusedText = "This device is NOT activated. ";

                if (subscribe.unusedCounter >= subscribe.licenceAllowance) {
	                SettingsSubscribe.onLicenceLimitReached(subscribe) ;
                    unusedText += "You are already using all allocated autoplay licences.";
                }
                else {
                    if (subscribe.unusedCounter == 1) {
                        unusedText += "You have used " + subscribe.unusedCounter + " autoplay licence.";
                    }
                    else {
                        unusedText += "You have used " + subscribe.unusedCounter + " autoplay licences.";
                    }
                }
	            // Falls through to the visibility calls at the end, which show this text together
	            // with the activation prompt.
	            subscribe.deviceActivationStatusText.setText(unusedText);
            }
	        else {
		        subscribe.deviceActivationStatusText.setText("No licences have been used. This device does not have an autoplay licence assigned.");
	        }
        }
        else {
	        // A failed fetch still ends with the activation prompt below.
	        subscribe.deviceActivationStatusText.setText("Error getting autoplay licence details for this device.");
        }

        subscribe.deviceActivationStatusText.setVisibility(View.VISIBLE);
        subscribe.logInText.setVisibility(View.VISIBLE);
        subscribe.logInText.setText(R.string.activate_licence);
    }
}
