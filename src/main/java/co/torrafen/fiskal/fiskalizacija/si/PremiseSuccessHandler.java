/*
 * Runs on the main looper with the server's reply to a premise registration. Without an error, it
 * marks the record sent and posts a response event flagged true when the record's closing tag is
 * non-empty. Otherwise, the error code and message become a FiskalException, which is stored
 * through markPrijavaPpSent and posted.
 */
package co.torrafen.fiskal.fiskalizacija.si;

import android.text.TextUtils;

import co.torrafen.fiskal.FiskalException;
import co.torrafen.fiskal.dao.PrijavePp;
import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventSi;
import co.torrafen.fiskal.fiskalizacija.si.json.BusinessPremiseResponse;

class PremiseSuccessHandler implements Runnable {
    final BusinessPremiseResponse response;
    final PremiseRegistrationTask task;

    PremiseSuccessHandler(final PremiseRegistrationTask task, BusinessPremiseResponse response) {
        this.task = task;
        this.response = response;
    }

    @Override
    public void run() {
        if (response.Error == null) {
            task.certificate.markPrijavaPpSent(task.session, task.pp, null);
            PrijavePp pp = task.pp;
            task.eventBus.post(new PrijavaPoslovnogProstoraResponseEventSi(pp, response, !TextUtils.isEmpty(pp.getClosingTag())));
        } else {
            FiskalException ex = new FiskalException(response.Error.ErrorCode + " " + response.Error.ErrorMessage);
            task.certificate.markPrijavaPpSent(task.session, task.pp, ex);
            task.eventBus.post(new PrijavaPoslovnogProstoraResponseEventSi(task.pp, ex));
        }
    }
}
