/*
 * Shows a paged news list inside a pull-to-refresh scroll view, topped by an auto-scrolling pager
 * of picture news. Two HTTP requests fill the shared lists newsList and imageModels and post
 * NewsEvents; onEventMainThread reacts to each event by refreshing the adapter or pager and ending
 * the refresh animation. Pulling down clears the list and reloads page 1 together with the
 * pictures, while pulling up appends the next page of 10. A "no news" placeholder appears only
 * when both lists are empty after a successful load.
 */
package com.iflytek.gansuyun.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.iflytek.gansuyun.R;
import com.iflytek.gansuyun.adapter.NewsAdapter;
import com.iflytek.gansuyun.common.EduApplication;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshBase;
import com.iflytek.gansuyun.common.pulltorefresh.PullToRefreshScrollView;
import com.iflytek.gansuyun.events.BaseEvents;
import com.iflytek.gansuyun.events.EventsConfig;
import com.iflytek.gansuyun.events.NewsEvents;
import com.iflytek.gansuyun.models.NewsModel;
import com.iflytek.gansuyun.ui.autopager.AutoScrollViewPager;
import com.iflytek.gansuyun.utilities.SetListViewHeight;
import com.iflytek.gansuyun.views.NewsContentActivity;
import com.iflytek.utilities.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: NewsFragment
 * @Description: 资讯模块的主要Fragment
 */
public class NewsFragment extends Fragment {

