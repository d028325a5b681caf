package com.gartedex.aclient.classes;

/**
 * What the documents journal reads from a document row. The slots keep their historic names:
 * getName is the document type, getPhone the record id, getDate the customer name, getCode the
 * date and time as stored, getAmount the location (id_gps) of the record.
 */
public interface RecordInfo {

    String getName();

    String getPhone();

    String getAddress();

    String getMessage();

    String getStatus();

    void setStatus(String status);

    String getDate();

    String getCode();

    /**
     * Rows that carry no location return null.
     */
    default String getAmount() {
        return null;
    }

    /**
     * Rows that carry no year return null.
     */
    default String getYear() {
        return null;
    }
}
