/*
 * Offers two ways to share the app: a Facebook wall post and a prefilled SMS. For the Facebook
 * path, a click restores a saved access token and expiry from private preferences, then either
 * posts at once or logs in first. After login succeeds, AuthCallbackObj saves the new token and
 * posts. The post dialog's result can trigger another login when it reports an error.
 * onActivityResult must forward to the SDK so a login started here can complete.
 */
package com.dalrolor.android.callreminder.activitys;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;
import com.dalrolor.android.callreminder.R;

/**
 * A single onClick serves both buttons and tells them apart by view identity.
 */
public class SharingOptionsActivity extends Activity implements OnClickListener {
  private static final String TAG = "CrnApplication.SharingOptionsActivity";
  private Button btn_facebook;
  private Button btn_sms;

  /**
   * One session object for the activity's lifetime; onClick loads saved credentials into it before
   * each use.
   */
  Facebook facebook = new Facebook("FACEBOOK_APP_ID");
  /**
   * Assigned only in the Facebook branch of onClick, which always runs before login or postOnWall
   * can trigger the callbacks that use it.
   */
  private SharedPreferences mPrefs;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sharing_options_activity);
    btn_facebook = (Button) findViewById(R.id.btn_social_facebook);
    btn_sms = (Button) findViewById(R.id.btn_social_sms);
    btn_facebook.setOnClickListener(this);
    btn_sms.setOnClickListener(this);
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Passes every activity result to the SDK so it can finish an authorize flow started by login.
    facebook.authorizeCallback(requestCode, resultCode, data);
  }



  private void login() {
    // Asks for the publish_stream permission, which the wall post needs.
    facebook.authorize(this, new String[] {"publish_stream"}, new AuthCallbackObj());
  }

  private void postOnWall() {
    Bundle parameters = new Bundle();
    parameters.putString("link", getString(R.string.general_share_link));
    // Between two fixed millisecond timestamps the holiday description is used; at any other time
    // the normal one is used.
    if(System.currentTimeMillis() > 1324598400000L && System.currentTimeMillis() < 1325635200000L) {
      //Show Holiday Message during the holiday period
      parameters.putString("description", getString(R.string.general_share_description_holiday));
    } else {
      //Normal Share Message
      parameters.putString("description", getString(R.string.general_share_description));
    }
    // The dialog's outcome is handled by PostDialogCallbackObj.
    facebook.dialog(this, "stream.publish", parameters, new PostDialogCallbackObj());
  }

  class AuthCallbackObj implements DialogListener {
    @Override
    public void onComplete(Bundle values) {
      SharedPreferences.Editor editor = mPrefs.edit();
      // Saves the token and expiry so a later click can post without logging in again.
      editor.putString("access_token", facebook.getAccessToken());
      editor.putLong("access_expires", facebook.getAccessExpires());
      editor.commit();
      postOnWall();
    }

    @Override
    public void onFacebookError(FacebookError error) {
      Toast.makeText(SharingOptionsActivity.this, getString(R.string.facebook_not_login),
          Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(DialogError e) {
      Toast.makeText(SharingOptionsActivity.this, getString(R.string.facebook_not_login),
          Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
      Toast.makeText(SharingOptionsActivity.this, getString(R.string.facebook_login_canceled),
          Toast.LENGTH_LONG).show();
      SharedPreferences.Editor editor = mPrefs.edit();
      // Clears every stored value in these preferences, so the next click starts with no saved
      // session.
      editor.clear().commit();
    }
  }

  class PostDialogCallbackObj implements DialogListener {
    @Override
    public void onComplete(Bundle values) {
      // An error in the result leads back to login, and a successful login posts again. A
      // "post_id" means success, and a "_" key is treated as a cancel. A bundle with none of these
      // keys does nothing.
      if (values.containsKey("error_code") || values.containsKey("error_msg")) {
        login();
      } else if (values.containsKey("post_id")) {
        Toast.makeText(SharingOptionsActivity.this,
            getString(R.string.facebook_message_post), Toast.LENGTH_LONG).show();
        SharingOptionsActivity.this.finish();
      } else if (values.containsKey("_")) {
        Toast.makeText(SharingOptionsActivity.this,
            getString(R.string.facebook_posting_canceled), Toast.LENGTH_LONG).show();
        SharingOptionsActivity.this.finish();
      }
    }

    @Override
    public void onFacebookError(FacebookError error) {
      Toast.makeText(SharingOptionsActivity.this,
          getString(R.string.facebook_fail_post), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(DialogError error) {
      Toast.makeText(SharingOptionsActivity.this,
          getString(R.string.facebook_fail_post), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCancel() {
      Toast.makeText(SharingOptionsActivity.this,
          getString(R.string.facebook_message_not_post), Toast.LENGTH_LONG).show();
    }
  }

  @Override
  public void onClick(View v) {
    if(v == btn_facebook) {
      mPrefs = getPreferences(MODE_PRIVATE);
      String access_token = mPrefs.getString("access_token", null);
      // A missing token reads as null and a missing expiry as 0, and only stored values are
      // applied to the session.
      long expires = mPrefs.getLong("access_expires", 0);
      if(access_token != null) {
        facebook.setAccessToken(access_token);
      }
      if(expires != 0) {
        facebook.setAccessExpires(expires);
      }
      // An invalid or expired session leads to login first; postOnWall then runs from
      // AuthCallbackObj.
      if(!facebook.isSessionValid()) {
        login();
      } else {
        postOnWall();
      }
    } else if (v == btn_sms) {
       // The "sms:" URI names no recipient, so the user picks one; the body comes from a string
       // resource.
       Intent smsIntent = new Intent(Intent.ACTION_SENDTO,
           Uri.parse("sms:"));
       smsIntent.putExtra("sms_body",
         getResources().getString(R.string.refer_a_friend_message));
       startActivity(smsIntent);
    }
  }
}