    private static String TAG = "InfomationFragment";
    private EduApplication app;
    private Context context;
    private View fragmentview;
    private ListView newsListView;
    private PullToRefreshScrollView scrollView;
    /**
     * Backing list shared with the adapter; it is mutated in place, so the adapter must be
     * notified after each change.
     */
    private List<NewsModel> newsList;
    private NewsAdapter adapter;
    private AsyncHttpClient client;
    /**
     * Last page requested; pull-up increments it before requesting, so after two pull-ups it is 3
     * and the request asks for page 3 with limit 10.
     */
    private int currentPage = 1;
    private AutoScrollViewPager vp_auto_pager;
    /**
     * Picture-news items for the pager; replaced as a whole on each successful image response.
     */
    private List<NewsModel> imageModels = new ArrayList<>();
    // 没有新闻时显示没有新闻的图标
    private LinearLayout ll_no_news;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        fragmentview = inflater.inflate(R.layout.news_fragment, container,
                false);
        context = inflater.getContext();
        app = (EduApplication) context.getApplicationContext();
        // Guarded because onCreateView can run again on the same instance while onDestroy
        // unregisters only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        client = app.getClient();
        init(fragmentview);
        newsList.clear();
        // The first load asks for page 1 of 10 items, matching the initial value of currentPage.
        HttpGetNewsList(10, 1);
        HttpGetImgNews();
        return fragmentview;
    }

    public void init(View v) {
        newsListView = (ListView) v.findViewById(R.id.news_fragment_list);
        ll_no_news = (LinearLayout) v.findViewById(R.id.ll_no_news);
        scrollView = (PullToRefreshScrollView) v
                .findViewById(R.id.news_fragment_scroll);
        // The list is created here, so the adapter and the item-click handler below both work on
        // this same instance.
        newsList = new ArrayList<NewsModel>();
        adapter = new NewsAdapter(context, newsList);
        newsListView.setAdapter(adapter);
        // Called after every change to newsList, so the list's height follows its row count.
        SetListViewHeight.setListViewHeightBasedOnChildren(newsListView);
        newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(context, NewsContentActivity.class);
                // position indexes newsList directly, which works because the adapter was built on
                // the same list in the same order.
                intent.putExtra("newsId", newsList.get(position).getNewsId());
                startActivity(intent);

            }
        });

        // BOTH enables pull-down refresh and pull-up paging on the same view.
        scrollView.setMode(PullToRefreshBase.Mode.BOTH);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Clearing and notifying before the request removes the old rows at once, and new
                // rows are then appended to an empty list.
                newsList.clear();
                adapter.notifyDataSetChanged();
                SetListViewHeight.setListViewHeightBasedOnChildren(newsListView);
                currentPage = 1;
                HttpGetNewsList(10, 1);
                HttpGetImgNews();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                currentPage++;
                HttpGetNewsList(10, currentPage);
            }
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops event delivery after destruction, pairing the registration in onCreateView.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Appends one page of news (type 26) to newsList and posts a success or failure event.
     */
    private void HttpGetNewsList(int pageSize, int pageNo) {
        RequestParams params = new RequestParams();
        params.put("limit", pageSize);
        params.put("page", pageNo);
        params.put("type", 26);
        client.get("http://edu.example:9101/EResourceCloud/getNews", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    new String(responseBody));
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            // Each item needs news_title, news_id, author and a numeric created; a
                            // missing key throws and posts a failure, but items added before that
                            // point stay in the list.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NewsModel newsModel = new NewsModel();
                                newsModel.setTittle(jsonArray.getJSONObject(i)
                                        .getString("news_title"));
                                newsModel.setNewsId(jsonArray.getJSONObject(i)
                                        .getString("news_id"));
                                newsModel.setTittle(jsonArray.getJSONObject(i)
                                        .getString("news_title"));
                                newsModel.setAuthor(jsonArray.getJSONObject(i)
                                        .getString("author"));
                                newsModel.setDate(jsonArray.getJSONObject(i)
                                        .getLong("created"));

                                newsList.add(newsModel);
                            }
                            EventBus.getDefault().post(
                                    new NewsEvents(EventsConfig.GET_NEWS_LIST_SUCCESS));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(
                                    new NewsEvents(EventsConfig.GET_NEWS_LIST_FAILURE));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        EventBus.getDefault().post(
                                new NewsEvents(EventsConfig.GET_NEWS_LIST_FAILURE));
                    }
                });
    }

    /**
     * Loads the picture news from Data.picNews into imageModels and posts an image success or
     * failure event.
     */
    private void HttpGetImgNews() {
        RequestParams params = new RequestParams();
        client.get("http://edu.example:9101/EResourceCloud/getNewsImage", params,
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject jsonObject = new JSONObject(
                                    new String(responseBody));
                            JSONArray jsonArray = jsonObject.getJSONObject(
                                    "Data").getJSONArray("picNews");
                            // Cleared only after the array has been found, so a response without
                            // it keeps the previous pictures.
                            imageModels.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NewsModel newsModel = new NewsModel();
                                // A missing newsId throws and aborts the parse, while a missing
                                // savePath does not, since optString returns a default.
                                newsModel.setNewsId(String.valueOf(jsonArray.getJSONObject(i).getInt("newsId")));
                                newsModel.setNewsImagePath(jsonArray
                                        .optJSONObject(i).optString("savePath"));
                                imageModels.add(newsModel);
                            }
                            EventBus.getDefault().post(
                                    new NewsEvents(
                                            EventsConfig.NEWS_IMG_GET_SUCCESS));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            EventBus.getDefault().post(
                                    new NewsEvents(
                                            EventsConfig.NEWS_IMG_GET_FAILURE));
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] responseBody, Throwable error) {
                        EventBus.getDefault().post(
                                new NewsEvents(EventsConfig.NEWS_IMG_GET_FAILURE));
                    }
                });
    }

    /**
     * Subscribes to BaseEvents, but every type falls to default and nothing is done.
     */
    public void onEventAsync(BaseEvents msg) throws IOException {
        switch (msg.getType()) {
            default:
                break;
        }
    }

    /**
     * Runs on the main thread so views can be updated from events posted by the network callbacks.
     */
    public void onEventMainThread(NewsEvents msg) {
        switch (msg.getType()) {
            case EventsConfig.GET_NEWS_LIST_SUCCESS:// 新闻列表获取成功
                adapter.notifyDataSetChanged();
                SetListViewHeight.setListViewHeightBasedOnChildren(newsListView);
                scrollView.onRefreshComplete();
                // The placeholder shows only when both lists are empty, so pictures alone are
                // enough to hide it.
                if (newsList.size() == 0 && imageModels.size() == 0) {
                    ll_no_news.setVisibility(View.VISIBLE);
                } else {
                    ll_no_news.setVisibility(View.GONE);
                }
                break;
            case EventsConfig.GET_NEWS_LIST_FAILURE:// 新闻列表获取失败
                // Every list failure, whether HTTP or JSON, shows this notice; the refresh is
                // still completed so the pull indicator stops.
                ToastUtil.showNoticeToast(context, "已加载全部新闻");
                adapter.notifyDataSetChanged();
                SetListViewHeight.setListViewHeightBasedOnChildren(newsListView);
                scrollView.onRefreshComplete();
                break;
            case EventsConfig.NEWS_IMG_GET_SUCCESS:// 图片新闻获取成功
                // The list's empty check repeats here because the two responses can arrive in
                // either order.
                initViewPager(fragmentview);
                if (newsList.size() == 0 && imageModels.size() == 0) {
                    ll_no_news.setVisibility(View.VISIBLE);
                } else {
                    ll_no_news.setVisibility(View.GONE);
                }

                break;
            case EventsConfig.NEWS_IMG_GET_FAILURE:
                break;
            default:
                break;
        }
    }

    /**
     * Finds and configures the pager only on first use, then on each call hands it the current
     * pictures and resets it to the first page.
     */
    public void initViewPager(View fatherView) {
        if (vp_auto_pager == null) {
            vp_auto_pager = (AutoScrollViewPager) fatherView
                    .findViewById(R.id.vp_auto_pager);
            vp_auto_pager.setIsAutoScroll(true);
            vp_auto_pager.setIsShowDot(true);
        }
        vp_auto_pager.setDataList(imageModels);
        vp_auto_pager.updateView(0);
    }

}
