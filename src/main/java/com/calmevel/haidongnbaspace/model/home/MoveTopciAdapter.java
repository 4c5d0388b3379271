/*
 * Lists boards page by page in a RecyclerView, followed by one footer row that shows or hides a
 * loading indicator. setData merges each boards response into the list, clearing the list on the
 * first page, and works out which page to ask for next. updateLoadStatus redraws only the footer.
 * Each board row carries its id and name as view tags for the click listener passed in.
 */
package com.calmevel.haidongnbaspace.model.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calmevel.haidongnbaspace.MainApplication;
import com.calmevel.haidongnbaspace.R;
import com.calmevel.haidongnbaspace.model.boards.BaseBoard;
import com.calmevel.haidongnbaspace.model.boards.NormalBoard;
import com.calmevel.haidongnbaspace.model.boards.NormalBoardViewHolder;
import com.calmevel.haidongnbaspace.model.viewholder.FooterViewHolder;
import com.calmevel.haidongnbaspace.network.response.BoardsResponse;
import com.calmevel.haidongnbaspace.network.response.model.Board;
import com.calmevel.haidongnbaspace.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MoveTopciAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int LOAD_MORE = 0;// 上拉加载
    public static final int LOAD_END = 3;// 加载结束 隐藏
    private static final int TYPE_FOOTER = -1;// 底部

    private List<BaseBoard> list;

    private View.OnClickListener onClickListener;

    /**
     * Raw more flag from the response meta; the activity compares it with "true" and sets it to
     * "false" while a load is pending.
     */
    public String hasMore;
    public int currentPage;
    public int nextPage;
    /**
     * Starts at 1, which matches neither LOAD_MORE nor LOAD_END, so the footer keeps its inflated
     * look until a status is set.
     */
    private int status = 1;

    public MoveTopciAdapter(View.OnClickListener onClickListener){
        this.onClickListener = onClickListener;
        list = new ArrayList<>();
    }

    public void setData(BoardsResponse resp) {
        hasMore = resp.meta.more;
        // The page number is read back from the request's params, which must hold numeric page and
        // per_page strings.
        currentPage = Integer.valueOf(resp.baseRequest.getParams().get("page"));
        if (currentPage <= 1) {
            list.clear();
        }
        // A full page means another may follow. Page 2 with per_page 10 and 10 boards gives
        // nextPage 3, while 7 boards gives nextPage 0.
        if (resp.boards.size() == Integer.valueOf(resp.baseRequest.getParams().get("per_page"))) {
            currentPage++;
            nextPage = currentPage;
        } else {
            nextPage = 0;
        }

        for (Board board : resp.boards) {
            NormalBoard b = new NormalBoard();
            b.board = board;
            list.add(b);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer, so an empty list still has a count of 1.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is always the footer.
        return position + 1 == getItemCount() ? TYPE_FOOTER : 0;
    }

    public void updateLoadStatus(int status) {
        this.status = status;
        // The footer sits at index list.size(), just after the last board.
        notifyItemChanged(list.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == TYPE_FOOTER ? new FooterViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.item_footer, parent, false)) :
        new NormalBoardViewHolder(LayoutInflater.from(MainApplication.getApp()).inflate(R.layout.board_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof NormalBoardViewHolder) {
            NormalBoardViewHolder vh = (NormalBoardViewHolder) holder;
            // Board rows occupy positions 0..size-1, so this lookup never reaches the footer
            // position.
            NormalBoard b = (NormalBoard) list.get(position);
            vh.icon.setImageURI(b.board.image.url);

            vh.title.setText(b.board.name);

            vh.todayCount.setText(StringUtils.collapseNum(b.board.today_topics_count));
            vh.count.setText(StringUtils.collapseNum(b.board.topics_count));
            // These tags are what the activity's click listener reads back.
            holder.itemView.setTag(R.id.icc_rv_click_title,b.board.name);
            holder.itemView.setTag(R.id.icc_rv_click_id, b.board.id);
            holder.itemView.setOnClickListener(onClickListener);
        }
        if (holder instanceof FooterViewHolder) {
            FooterViewHolder vh = (FooterViewHolder) holder;
            switch (status) {
                case LOAD_MORE:
                    vh.progress.setVisibility(View.VISIBLE);
                    vh.itemView.setVisibility(View.VISIBLE);
                    break;
                case LOAD_END:
                    vh.itemView.setVisibility(View.GONE);
                    break;
            }
        }
    }
}
