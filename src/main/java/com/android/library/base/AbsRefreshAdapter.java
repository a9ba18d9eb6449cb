/*
 * Loads paged JSON list data from a URL into a pull-to-refresh ListView and keeps the list's
 * refresh indicator, pull mode and empty or failed view in step with each load. The constructor
 * stores the URL and params, and initListView wires item clicks and the pull listeners and starts
 * the first load. request() posts doRequest after 500 ms, and doRequest sends the current
 * PageIndex and advances the page counter. Each reply goes through mHandler to the
 * onSuccess/onResponse hooks, and addListData and changeRequestStatus turn results into view
 * states. mCurrentPage, isLastPage and mCurrentState are shared by all of these steps.
 */
package com.android.library.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.R;
import com.android.library.http.HttpUtil;
import com.android.library.http.RequestListener;
import com.android.library.http.RequestParams;
import com.android.library.view.refresh.PullToRefreshAdapterViewBase;
import com.android.library.view.refresh.PullToRefreshBase;
import com.android.library.view.refresh.PullToRefreshBase.Mode;
import com.android.library.view.refresh.PullToRefreshBase.OnRefreshListener2;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 结合意义PullTeRefreshListView，实现下拉刷新、上拉加载、空置显示
 * 
 * @param <T>
 */
public abstract class AbsRefreshAdapter<T> extends BaseListAdapter<T> {
    /** 列表 */
    protected PullToRefreshAdapterViewBase<ListView> mListView;

    /** 空置View */
    private View mEmptyView;

    /** 错误界面 */
    private View mFailedView;

    /** 空置标题ID */
    private int mEmptyTitle;

    /** 空置图片ID */
    private int mEmptyIcon;

    /** 分页开始页 */
    private final int PAGE_START = 0;

    /** 每页显示数量 */
    private final int PAGE_SIZE = 20;

    /** 当前页码 */
    protected int mCurrentPage = 0;

    /** 是否是最后一页 */
    protected boolean isLastPage = false;

    /**
     * STATE_UP_REFRESH is the state a pull-down refresh sets and STATE_DOWN_REFRESH the state a
     * pull-up load sets; the handler clears old rows only for the former.
     */
    private final int STATE_NORMAL = 110;
    private final int STATE_UP_REFRESH = 100;
    private final int STATE_DOWN_REFRESH = 101;
    private final int STATE_UP_ERROR = 102;
    private final int STATE_DOWN_ERROR = 103;
    private final int STATE_ALL_EMPTY = 104;
    private final int STATE_SINGLE_EMPTY = 105;
    private final int STATE_PARAM_ERROR = 106;
    private final int STATE_LOADING = 107;
    private final int STATE_LOADING_ERROR = 108;

    /**
     * onFailed reads this to pick the error state; most error and empty branches of
     * changeRequestStatus set it back to STATE_NORMAL afterwards.
     */
    private int mCurrentState = STATE_NORMAL;

    /** 请求地址 */
    protected String mUrl;

    /** 请求参数 */
    protected RequestParams mParams;

    /**
     * A no-argument Handler binds to the Looper of the thread that builds the adapter, so
     * handleMessage and the posted request runnables run on that thread.
     */
    @SuppressLint("HandlerLeak")
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            // 删除下拉列表的列表项
            if (STATE_UP_REFRESH == mCurrentState) {
                // Old rows are cleared only when the refreshed reply arrives, so they stay visible
                // while the refresh is in flight.
                mBeanList.clear();
                notifyDataSetChanged();
            }

