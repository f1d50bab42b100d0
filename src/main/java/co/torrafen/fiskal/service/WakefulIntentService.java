package co.torrafen.fiskal.service;

/**
 * Pozadinski posao koji drži uređaj budnim dok traje (JobIntentService drži wake lock za vrijeme
 * onHandleWork).
 */
public abstract class WakefulIntentService extends BaseIntentService {
}
