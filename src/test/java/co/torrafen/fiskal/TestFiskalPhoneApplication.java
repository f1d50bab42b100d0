package co.torrafen.fiskal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import co.torrafen.fiskal.dao.DaoSession;
import co.torrafen.fiskal.fiskalizacija.FiskalTestSupport;
import co.torrafen.fiskal.ui.activity.BazniActivity;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Robolectric uses this in place of FiskalPhoneApplication. It makes a new application for each test
 * but keeps static state, so each test starts as a fresh install: no cached preferences or operator,
 * no JobIntentService enqueuer holding an earlier application's JobScheduler,
 * and its own WorkManager, as the manifest's androidx.startup provider makes one on a device
 * (Robolectric starts no provider).
 */
public class TestFiskalPhoneApplication extends FiskalPhoneApplication {
    @Override
    public void onCreate() {
        FiskalPreferences.instance = null;
        BazniActivity.mOperater = null;
        try {
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        WorkManagerImpl.setDelegate(new WorkManagerImpl(this, new Configuration.Builder().build(),
                new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor())));
        super.onCreate();
    }

    /**
     * Switches the working mode as the mode picker (NacinRadaOdabir) does, the setting saved first,
     * and waits for the handler's answer. The start-up session reaches the application through the
     * main looper first, as on a device.
     */
    public DaoSession switchMode(String mode) throws InterruptedException {
        getDaoSession();
        shadowOf(Looper.getMainLooper()).idle();
        FiskalPreferences.getInstance(this).saveString(R.string.key_mode, mode);
        final Object[] answer = new Object[1];
        switchDaoSession(mode, new Handler(Looper.getMainLooper(), m -> {
            answer[0] = m.obj;
            return true;
        }));
        FiskalTestSupport.waitFor(() -> answer[0] != null);
        if (answer[0] instanceof Exception) throw new AssertionError((Exception) answer[0]);
        return (DaoSession) answer[0];
    }
}
