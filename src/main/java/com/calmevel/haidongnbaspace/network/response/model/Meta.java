/*
 * Serializable holder for a single string field named more.
 */
package com.calmevel.haidongnbaspace.network.response.model;

import java.io.Serializable;

public class Meta implements Serializable {

    public String more;
}
