/*
 * Sends queued mail rows through the Gmail API as a background WorkManager job. scheduleJob
 * enqueues one unique run that needs a network connection. doWork checks the Google-login
 * preference, builds a credential and passes it to sendQueuedMails. That method loads every queue
 * row, builds a MIME message for each with buildMessage, wraps it with toGmailMessage and sends it
 * as the signed-in user. A sent row is deleted along with its attachment file. Any exception on a
 * row stops the loop and is rethrown, so later rows wait for the next run, and doWork turns the
 * failure into a retry. Progress and results are shown through Export notifications.
 */
package co.torrafen.fiskal.jobs;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import androidx.annotation.NonNull;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import co.torrafen.fiskal.FiskalApplicationBase;
import co.torrafen.fiskal.R;
import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.dao.MailQueue;
import co.torrafen.fiskal.dao.MailQueueDao;
import co.torrafen.fiskal.login.LoginAppAuthActivity;
import co.torrafen.fiskal.ui.activity.SettingsActivity;
import co.torrafen.fiskal.uvoz_izvoz.Export;

import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.client.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import net.openid.appauth.AuthorizationService;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import timber.log.Timber;

import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.Message;

public class ProcessMailQueueJob extends Worker {
    /**
     * Used as the unique work name, so a new schedule call replaces any pending run of this job.
     */
    public static final String TAG = "ProcessMailQueue";

    public ProcessMailQueueJob(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    public static MimeMessage buildMessage(String to, String from, String subject, String bodyText, String contentType, File attachment, String attachmentName) throws MessagingException, IllegalArgumentException {
        to = to.replaceAll("\\s+", ",");
        to = to.replaceAll(",+", ",");
        String[] recArray = to.split(",");
        // check for valid recipient addresses
        for (String recipient: recArray) {
            // Every piece must match Android's email pattern. The first piece that does not is
            // thrown as an IllegalArgumentException before any MIME object is built, and
            // sendQueuedMails catches that exception.
            if (!Patterns.EMAIL_ADDRESS.matcher(recipient).matches()) {
                throw new IllegalArgumentException(recipient);
            }
        }

        Properties props = new Properties();
        // The session is built with empty properties and is only used to construct the message;
        // sending goes through the Gmail API, not a JavaMail transport.
        Session session = Session.getInstance(props, null);
        MimeMessage email = new MimeMessage(session);
        email.setFrom(new InternetAddress(from));
        // Passes the whole comma-joined string, which JavaMail parses into separate addresses; a
        // malformed address raises AddressException here.
        email.addRecipients(javax.mail.Message.RecipientType.TO, to);
        email.setSubject(subject);

        MimeBodyPart mimeBodyPart = new MimeBodyPart();
        // The body text is labelled with the content type stored on the queue row, for example
        // plain text or HTML.
        mimeBodyPart.setContent(bodyText, contentType);

        // Create a multipart message
        Multipart multipart = new MimeMultipart();
        multipart.addBodyPart(mimeBodyPart);

        // Add a file attachment
        if (attachment != null) {
            mimeBodyPart = new MimeBodyPart();
            FileDataSource fds = new FileDataSource(attachment);
            mimeBodyPart.setDataHandler(new DataHandler(fds));
            mimeBodyPart.setFileName(attachmentName);
            multipart.addBodyPart(mimeBodyPart);
        }

        // Set the complete message parts
        email.setContent(multipart, contentType);

        return email;
    }

    /**
     * The Gmail API's raw field takes the full RFC 822 message as URL-safe Base64, so the message
     * is first serialized, headers and parts included, into memory.
     */
    public static Message toGmailMessage(MimeMessage emailContent) throws MessagingException, IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        emailContent.writeTo(buffer);
        String encodedEmail = Base64.encodeBase64URLSafeString(buffer.toByteArray());
        Message message = new Message();
        message.setRaw(encodedEmail);
        return message;
    }

    /**
     * The root URL comes from preferences and falls back to Gmail.DEFAULT_ROOT_URL, so setting
     * that preference sends every API call to another endpoint.
     */
    private Gmail buildGmailService(Credential credential) {
        HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
        Gmail gmailService = new Gmail.Builder(httpTransport, JacksonFactory.getDefaultInstance(), credential)
                .setRootUrl(FiskalApplicationBase.getPrefs().getString(R.string.key_google_api_url, Gmail.DEFAULT_ROOT_URL))
                .setApplicationName(getApplicationContext().getString(R.string.app_name))
                .build();
        return gmailService;
    }

