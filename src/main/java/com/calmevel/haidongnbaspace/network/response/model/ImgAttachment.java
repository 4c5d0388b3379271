/*
 * Attachment subclass that also holds a nested Attachment in its own field.
 */
package com.calmevel.haidongnbaspace.network.response.model;

public class ImgAttachment extends Attachment {
    public Attachment attachment;
}
