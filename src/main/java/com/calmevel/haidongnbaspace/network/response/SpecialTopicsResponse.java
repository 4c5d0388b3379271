/*
 * Holds one page of SpecialTopic entries and a Meta object, the same list-plus-meta shape as
 * TopicsResponse; both start null.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Meta;
import com.calmevel.haidongnbaspace.network.response.model.SpecialTopic;

import java.util.List;

public class SpecialTopicsResponse extends BaseResponse {
    public List<SpecialTopic> special_topics;
    /**
     * 针对所有 列表接口而言，标准字段：
     * meta：分页信息的data
     * 接口特殊：meta
     */
    public Meta meta;

    @Override
    public void permissionFilter() {

    }
}
