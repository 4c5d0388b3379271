/*
 * Serializable attachment data: a key and size metadata, plus a local path, type and resend flag
 * that are transient and so left out of Java serialization.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import java.io.Serializable;

public class Attachment implements Serializable {

    public String key;
    public MetaData metadata;
    public transient String path;
    public transient String type;
    public transient boolean isResend = false;

}
