/*
 * Holds a list of Banner items along with the shared BaseResponse fields.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerResponse extends BaseResponse {
    /**
     * Starts as an empty list, so it is non-null unless it is reassigned.
     */
    public List<Banner> banners = new ArrayList<>();

    @Override
    public void permissionFilter() {

    }
}
