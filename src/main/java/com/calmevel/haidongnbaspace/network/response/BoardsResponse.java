/*
 * Wraps one page of boards as a list of Board plus a Meta object; both fields stay null until they
 * are set.
 */
package com.calmevel.haidongnbaspace.network.response;

import com.calmevel.haidongnbaspace.network.response.model.Board;
import com.calmevel.haidongnbaspace.network.response.model.Meta;

import java.util.List;

public class BoardsResponse extends BaseResponse {
   public List<Board> boards;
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
