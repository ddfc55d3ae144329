/*
 * Runs as a short-lived screen that subscribes or unsubscribes the device to a Firebase Cloud
 * Messaging topic named in its launch intent, records the outcome in the "Settings" preferences
 * and closes. onCreate reads the extras into fields and checks connectivity; offline it shows a
 * message and finishes. Subscribing to an autoplay topic first goes through LicenceCheck via
 * startActivityForResult, and onActivityResult calls updateSubscription only on a "Licenced"
 * status; other changes call updateSubscription directly. After a successful autoplay subscribe a
 * dialog offers to make the stream the Main Masjid, while failures and notification changes end in
 * closeAndReturn, which reopens SettingsSubscribe for autoplay topics.
 */
package com.melsaro.imasjidlive;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import app.callbacks.AutoplayMountSaver;
import app.callbacks.RefreshAfterClickListener;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import androidx.core.text.HtmlCompat;

public class FirebaseActions extends AppCompatActivity
{
    public static final int DEFAULT_FLAG = 0;

    /**
     * Filled from the launch intent in onCreate and read later by the asynchronous completion
     * listeners; when streamDesc is null the topic name is shown in messages instead.
     */
    public String streamDesc, action, topic;
    /**
     * The "Settings" store holds a marker under each subscribed topic, its description under
     * "desc_" plus the topic, and the main masjid mount and description.
     */
    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_firebase_actions);

        Intent intent = FirebaseActions.this.getIntent();

        streamDesc = intent.getStringExtra("STREAMDDESC");
        action = intent.getStringExtra("SUBSCRIBE");
        topic = intent.getStringExtra("TOPIC");

        prefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        // true if we have a network to send requests
        boolean isOnLine = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // Below Android 10 the older NetworkInfo API decides; only a non-null, connected
            // active network counts as online, and any exception counts as offline.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                try {
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        isOnLine = true;
                        Log.i("update_status", "Network is available : true");
                    } else {
                        Log.i("update_status", "Network is available : FALSE ");
                    }
                } catch (Exception e) {
                    Log.i("update_status", "" + e.getMessage());
                    Log.i("update_status", "Network is available : FALSE ");
                }
            }else{
                // From Android 10 on, the device counts as online when the active network has any
                // of the five listed transports; this checks the transport type only, not whether
                // the network reaches the internet.
                NetworkCapabilities nc = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (nc != null && (nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || nc.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || nc.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)))
                {
                    isOnLine = true;
                }else{
                    Log.i("update_status", "Network is available : FALSE ");
                }
            }
        }
        else
        {
            Log.i("update_status", "Network is available : FALSE ");
        }

        // With action or topic missing, no request is sent.
        if (isOnLine)
        {
            if (action != null && topic != null) {
                // Only subscribing to a topic containing the short product name plus "_autoplay_"
                // needs a licence; with short name P, "P_autoplay_abc" goes to LicenceCheck, while
                // "P_notification_abc" or any unsubscribe goes straight to updateSubscription.
                if (action.equals("Subscribe") && topic.contains(this.getString(R.string.short_product_name) + "_autoplay_")) {
                    Intent subscriptionIntent = new Intent(this, com.melsaro.imasjidlive.LicenceCheck.class);
                    // Request code 5656 is matched in onActivityResult, which resumes with
                    // updateSubscription when the licence is granted.
                    startActivityForResult(subscriptionIntent, 5656);
                } else {
                    updateSubscription();
                }
            }
        }
        else
        {
            pb.a_2.b(this, "An internet connection is required to enable autoplay or notifications.", Toast.LENGTH_LONG).show();
            // Offline, the screen closes right away so no request is attempted.
            finish();
        }
    }

    public final void updateSubscription()
    {
        // Both messages stay empty when the topic contains neither the autoplay nor the
        // notification marker.
        String streamname, failureMsg = "", successMsg = "";

        if(streamDesc!=null)
        {
            // keep only the part of the description before the first comma
            String [] splitDesc = streamDesc.split(",", 2);
            // split with limit 2 gives at most two parts, so "Central Masjid, North Street"
            // becomes "Central Masjid"; without a comma the whole description is kept.
            streamname = splitDesc[0];
        }
        else
        {
            streamname = topic;
        }

        if(action != null && topic != null) {
            if (action.equals("Subscribe")) {
                if(topic.contains(this.getString(R.string.short_product_name) + "_autoplay_")) {
                    successMsg = "Autoplay (scanning) enabled for " + streamname;
                    failureMsg = "Failed to enable autoplay (scanning) for " + streamname;
                }
                else if(topic.contains(this.getString(R.string.short_product_name) + "_notification_")) {
                    successMsg = "Live notifications enabled for " + streamname;
                    failureMsg = "Failed to enable live notifications for " + streamname;
                }
                // Copied into final locals because the anonymous listener can only capture
                // effectively final variables, and failureMsg and successMsg are reassigned above.
                final String failureText = failureMsg;
                final String successText = successMsg;
                // subscribeToTopic completes asynchronously and the listener runs later on the
                // main thread, so this method returns before any preference is written.
                FirebaseMessaging.getInstance().subscribeToTopic(topic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                        String msg;

                        Toast toast;

                        if (!task.isSuccessful()) {
                            msg = failureText;
                            toast = pb.a_2.b(FirebaseActions.this, msg, Toast.LENGTH_SHORT);
                            toast.show();

                            // On failure no preference is written before closing.
                            closeAndReturn();
                        }
                        else
                        {
                            msg = successText;
                            SharedPreferences.Editor editor = prefs.edit();
                            // The "Subscribed" marker under the topic key and the description
                            // under "desc_" plus the topic record the subscription; apply writes
                            // them in the background.
                            editor.putString(topic, "Subscribed");
                            editor.putString("desc_" + topic, streamDesc);
                            editor.apply();

                            toast = pb.a_2.d(FirebaseActions.this, msg);
                            toast.show();

                            // Only autoplay topics ask about the Main Masjid; notification topics
                            // close at once.
                            if(topic.contains(getString(R.string.short_product_name) + "_autoplay_"))
                            {
                                AlertDialog.Builder alertDialogue = new AlertDialog.Builder(FirebaseActions.this);
                                String mainMasjidDescription = prefs.getString("main_masjid_desc", "");
                                String message;

                                // An empty or missing stored description selects the second
                                // wording, which has no line about replacing an existing Main
                                // Masjid.
                                if(mainMasjidDescription != null && !mainMasjidDescription.isEmpty())
                                {
                                    message = "Would you like to set <b>" + streamDesc + "</b> as your Main Masjid?<br><br>" +
                                            "This will replace <b>" + mainMasjidDescription + "</b> as your Main Masjid.<br><br>" +
                                            "The Main Masjid will autoplay even if another autoplay Masjid is playing.";
                                }
                                else
                                {
                                    message = "Would you like to set <b>" + streamDesc + "</b> as your Main Masjid?<br><br>" +
                                            "The Main Masjid will autoplay even if another autoplay Masjid is playing.<br><br>" +
                                            "Only one Masjid can be set as your Main Masjid.";
                                }

                                // The message is built as HTML so the stream names render in bold
                                // and br tags give line breaks.
                                alertDialogue.setMessage(HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_LEGACY));
                                // Not cancelable, so the dialog can only be left through Yes or
                                // No, each handled by a listener given this activity.
                                alertDialogue.setCancelable(false);
                                alertDialogue.setPositiveButton("Yes", new AutoplayMountSaver(FirebaseActions.this));
                                alertDialogue.setNegativeButton("No", new RefreshAfterClickListener(FirebaseActions.this));
                                alertDialogue.show();
                            }
                            else {
                                closeAndReturn();
                            }
                        }
                    }
                });
            }
            else if (action.equals("Unsubscribe"))
            {
                if(topic.contains(this.getString(R.string.short_product_name) + "_autoplay_"))
                {
                    successMsg = "Autoplay (scanning) disabled for " + streamname;
                    failureMsg = "Failed to disable autoplay (scanning) for " + streamname;
                }
                else if(topic.contains(this.getString(R.string.short_product_name) + "_notification_")){
                    successMsg = "Live notifications disabled for " + streamname;
                    failureMsg = "Failed to disable live notifications for " + streamname;
                }
                final String failureText = failureMsg;
                final String successText = successMsg;
                // Unlike subscribing, unsubscribing shows its toast and calls closeAndReturn
                // whether or not the request succeeded.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        String msg;
                        Toast toast;

                        if (!task.isSuccessful()) {
                            msg = failureText;
                            toast = pb.a_2.b(FirebaseActions.this, msg, Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            msg = successText;

                            // Removing the autoplay prefix recovers the mount name: with short
                            // name P, "P_autoplay_abc" gives "abc". A notification topic has no
                            // such prefix and stays unchanged, which is why the check below also
                            // requires the autoplay marker.
                            String streamNameShort = topic.replace(getString(R.string.short_product_name) + "_autoplay_", "");

                            String mainMasjidMount = prefs.getString("main_masjid_mount", "");

                            SharedPreferences.Editor editor = prefs.edit();
                            // Putting null removes the key, clearing the subscription marker and
                            // its description.
                            editor.putString(topic, null);
                            editor.putString("desc_" + topic, null);

                            // The Main Masjid entries are cleared only when the unsubscribed
                            // autoplay mount is the stored one, so a different Main Masjid is
                            // kept.
                            if(streamNameShort.equals(mainMasjidMount) && topic.contains(getString(R.string.short_product_name) + "_autoplay_"))
                            {
                                editor.putString("main_masjid_mount", null);
                                editor.putString("main_masjid_desc", null);
                            }

                            editor.apply();
                            toast = pb.a_2.c(FirebaseActions.this, msg,Toast.LENGTH_SHORT);
                        }

                        toast.show();
                        closeAndReturn();
                    }
                });
            }
        }
    }

    public final void closeAndReturn()
    {
        // Autoplay changes return to a new SettingsSubscribe screen; notification changes just
        // finish back to whatever screen opened this one.
        if(topic.contains(FirebaseActions.this.getString(R.string.short_product_name) + "_autoplay_")){
            Intent settingsSubscribeIntent= new Intent(FirebaseActions.this, com.melsaro.imasjidlive.SettingsSubscribe.class);
            startActivity(settingsSubscribeIntent);
        }
        finish();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only the LicenceCheck request started in onCreate is handled; its result carries a
        // status, a message and an allowance that defaults to 0.0 when absent.
        if (requestCode == 5656) {
            if (data != null) {

                String strLicenceStatus = data.getStringExtra("LICENCESTATUS");
                String strLicenceMessage = data.getStringExtra("LICENCEMESSAGE");
                Double dblAutoplayLicenceAllowance = data.getDoubleExtra("LICENCEALLOWANCE", 0.0d);

                // Only the exact status "Licenced" proceeds to the subscribe request.
                if (strLicenceStatus!=null && strLicenceStatus.equals("Licenced")) {
                    updateSubscription();
                }
                else
                {
                    if (strLicenceMessage != null) {

                        pb.a_2.b(this, this.getString(R.string.autoplay_activation_failure) + " " + strLicenceMessage, Toast.LENGTH_LONG).show();

                        // When the message equals the licence_count_exceeded string, the allowance
                        // is forwarded to ReviewLicenceUsage and this screen finishes without
                        // reopening SettingsSubscribe.
                        if (strLicenceMessage.equals(this.getString(R.string.licence_count_exceeded)))
                        {
                            Intent reviewLicenceUsageIntent = new Intent(this, com.melsaro.imasjidlive.ReviewLicenceUsage.class);
                            reviewLicenceUsageIntent.putExtra("AutoplayLicenceAllowance", dblAutoplayLicenceAllowance);
                            startActivity(reviewLicenceUsageIntent);
                            finish();
                        }
                        else{
                            closeAndReturn();
                        }

                    }
                    else
                    {
                        // With no status message, a generic activation error is shown before
                        // returning.
                        pb.a_2.b(this, this.getString(R.string.autoplay_activate_error), Toast.LENGTH_LONG).show();
                        closeAndReturn();
                    }
                }
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Pairs with the fade-in in onCreate so leaving this screen fades out.
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

}