            if (msg.obj != null) {
                JSONObject obj = (JSONObject) msg.obj;

                // 判断是否是最后一页
                JSONArray list = obj.optJSONArray("PageData");
                // PageData is read as one page of results, and Data as a complete, unpaged result.
                JSONArray data = obj.optJSONArray("Data");

                // With both arrays missing or empty, addListData(null) steps the page counter back
                // and shows an empty state, both onResponse hooks run, and no onSuccess hook is
                // called.
                if ((list == null || list.length() == 0) && (data == null || data.length() == 0)) {
                    addListData(null);
                    onResponse();
                    onResponse(obj.toString());
                    return;
                }

                onSuccess(obj.toString());
                // A non-empty Data array wins and marks the last page, so the next pull-up
                // completes without a network call; otherwise the PageData array string is passed
                // on.
                if (data != null && data.length() > 0) {
                    isLastPage = true;
                    onSuccess(data.toString(), obj.toString());
                } else {
                    onSuccess(list.toString(), obj.toString());
                }

            } else {
                // A null reply is treated like an empty page, but only the no-argument onResponse
                // hook runs.
                addListData(null);
                onResponse();
            }
        };
    };

    /**
     * 构造方法
     * 
     * @param context
     * @param listView
     * @param url
     * @param param
     * @param item
     */
    public AbsRefreshAdapter(Context context, PullToRefreshAdapterViewBase<ListView> listView, final String url, RequestParams param,
            int item) {
        super(context, item);
        if (listView == null) {
            throw new NullPointerException("listview is null");
        }
        mUrl = url;
        // The caller's params object is kept and changed in place: PageSize is added only if
        // absent, and doRequest later writes PageIndex into it.
        if (param != null) {
            mParams = param;
            if (!param.has("PageSize")) {
                mParams.put("PageSize", PAGE_SIZE);
            }
        } else {
            mParams = new RequestParams();
            mParams.put("PageSize", PAGE_SIZE);
        }
        // initListView starts the first load here when the URL is non-empty.
        initListView(listView);
    }

    public PullToRefreshAdapterViewBase<ListView> getListView() {
        return mListView;
    }

    /**
     * 设置空View内容
     * 
     * @param emptyView
     */
    public final void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    /**
     * 设置这空View图片
     * 
     * @param emptyIcon
     */
    public final void setEmptyIcon(int emptyIcon) {
        mEmptyIcon = emptyIcon;
    }

    /**
     * 设置这空View文字
     * 
     * @param emptyTitle
     */
    public final void setEmptyTitle(int emptyTitle) {
        mEmptyTitle = emptyTitle;
    }

    /**
     * 请求成功
     * 
     * @param allJson
     */
    protected void onSuccess(String allJson) {

    }

    /**
     * Receives the chosen array (Data or PageData) as a string, plus the whole reply.
     */
    protected void onSuccess(String list, String allJson) {
       
    }
    
    protected void onResponse() {
        
    }
    
    protected void onResponse(String allJson) {
        
    }

    /**
     * 设置数据为空
     */
    protected void onDataEmpty() {

    }

    /**
     * 点击View
     * 
     * @param position
     * @param bean
     */
    protected void onDataItemClick(int position, T bean) {

    }

    /**
     * 初始化列表
     * 
     * @param listView
     */
    protected void initListView(final PullToRefreshAdapterViewBase<ListView> listView) {
        // The guard keeps the first list view and its listeners if this is called again.
        if (mListView == null) {
            mListView = listView;
            // 设置item点击事件
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // position counts header rows, so the header count is subtracted; with one
                    // header, a tap at position 3 gives index 2. The bounds check drops taps on
                    // headers and footers, and the hook still receives the raw position.
                    int index = ((mListView.getRefreshableView().getHeaderViewsCount()) > 0 || (mListView.getRefreshableView().getFooterViewsCount() > 0)) ? (position - mListView.getRefreshableView().getHeaderViewsCount())
                            : position;
                    if (index >= 0 && index < mBeanList.size()) {
                        onDataItemClick(position, mBeanList.get(index));
                    }
                }
            });
            // 设置正在刷新接口
            mListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // 下拉刷新
                    mCurrentPage = PAGE_START;
                    // A pull-down restarts from the first page and re-enables paging before the
                    // request.
                    isLastPage = false;
                    mCurrentState = STATE_UP_REFRESH;
                    request();
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    // 上拉加载
                    mCurrentState = STATE_DOWN_REFRESH;
                    // The page counter is not touched here, because doRequest already advanced it
                    // past the last page it sent.
                    request();
                }
            });

            // Without a URL or params, pulling is disabled and nothing is loaded.
            if (TextUtils.isEmpty(mUrl) || mParams == null) {
                mListView.setMode(Mode.DISABLED);
            } else {
                // 设置下拉刷新和上拉加载方式
                mListView.setMode(Mode.BOTH);
                // 加载数据
                request();
            }
        }
    }

    /**
     * 加载方法
     */
    private void request() {
        // Once the last page is known, no request is made; STATE_NORMAL just ends the pull
        // indicator.
        if (isLastPage) {
            changeRequestStatus(STATE_NORMAL);
        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The URL is checked when the delayed runnable runs, not when it is posted.
                    if (TextUtils.isEmpty(mUrl)) {
                        changeRequestStatus(STATE_PARAM_ERROR);
                        return;
                    }
                    // 加载中
                    if (mBeanList == null || mBeanList.size() == 0) {
                        // The loading indicator is shown only while the list has no rows, so
                        // paging a filled list shows only the pull footer.
                        changeRequestStatus(STATE_LOADING);
                    }
                    doRequest();
                }
            }, 500);
        }
    }

    /**
     * 执行请求refresh()
     */
    public final void doRefresh() {
        mCurrentPage = PAGE_START;
        isLastPage = false;
        mCurrentState = STATE_NORMAL;
        // changeRequestStatus(STATE_UP_REFRESH) only calls setRefreshing on the list; it does not
        // call request() itself.
        changeRequestStatus(STATE_UP_REFRESH);
    }

    /**
     * 执行请求，子类可根据情况重写该方法
     */
    protected void doRequest() {
        if (isLastPage || TextUtils.isEmpty(mUrl)) {
            return;
        }
        HttpUtil.getInstance().cancelRequest(mContext);
        // PageIndex is sent before the increment: the first load sends 0 and leaves mCurrentPage
        // at 1. onFailed, and an empty page in addListData, step it back so the same index is
        // asked for again.
        mParams.put("PageIndex", mCurrentPage);
        mCurrentPage++;
        HttpUtil.getInstance().get(mContext, mUrl, mParams, new RequestListener<JSONObject>() {
            public void onSuccess(int statusCode, JSONObject response) {
                Message msg = Message.obtain();
                msg.obj = response;
                // An empty JSON object marks the last page; the message is still sent, and the
                // handler takes its empty path.
                if (response == null || response.length() == 0) {
                    isLastPage = true;
                }
                mHandler.sendMessage(msg);
            }
            public void onFailed(int errorcode, Throwable throwable, JSONObject response) {
                mCurrentPage--;
                // The error state follows whether a pull-up, a pull-down or another load was in
                // progress when the failure arrived.
                if (mCurrentState == STATE_DOWN_REFRESH) {
                    changeRequestStatus(STATE_DOWN_ERROR);
                } else if (mCurrentState == STATE_UP_REFRESH) {
                    changeRequestStatus(STATE_UP_ERROR);
                } else {
                    changeRequestStatus(STATE_LOADING_ERROR);
                }

            };
        });
    }

    /**
     * 添加列表数据
     * 
     * @param list 数据集合
     * @param last 是否是最后一页
     */
    private final void addListData(List<T> list, boolean last) {
        if (list != null && list.size() != 0) {
            if (!list.isEmpty()) {
                mBeanList.addAll(list);
                notifyDataSetChanged();
            }

            // 若原始集合和数据集合都为空，则调用setDataEmpty方法
            if (mBeanList.isEmpty()) {
                onDataEmpty();
            }
            // 添加是否显示空View
            if (mBeanList == null || mBeanList.size() == 0) {
                changeRequestStatus(STATE_ALL_EMPTY);
            } else {
                // If isLastPage is already set, for example by a Data reply, the list is locked to
                // pull-from-start; otherwise the last flag applies and STATE_NORMAL re-enables
                // both pull directions.
                if (isLastPage) {
                    changeRequestStatus(STATE_SINGLE_EMPTY);
                } else {
                    isLastPage = last;
                    changeRequestStatus(STATE_NORMAL);
                }

            }
        } else {
            // A null or empty page undoes doRequest's increment: a request for page 2 leaves the
            // counter at 3, and this sets it back to 2.
            mCurrentPage--;
            if (mBeanList.isEmpty()) {
                changeRequestStatus(STATE_ALL_EMPTY);
            } else {
                changeRequestStatus(STATE_SINGLE_EMPTY);
            }
        }
    }

    /**
     * 添加列表数据
     * 
     * @param list
     */
    public final void addListData(List<T> list) {
        // Public callers cannot mark the last page here; they always pass false.
        addListData(list, false);
    }

    /**
     * 添加单个Bean
     * 
     * @param bean
     */
    public final void addItemBean(T bean) {
        if (bean != null) {
            mBeanList.add(bean);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置列表数据
     * 
     * @param list
     * @param last
     */
    public final void setListData(List<T> list, boolean last) {
        // A null list is ignored. The list is replaced without changing any view state.
        if (list != null) {
            this.mBeanList.clear();
            isLastPage = last;
            this.mBeanList.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * 重置
     */
    public final void reset() {
        // Neither notifies the adapter nor changes views; callers do that.
        mBeanList.clear();
        mCurrentPage = PAGE_START;
        isLastPage = false;
        mCurrentState = STATE_NORMAL;
    }

    /**
     * 改变Loading状态
     * 
     * @param statusLoading
     */
    protected void changeRequestStatus(int statusLoading) {
        // Maps each state to changes in the refresh indicator, pull mode and empty or failed view.
        mCurrentState = statusLoading;
        switch (mCurrentState) {
            case STATE_UP_REFRESH:
                // 下拉刷新
                mListView.setRefreshing();
                break;
            // Ends the pull-down indicator and returns to STATE_NORMAL, so a later failure is
            // classed by the next pull.
            case STATE_UP_ERROR:
                // 下拉刷新错误
                mListView.onRefreshComplete();
                mCurrentState = STATE_NORMAL;
                break;
            // No more pages: only pull-down stays enabled, and the empty view is shown only when
            // no rows are loaded. The state is left as STATE_SINGLE_EMPTY.
            case STATE_SINGLE_EMPTY:
                // 没有更多数据，列表为空时显示空View
                isLastPage = true;
                mListView.onRefreshComplete();
                mListView.setMode(Mode.PULL_FROM_START);
                if (mBeanList == null || mBeanList.size() == 0) {
                    addEmptyView();
                }
                break;
            case STATE_DOWN_ERROR:
                // 上拉加载错误
                mListView.onRefreshComplete();
                // Keeps the counter from going below the first page after it was stepped back.
                if (mCurrentPage < 0) {
                    mCurrentPage = PAGE_START;
                }
                mCurrentState = STATE_NORMAL;
                break;
            // Marks the last page, locks the list to pull-down only and shows the empty view.
            case STATE_ALL_EMPTY:
                // 显示空View
                isLastPage = true;
                mListView.onRefreshComplete();
                mListView.setMode(Mode.PULL_FROM_START);
                addEmptyView();
                mCurrentState = STATE_NORMAL;
                break;
            case STATE_PARAM_ERROR:
                // 没有给RequestParams或url
                mListView.onRefreshComplete();
                mCurrentState = STATE_NORMAL;
                break;
            // The failed view becomes the list's empty view, and tapping it runs doRefresh.
            case STATE_LOADING_ERROR:
                onReponseFailed();
                mListView.onRefreshComplete();
                mCurrentState = STATE_NORMAL;
                // 显示加载失败
                addFailedView();
                break;
            case STATE_LOADING:
                // 显示加载中
                mListView.setFirstLoading(true);
                mListView.setRefreshing();
                break;
            // Both pull directions are restored only from PULL_FROM_START and only while more
            // pages may exist, so a DISABLED mode set by initListView is left alone.
            case STATE_NORMAL:
                // 正常
                mListView.onRefreshComplete();
                mListView.removeEmptyView(mEmptyView);
                if (!isLastPage) {
                    if (mListView.getMode() == Mode.PULL_FROM_START) {
                        mListView.setMode(Mode.BOTH);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求失败
     */
    public void onReponseFailed() {

    }

    public void addFailedView() {
        if (mFailedView == null) {
            // Inflated once and reused by every later failure.
            mFailedView = mInflater.inflate(R.layout.layout_failed_view, null);
            mFailedView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    doRefresh();
                }
            });
        }
        mListView.setEmptyView(mFailedView);
    }

    /**
     * 添加EmptyView
     */
    protected void addEmptyView() {
        // Built once, so setEmptyIcon and setEmptyTitle take effect only before the first empty
        // state. For each value, a positive id is applied, -1 hides that part, and 0 keeps the
        // layout default; with both at -1 the whole view is invisible but still attached.
        if (mEmptyView == null) {
            mEmptyView = mInflater.inflate(R.layout.pull_to_refresh_empty, null);
            ImageView icon = (ImageView) mEmptyView.findViewById(R.id.empty_icon);
            TextView title = (TextView) mEmptyView.findViewById(R.id.empty_title);
            if (mEmptyIcon > 0) {
                icon.setImageResource(mEmptyIcon);
            } else if (mEmptyIcon == -1) {
                icon.setVisibility(View.GONE);
            }
            if (mEmptyTitle == -1) {
                title.setVisibility(View.GONE);
            } else if (mEmptyTitle > 0) {
                title.setText(mEmptyTitle);
            }
            if (mEmptyIcon == -1 && mEmptyTitle == -1) {
                mEmptyView.setVisibility(View.INVISIBLE);
            }
        }
        mListView.setEmptyView(mEmptyView);
        onDataEmpty();
    }

    /**
     * 设置url，进入页面加载
     * 
     * @param url
     */
    public final void setUrl(String url) {
        // Clears rows and paging state, then shows the loading indicator; the params are kept and
        // no request is made here.
        reset();
        notifyDataSetChanged();
        mCurrentState = STATE_NORMAL;
        mUrl = url;
        changeRequestStatus(STATE_LOADING);
    }

    /**
     * 设置参数，做数据请求
     * 
     * @param param
     */
    public final void setRequestParam(RequestParams param) {
        // param must be non-null, because has() is called on it before any check.
        reset();
        notifyDataSetChanged();
        mCurrentState = STATE_NORMAL;
        mParams = param;
        if (!param.has("PageSize")) {
            mParams.put("PageSize", PAGE_SIZE);
        }
        changeRequestStatus(STATE_UP_REFRESH);
    }

    /**
     * 同时改变Url和RequestParam，刷新列表
     * 
     * @param url
     * @param param
     */
    public void setUrlAndParam(String url, RequestParams param) {
        // Swaps the URL and params together after a full reset; param must be non-null for the
        // same reason.
        reset();
        notifyDataSetChanged();
        mCurrentState = STATE_NORMAL;
        mUrl = url;
        mParams = param;
        if (!param.has("PageSize")) {
            mParams.put("PageSize", PAGE_SIZE);
        }
        changeRequestStatus(STATE_UP_REFRESH);
    }

    /**
     * 只记录参数和Url,不加载数据
     * 
     * @param url
     * @param param
     */
    public final void setNotRequest(String url, RequestParams param) {
        // Unlike the other setters, this keeps the loaded rows, the page counter and the last-page
        // flag.
        mCurrentState = STATE_NORMAL;
        mUrl = url;
        if (param != null) {
            mParams = param;
        } else {
            mParams = new RequestParams();
        }
        if (!mParams.has("PageSize")) {
            mParams.put("PageSize", PAGE_SIZE);
        }
    }

    /**
     * 获取请求参数
     * 
     * @return
     */
    public RequestParams getParams() {
        return mParams;
    }

    @Override
    public void removeItem(int position) {
        super.removeItem(position);
        // Removing the last row shows the empty view.
        if (mBeanList == null || mBeanList.size() == 0) {
            addEmptyView();
        }
    }
}
