package com.dalrolor.android.callreminder.activitys.share;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.dalrolor.android.callreminder.R;
import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.dalrolor.android.callreminder.utils.LocalyticsConstatnts;

/**
 * Screen offering two referral channels, a Facebook wall post and an SMS; both buttons share this
 * click listener.
 */
public class PostToFacebookActivity extends Activity implements View.OnClickListener {

    /**
     * log tag
     */
    private static final String TAG = "PostToFacebookActivity";

    /**
     * Facebook object
     */
    Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");

    /**
     * filename
     */
    String FILENAME = "AndroidSSO_data";

    /**
     * Preferences object
     */
    private SharedPreferences mPrefs;

    /**
     * Facebook Button
     */
    private Button btn_facebook;

    /**
     * SMS Button
     */
    private Button btn_sms;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set content view to be the main
        setContentView(R.layout.social_facebook);

        // find the facebook and sms buttons
        btn_facebook = (Button) findViewById(R.id.btn_social_facebook);
        btn_sms = (Button) findViewById(R.id.btn_social_sms);

        // set on click listener to the buttons
        btn_facebook.setOnClickListener(this);
        btn_sms.setOnClickListener(this);
    }

    /**
     * It will handle all facebook callback
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passing the login result to the Facebook object is what makes AuthCallbackObj get called
        // after a login done in another activity.
        super.onActivityResult(requestCode, resultCode, data);
        // force the call to be handled by the facebook object
        facebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Login to facebook
     */
    private void login() {
        // Asks for the publish_stream permission. On success AuthCallbackObj saves the token and
        // opens the wall post dialog.
        facebook.authorize(this, new String[]{"publish_stream"}, new AuthCallbackObj());
    }

    /**
     * Post message to the wall
     */
    private void postOnWall() {
        // Posts a link with a description taken from string resources. The outcome arrives in
        // PostDialogCallbackObj.
        Bundle parameters = new Bundle();

        // create message to post
        parameters.putString("link", getString(R.string.general_share_link));
        parameters.putString("description", getString(R.string.general_share_description));

        // post to facebook
        facebook.dialog(this, "stream.publish", parameters, new PostDialogCallbackObj());
    }

    @Override
    public void onClick(View v) {
        if (v == btn_facebook) {
            // track the facebook referral with Localytics
            CallReminderApplication.tagCRSession("Refer Facebook", LocalyticsConstatnts.getUidLocalyticsInfo(), this);

            // retrieve access token
            mPrefs = getPreferences(MODE_PRIVATE);
            // Restores what AuthCallbackObj.onComplete saved in this activity's private
            // preferences. A null token or zero expiry means nothing was saved, and the Facebook
            // object keeps its current values.
            String access_token = mPrefs.getString("access_token", null);
            long expires = mPrefs.getLong("access_expires", 0);

            // set access token
            if (access_token != null) {
                facebook.setAccessToken(access_token);
            }

            // set access expires
            if (expires != 0) {
                facebook.setAccessExpires(expires);
            }

            // A missing or expired session goes through login first, which posts once login
            // succeeds. A valid session posts directly.
            if (!facebook.isSessionValid()) {
                // session is not valid, try to authenticate
                CRLog.d(TAG, ".onCreate() # Session is not valid, we need to authenticate!");
                login();
            } else {
                // we have valid session
                CRLog.d(TAG, ".onCreate() # Session is valid, show the post-to-wall window!");
                //show the dialog on the wall to be posted
                postOnWall();
            }
        } else if (v == btn_sms) {
            // track the sms referral with Localytics
            CallReminderApplication.tagCRSession("Refer SMS", LocalyticsConstatnts.getUidLocalyticsInfo(), this);

            // "sms:" with no number opens the messaging app with no recipient, so the user picks
            // one. sms_body prefills the text.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", getResources().getString(R.string.refer_a_friend_message));
            startActivity(smsIntent);
        }
    }

    /**
     * Handle log in and authentication
     */
    class AuthCallbackObj implements Facebook.DialogListener {

        @Override
        public void onComplete(Bundle values) {
            // mPrefs is assigned in onClick before login is called. Saving the token lets the next
            // click skip login until the token expires.
            CRLog.d(TAG, "AuthCallbackObj.onComplete() # was called!");

            // save the access token
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString("access_token", facebook.getAccessToken());
            editor.putLong("access_expires", facebook.getAccessExpires());
            editor.commit();

            // if we got successful login
            postOnWall();
        }

        @Override
        public void onFacebookError(FacebookError e) {
            CRLog.w(TAG, "AuthCallbackObj.onFacebookError() # Could not login to facebook OE=" + e);
            Toast.makeText(PostToFacebookActivity.this, getString(R.string.facebook_not_login), Toast.LENGTH_LONG).show(); //$NON-NLS-1$
        }

        @Override
        public void onError(DialogError e) {
            CRLog.w(TAG, "AuthCallbackObj.onFacebookError() # Could not login to facebook OE=" + e);
            Toast.makeText(PostToFacebookActivity.this, getString(R.string.facebook_not_login), Toast.LENGTH_LONG).show(); //$NON-NLS-1$
        }

        @Override
        public void onCancel() {
            Toast.makeText(PostToFacebookActivity.this, getString(R.string.facebook_login_canceled), Toast.LENGTH_LONG).show(); //$NON-NLS-1$
            // Cancelling login clears all of this activity's preferences, including the saved
            // token, so the next click asks for login again.
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.clear().commit();
        }

    }

    /**
     * Listens for post dialog to return its parameters
     */
    class PostDialogCallbackObj implements Facebook.DialogListener {

        /**
         * The dialog reports errors, success and a cancelled form through onComplete, using keys
         * in values. An error key starts login again, and login posts again on success. A bundle
         * with none of these keys does nothing.
         */
        @Override
        public void onComplete(Bundle values) {
            Log.e(TAG, ".onComplete()");

            // do some logging
            CRLog.d(TAG, "PostDialogCallbackObj.onComplete() # Listing values... ");

            for (String key : values.keySet()) {
                CRLog.d(TAG, "PostDialogCallbackObj.onComplete() #\t\t" + key + "=" + values.getString(key));
            }

            // if we have errors
            // note: if we cancel post form, then error_code & error_msg will not be here,
            // but we will get "_" instead
            if (values.containsKey("error_code") || values.containsKey("error_msg")) {
                // error
                login();
            } else if (values.containsKey("post_id")) {
                // the message is posted
                Log.e(TAG, ".onComplete() Message was post on the wall!");
                Toast.makeText(PostToFacebookActivity.this,
                        getString(R.string.facebook_message_post), Toast.LENGTH_LONG).show();
                // The activity closes only after a post or a cancelled form. Errors and dialog
                // failures keep it open.
                finish();
            } else if (values.containsKey("_")) {
                Toast.makeText(PostToFacebookActivity.this, getString(R.string.facebook_posting_canceled), Toast.LENGTH_LONG)
                        .show(); //$NON-NLS-1$
                finish();
            }
        }

        @Override
        public void onFacebookError(FacebookError e) {
            CRLog.w(TAG, ".onFacebookError() # Could not post to wall! OE=" + e);
            Toast.makeText(PostToFacebookActivity.this, getString(R.string.facebook_fail_post), Toast.LENGTH_LONG)
                    .show(); //$NON-NLS-1$
        }

        @Override
        public void onError(DialogError e) {
            CRLog.w(TAG, ".onFacebookError() # Could not post to wall! OE=" + e);
            Toast.makeText(PostToFacebookActivity.this, getString(R.string.facebook_fail_post), Toast.LENGTH_LONG)
                    .show(); //$NON-NLS-1$
        }

        @Override
        public void onCancel() {
            Toast.makeText(PostToFacebookActivity.this, getString(R.string.facebook_message_not_post), Toast.LENGTH_LONG)
                    .show(); //$NON-NLS-1$
        }
    }
}
