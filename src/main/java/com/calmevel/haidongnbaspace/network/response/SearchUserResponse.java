/*
 * Holds a list of User results with a Meta object. Declaring Serializable again adds nothing,
 * since BaseResponse already implements it.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Meta;
import com.calmevel.haidongnbaspace.network.response.model.User;

import java.io.Serializable;
import java.util.List;

public class SearchUserResponse extends BaseResponse implements Serializable {
    public List<User> users;
    public Meta meta;

    @Override
    public void permissionFilter() {

    }
}
