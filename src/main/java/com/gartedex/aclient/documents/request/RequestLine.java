package com.gartedex.aclient.documents.request;

/**
 * One row of the request's line choice (ItemSelectListener): its id and the id related to it.
 */
class RequestLine {
    String id;
    String relatedId;
}