    /**
     * Needs a connected network to start, and on retry it backs off exponentially from 15 seconds;
     * REPLACE cancels a pending or running instance with the same TAG.
     */
    public static void scheduleJob(Context context) {
        Timber.d("scheduleJob ProcessMailQueueJob");
        final Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();
        final OneTimeWorkRequest job = new OneTimeWorkRequest.Builder(ProcessMailQueueJob.class)
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 15, TimeUnit.SECONDS)
                .build();
        WorkManager.getInstance(context).enqueueUniqueWork(TAG, ExistingWorkPolicy.REPLACE, job);
    }

    @NonNull
    @Override
    public Result doWork() {
        Timber.d("onRunJob ProcessMailQueueJob");
        // Without Google login there is no credential to send with. The job opens settings and
        // returns failure, so WorkManager does not retry it.
        if (!FiskalApplicationBase.getPrefs().getBoolean(R.string.key_google_login, false)) {
            FirebaseCrashlytics.getInstance().log("tried to run ProcessMailQueueJob without google login");

            // open settings
            Intent intent = new Intent(getApplicationContext(), SettingsActivity.class);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getApplicationContext().startActivity(intent);

            return Result.failure();
        }
        try {
            AuthorizationService authService = FiskalApplicationBase.createAuthorizationService(getApplicationContext());

            // get Google Credential
            Credential credential = LoginAppAuthActivity.buildCredential(getApplicationContext(), authService);
            sendQueuedMails(credential, authService);
            return Result.success();
        } catch (Exception e) {
            Timber.e(e);
            FirebaseCrashlytics.getInstance().log("ProcessMailQueueJob failure count " + getRunAttemptCount());
            FirebaseCrashlytics.getInstance().recordException(e);
            // The run attempt count starts at 0, so attempts 0 to 24 return retry and a failure on
            // the 26th run is final.
            if (getRunAttemptCount() < 25) {
                return Result.retry();
            }
            return Result.failure();
        }
    }

    /**
     * If the queue is empty, nothing is sent, no Gmail client is built and no notification is
     * shown.
     */
    public void sendQueuedMails(Credential credential, AuthorizationService authService) throws Exception {
        DaoSession daoSession = ((FiskalApplicationBase) getApplicationContext()).getDaoSession();
        Export export = new Export(getApplicationContext(), daoSession, authService);
        MailQueueDao dao = daoSession.getMailQueueDao();
        List<MailQueue> queue = dao.loadAll();
        int successCount = 0;
        int queueSize = 0;
        if (queue.size() > 0) {
            queueSize = queue.size();
            Gmail gmailService = buildGmailService(credential);
            export.showNotification(
                    getApplicationContext().getString(R.string.Export_saljem_email_podrsci_title),
                    String.format(
                            getApplicationContext().getString(R.string.Export_1_d_mailova_spremno_za_slanje),
                            queueSize),
                    getApplicationContext().getString(R.string.Export_saljem_email_podrsci_ticker),
                    true);

            for (MailQueue mail : queue) {
                try {
                    File file;
                    String name;
                    // An attachment path pointing to a missing file does not stop the send. The
                    // error text is set on the row and the mail goes out without the attachment.
                    if (!TextUtils.isEmpty(mail.getAttachmentPath())) {
                        file = new File(mail.getAttachmentPath());
                        if (file.exists()) {
                            name = mail.getAttachmentName();
                            // If the row has no attachment name, the file's own name is used.
                            if (name == null) {
                                name = file.getName();
                            }
                        } else {
                            file = null;
                            name = null;
                            mail.setError(mail.getSubject() + " attachment missing");
                        }
                    } else {
                        file = null;
                        name = null;
                    }

                    // The sender is passed as "me", matching the userId used in the send call
                    // below, where "me" means the authenticated account.
                    MimeMessage message = buildMessage(mail.getRecipients(), "me", mail.getSubject(), mail.getBody(), mail.getMimeType(), file, name);
                    Message gmailMessage = toGmailMessage(message);

                    gmailService.users().messages().send("me", gmailMessage).execute();
                    // The attachment file is deleted and the row removed only after send returns,
                    // so a failed send keeps both for the next run.
                    if (file != null) {
                        file.delete();
                    }
                    dao.delete(mail);
                    FiskalApplicationBase.getAnalytics().logEvent("SLANJE_PODRSCI_END");
                    successCount++;
                } catch (AddressException | IllegalArgumentException e) {
                    Timber.w("Invalid recipients %s", mail.getRecipients());
                    FirebaseCrashlytics.getInstance().recordException(e);
                    dao.delete(mail);
                    throw e;
                } catch (GoogleJsonResponseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);

                    if (e.getDetails() != null) {
                        // A 401 response means the token is no longer accepted. WebView cookies
                        // are cleared and the user is asked to sign in again. The exception is
                        // still rethrown to doWork.
                        if (e.getDetails().getCode() == 401) {
                            // remove authentication cookies
                            CookieSyncManager.createInstance(getApplicationContext());
                            CookieManager cookieManager = CookieManager.getInstance();
                            cookieManager.removeAllCookie();

                            // notify user
                            export.showNotification(getApplicationContext().getString(R.string.Export_greska_u_slanju_notification),
                                    getApplicationContext().getString(R.string.Export_ponovo_se_prijavi),
                                    null,
                                    false);
                        }
                    }
                    throw e;
                }
            }

            // Compares the number of rows loaded with the number sent to choose between the
            // failure notification and the success notification.
            if (queueSize > successCount) {
                export.showNotification(getApplicationContext().getString(R.string.Export_greska_u_slanju_notification),
                        String.format(getApplicationContext().getString(R.string.Export_poslat_cu_kasnije_1_s_mailova_notification),
                                queueSize - successCount),
                        null,
                        false);
            } else {
                export.showNotification(getApplicationContext().getString(R.string.Export_slanje_uspjesno_notification),
                        String.format(getApplicationContext().getString(R.string.Export_uspjesno_poslano_1_s_mailova_notification),
                                "" + successCount),
                        null,
                        false);
            }
        }
    }
}
