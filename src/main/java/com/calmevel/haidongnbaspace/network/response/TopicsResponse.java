/*
 * Holds one page of Topic entries and its Meta object; both fields start null until they are
 * assigned.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Meta;
import com.calmevel.haidongnbaspace.network.response.model.Topic;

import java.util.List;

public class TopicsResponse extends BaseResponse {
    public List<Topic> topics;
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
