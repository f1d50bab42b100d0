/*
 * Holds one queued e-mail as kept in MAIL_QUEUE: recipients, subject, and body with its MIME type;
 * an optional attachment given by file path, display name and MIME type; a creation time; and an
 * error text. It only carries values, and MailQueueDao copies them to and from the table. All ten
 * fields are nullable objects.
 */
package co.torrafen.fiskal.dao;

/**
 * Entity mapped to table MAIL_QUEUE: e-mail poruke koje cekaju slanje.
 */
public class MailQueue {

    private Long id;
    private String recipients;
    private String subject;
    private String body;
    private String mimeType;
    /**
     * Only the file path is held; the attachment content is not kept in this object or its row.
     */
    private String attachmentPath;
    private String attachmentName;
    private String attachmentMimeType;
    /**
     * MailQueueDao stores this as epoch milliseconds in an INTEGER column.
     */
    private java.util.Date created;
    private String error;

    /**
     * Leaves every field null, including id, which marks the entity as not yet inserted.
     */
    public MailQueue() {
    }

    /**
     * Argument order matches columns 0 to 9 as read by MailQueueDao.readEntity.
     */
    public MailQueue(Long id, String recipients, String subject, String body, String mimeType, String attachmentPath, String attachmentName, String attachmentMimeType, java.util.Date created, String error) {
        this.id = id;
        this.recipients = recipients;
        this.subject = subject;
        this.body = body;
        this.mimeType = mimeType;
        this.attachmentPath = attachmentPath;
        this.attachmentName = attachmentName;
        this.attachmentMimeType = attachmentMimeType;
        this.created = created;
        this.error = error;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    /** Ime privitka; null znaci ime same datoteke. */
    public String getAttachmentName() {
        return attachmentName;
    }

    public void setAttachmentName(String attachmentName) {
        this.attachmentName = attachmentName;
    }

    public String getAttachmentMimeType() {
        return attachmentMimeType;
    }

    public void setAttachmentMimeType(String attachmentMimeType) {
        this.attachmentMimeType = attachmentMimeType;
    }

    public java.util.Date getCreated() {
        return created;
    }

    public void setCreated(java.util.Date created) {
        this.created = created;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

}
