package co.torrafen.fiskal.print.google_cloud.api;

/**
 * Odgovor s popisom poslova ispisa u oblaku (poruka WHAT_JOBSRESPONSE).
 */
public class JobsResponse {
}
