/*
 * Posts a failed premise registration, with the task's record and the caught exception, to the
 * task's event bus once the handler runs it.
 */
package co.torrafen.fiskal.fiskalizacija.si;

import co.torrafen.fiskal.fiskalizacija.events.PrijavaPoslovnogProstoraResponseEventSi;

class PremiseErrorHandler implements Runnable {
    final Exception ex;
    final PremiseRegistrationTask task;

    PremiseErrorHandler(final PremiseRegistrationTask task, Exception ex) {
        this.task = task;
        this.ex = ex;
    }

    @Override
    public void run() {
        task.eventBus.post(new PrijavaPoslovnogProstoraResponseEventSi(task.pp, ex));
    }
}
