/*
 * Collects an email address and a message, checks them, and posts them with basic device data to a
 * feedback URL. Checks run on the UI thread in onCreate's click handler, and only valid input
 * starts a FeedbackSender. The sender builds form fields, posts them on a background thread, and
 * reports success or failure back on the UI thread with a toast. The window closes only after a
 * successful send.
 */
package com.dalrolor.android.callreminder.activitys;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dalrolor.android.callreminder.R;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * This activity is used to send feedback to My Call Reminder Application creators.
 */
public class FeedbackActivity extends Activity {

  private final Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
          "[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
          "\\@" +
          "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
          "(" +
          "\\." +
          "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
          ")+"
  );

  /** {@inheritDoc} */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.feedback_activity);

    final EditText emailTxt = (EditText) findViewById(R.id.email);
    final EditText messageTxt = (EditText) findViewById(R.id.message);

    findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        String email = emailTxt.getText().toString().trim();
        String message = messageTxt.getText().toString().trim();
        // The address is checked first, so only one toast shows even when both fields are wrong.
        if (!isValidEmailAddres(email)) {
          Toast.makeText(FeedbackActivity.this, R.string.invalid_email, Toast.LENGTH_SHORT).show();
        } else if (!isValidMessage(message)) {
          Toast.makeText(FeedbackActivity.this, R.string.invalid_feedback_message, Toast.LENGTH_SHORT)
              .show();
        } else {
          // Argument order matters: doInBackground reads params[0] as the email and params[1] as
          // the message.
          new FeedbackSender().execute(email, message);
        }
      }
    });
  }

  private boolean isValidEmailAddres(String email) {
    return EMAIL_ADDRESS_PATTERN.matcher(email).matches();
  }

  private boolean isValidMessage(String message) {
    // Input is trimmed before this check, so a message of only spaces is rejected.
    return !message.isEmpty();
  }

  /**
   * Executes the feedback sending task.
   */
  private class FeedbackSender extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... params) {
      // With fewer than two arguments nothing is sent and false is returned.
      if (params.length >= 2) {
        List<NameValuePair> httpParams = collectDeviceInfo();
        httpParams.add(new BasicNameValuePair("email", params[0]));
        httpParams.add(new BasicNameValuePair("message", params[1]));
        try {
          executeHttpPost(httpParams);
        } catch (Exception e) {
          // Any exception, including a non-2xx status from executeHttpPost, becomes a false result
          // rather than a crash.
          return false;
        }
        return true;
      }
      return false;
    }

    @Override
    protected void onPostExecute(Boolean sent) {
      // The window stays open on failure so the user can try again with the same text.
      if (sent) {
        Toast.makeText(FeedbackActivity.this, R.string.feedback_sent, Toast.LENGTH_SHORT).show();
        FeedbackActivity.this.finish();
      } else {
        Toast.makeText(FeedbackActivity.this, R.string.feedback_not_sent, Toast.LENGTH_SHORT).show();
      }
    }

    private List<NameValuePair> collectDeviceInfo() {
      // Joins the SDK codename and level, and the app version resource is added next.
      String version = Build.VERSION.CODENAME + " -- " + Build.VERSION.SDK_INT;
      String device = Build.DEVICE;

      List<NameValuePair> params = new ArrayList<NameValuePair>();
      params.add(new BasicNameValuePair("platform",
          version + " CRN Version: " + getString(R.string.app_version)));
      params.add(new BasicNameValuePair("device", device));
      return params;
    }

    private void executeHttpPost(List<NameValuePair> httpParams) throws Exception {
      DefaultHttpClient client = new DefaultHttpClient();
      try {
        HttpPost request = new HttpPost();
        // The target URL comes from a string resource.
        request.setURI(new URI(getString(R.string.url_to_send_feedback)));
        request.setEntity(new UrlEncodedFormEntity(httpParams));
        HttpResponse response = client.execute(request);
        // Reads the response body to the end; its content is not checked, but a status other than
        // 2xx counts as a failed send.
        response.getEntity().consumeContent();
        int status = response.getStatusLine().getStatusCode();
        // Integer division groups statuses by class: 204 / 100 is 2 and passes, while 404 / 100 is
        // 4 and throws.
        if (status / 100 != 2) {
          throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
        }
      } finally {
        // Runs on success and on failure, so the client's connections are always released.
        client.getConnectionManager().shutdown();
      }
    }
  }
}
