/*
 * Lets the user pick a .pfx or .p12 certificate from Google Drive or local storage, copies it into
 * the app's files directory and logs in to the Moneta service with a password and optional PIN.
 * The copy runs on a background thread that reports back through handler, which shows the file
 * name and enables OK. OK runs LoginTask, which initialises Service with the copied certificate
 * and sends a login request. On success it stores the encrypted password and, if checked, the PIN,
 * sets the setup flag and finishes with RESULT_OK. Errors are shown as a toast or an error dialog
 * and leave the activity open.
 */
package co.torrafen.fiskal.moneta;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.moneta.request.LoginRequest;
import co.torrafen.fiskal.moneta.response.LoginResponse;
import co.torrafen.fiskal.ui.activity.BazniActivity;
import co.torrafen.fiskal.ui.activity.DriveFilePickerActivity;
import co.torrafen.fiskal.ui.activity.FilePickerActivity;
import co.torrafen.fiskal.ui.fragment.DriveFilePickerFragment;
import co.torrafen.fiskal.util.Common;
import co.torrafen.fiskal.util.SimpleProtector;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MonetaSetupActivity extends BazniActivity implements View.OnClickListener {
  private Button googleDriveButton;
  private Button localFileButton;
  private EditText passwordEdit;
  private EditText pinEdit;
  private Button okButton;
  private Button cancelButton;
  private TextView certFileName;
  private CheckBox pinCheckBox;

  /**
   * Runs the login off the UI thread. Its params are the certificate path, the password and the
   * PIN, which is null when the PIN box is unchecked. Failures are kept in exception rather than
   * thrown so onPostExecute can show them.
   */
  class LoginTask extends AsyncTask<String, Void, LoginResponse> {
    Exception exception = null;

    @Override
    protected LoginResponse doInBackground(String... params) {
      String certfile = params[0];
      String pass = params[1];
      String pin = params[2];

      LoginResponse result = null;
      try {
        // Service is initialised with the certificate file and password before an instance is
        // created to send the request.
        Service.init(MonetaSetupActivity.this, certfile, pass);
        Service s = new Service(MonetaSetupActivity.this);
        result = LoginResponse.parse(s.send(new LoginRequest().setPin(pin)));
        // A null parse result counts as a connection failure, and a nonzero error code turns the
        // server's description into the message shown.
        if (result == null) {
          throw new IOException(getString(R.string.errMonetaConnection));
        }
        if (result.getErrorCode() != 0) {
          throw new FiskalException(result.getErrorDescription());
        }
      } catch (Exception e) {
        e.printStackTrace();
        exception = e;
      }
      return result;
    }

    @Override
    protected void onPostExecute(LoginResponse result) {
      super.onPostExecute(result);
      // A cancelled task updates nothing.
      if (!isCancelled()) {
        setProgressBarIndeterminateVisibility(false);

        if (exception != null) {
          Toast.makeText(MonetaSetupActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
        } else {
          try {
            // The fields are read again here, so any text edited while the request ran is what
            // gets stored.
            mPrefs.saveString(R.string.key_moneta_pass, SimpleProtector.encrypt(passwordEdit.getText().toString()));
            if (pinCheckBox.isChecked()) {
              mPrefs.saveString(R.string.key_moneta_pin, SimpleProtector.encrypt(pinEdit.getText().toString()));
            } else {
              mPrefs.removeKey(R.string.key_moneta_pin);
            }
            mPrefs.saveBoolean(R.string.key_moneta_set_up, true);
            Toast.makeText(MonetaSetupActivity.this, result.getCustomName(), Toast.LENGTH_SHORT).show();
            setResult(RESULT_OK);
            finish();
          } catch (Exception e) {
            Common.showError(MonetaSetupActivity.this, e);
          }
        }
      }
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      setProgressBarIndeterminateVisibility(true);
    }
  }

  /**
   * Always logs in with the fixed copy in the files directory. OK is disabled in onCreate and only
   * the handler enables it, after a copy attempt has finished.
   */
  private void submitLogin() {
    String path = new File(getFilesDir(), Common.MONETA_FILE_NAME).getAbsolutePath();
    String pin = pinCheckBox.isChecked() ? pinEdit.getText().toString() : null;

    new LoginTask().execute(path, passwordEdit.getText().toString(), pin);
  }

  private void pickDriveFile() {
    Intent certPickerIntent = new Intent(MonetaSetupActivity.this, DriveFilePickerActivity.class);
    certPickerIntent.putExtra("showHidden", true);
    // Passes pfx and p12 as the suffix filter; request code 2 marks a Drive pick in
    // onActivityResult.
    certPickerIntent.putExtra("sufix", new String[] { "pfx", "p12" });
    certPickerIntent.putExtra("activitytitle",
        getString(R.string.CertifikatPickerFragment_odaberite_pfx_p12_datoteku));
    startActivityForResult(certPickerIntent, 2);
  }

  private void pickLocalFile() {
    Intent certPickerIntent = new Intent(MonetaSetupActivity.this, FilePickerActivity.class);
    certPickerIntent.putExtra("sufix", new String[] { "pfx", "p12" });
    certPickerIntent.putExtra("activitytitle",
        getString(R.string.CertifikatPickerFragment_odaberite_pfx_p12_datoteku));
    // Request code 1 marks a local pick.
    startActivityForResult(certPickerIntent, 1);

  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled picker changes nothing.
    if (resultCode != RESULT_OK) {
      return;
    }

    // 2 = picked on Google Drive, 1 = picked from local storage
    if ((requestCode == 2)
        || (requestCode == 1)) {
      // Every pick overwrites the same destination file that submitLogin reads.
      final File certFile = new File(getFilesDir(), Common.MONETA_FILE_NAME);
      setProgressBarIndeterminateVisibility(true);
      // Copies the chosen certificate into the app's files directory
      new Thread(new Runnable() {
        @Override
        public void run() {
          Message m = handler.obtainMessage();
          InputStream is = null;
          OutputStream os = null;
          try {
            String title = null;
            if (requestCode == 2) {
              title = data.getStringExtra("title");
              String fileId = data.getStringExtra("fileid");
              if ((fileId == null) || (fileId.length() == 0)) {
                throw new FiskalException("file Id je null!");
              }

              // Reading from Drive needs the OAuth credential built from the stored tokens; the
              // file is then streamed by its id as media content.
              Credential credential = LoginAppAuthActivity.buildCredential(MonetaSetupActivity.this, authService);
              Drive service = DriveFilePickerFragment.createDrive(credential);
              is = service.files().get(fileId).executeMediaAsInputStream();
            } else {
              // For a local file the path itself serves as the title shown to the user.
              String location = data.getStringExtra("chosenFile");
              is = new FileInputStream(location);
              title = location;
            }

            os = new FileOutputStream(certFile);
            // Copies in 5000-byte chunks until read returns -1 at end of stream.
            byte[] b = new byte[5000];
            int r;
            while ((r = is.read(b)) > 0) {
              os.write(b, 0, r);
            }
            // what 1 carries the display title and output path in the data bundle; what 2 carries
            // the exception in obj.
            m.what = 1;
            m.getData().putString("title", title);
            m.getData().putString("out", certFile.getAbsolutePath());
          } catch (Exception e) {
            m.what = 2;
            m.obj = e;
          } finally {
            try {
              if (is != null) {
                is.close();
              }
              if (os != null) {
                os.close();
              }
            } catch (IOException e) {
              Log.e("FiskalPhone", e.getMessage());
            }
          }
          // handler was created with the activity on the UI thread, so the result is handled
          // there.
          m.sendToTarget();
        }
      }).start();
    }
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == googleDriveButton.getId()) {
      pickDriveFile();
    }
    if (v.getId() == localFileButton.getId()) {
      pickLocalFile();
    }
    if (v.getId() == okButton.getId()) {
      submitLogin();
    }
    if (v.getId() == cancelButton.getId()) {
      setResult(RESULT_CANCELED);
      finish();
    }
  }

  /**
   * Clears the spinner and enables OK for both outcomes. It shows the picked file's title on
   * success, or an error dialog for the exception.
   */
  Handler handler = new Handler(new Handler.Callback() {

    @Override
    public boolean handleMessage(Message msg) {
      setProgressBarIndeterminateVisibility(false);
      okButton.setEnabled(true);
      switch (msg.what) {
        case 1:
          certFileName.setText(msg.getData().getString("title"));
          return true;
        case 2:
          Common.showError(MonetaSetupActivity.this, (Exception) msg.obj);
          return true;
      }
      return false;
    }
  });


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // requestWindowFeature has to come before the content is set; it enables the title-bar spinner
    // that is toggled during copying and login.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.moneta_setup);

    googleDriveButton = findViewById(R.id.google_drive_moneta);
    localFileButton = findViewById(R.id.lokalna_datoteka_moneta);
    passwordEdit = findViewById(R.id.password_moneta);
    pinEdit = findViewById(R.id.pin_moneta);
    cancelButton = findViewById(R.id.cancel);
    okButton = findViewById(R.id.ok);
    certFileName = findViewById(R.id.cert_file_name);
    pinCheckBox = findViewById(R.id.pin_postoji);

    googleDriveButton.setOnClickListener(this);
    localFileButton.setOnClickListener(this);
    cancelButton.setOnClickListener(this);
    okButton.setOnClickListener(this);
    // Stays disabled until a certificate copy attempt has finished.
    okButton.setEnabled(false);
  }

}
