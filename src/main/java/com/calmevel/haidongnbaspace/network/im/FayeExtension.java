/*
 * Adds an access token and a version string to the Faye extension, sent under the JSON keys
 * access_token and version.
 */
package com.calmevel.haidongnbaspace.network.im;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

import org.mariotaku.okfaye.Extension;

@JsonObject
public class FayeExtension extends Extension {

    @JsonField(name = "access_token")
    public String accessToken;
    @JsonField(name = "version")
    public String version;
}
