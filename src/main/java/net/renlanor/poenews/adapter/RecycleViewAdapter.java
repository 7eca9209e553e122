/*
 * Feeds one RecyclerView with a mixed list of news items, build items and banner AdView objects,
 * and keeps a second copy of the same list without ads. parseJSONToOject turns a JSON array into
 * items with Gson and stores them in the database in one transaction. It then calls refresh, which
 * reloads the stored list, inserts ads at fixed positions, redraws, scrolls to the top and asks
 * the AdsManager to load ads. getItemViewType picks a row kind from each entry's runtime class,
 * and onBindViewHolder fills reused holders. Item clicks and HTML links go through MainActivity,
 * while scroll state changes also start ad loading.
 */
package net.renlanor.poenews.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.renlanor.poenews.GemActivity;
import net.renlanor.poenews.MainActivity;
import net.renlanor.poenews.R;
import net.renlanor.poenews.Videos;
import net.renlanor.poenews.database.DatabaseHelper;
import net.renlanor.poenews.manager.AdsManager;
import net.renlanor.poenews.manager.LocaleHelper;
import net.renlanor.poenews.objects.BuildItem;
import net.renlanor.poenews.objects.NewsItem;
import net.renlanor.poenews.static_class.Helper;

import org.json.JSONArray;

/**
 * RecyclerView positions always index items, which has the ads mixed in; itemsNoAds is never shown
 * and only gives the data count.
 */
public class RecycleViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds NewsItem, BuildItem and AdView objects side by side; their class alone decides the row
     * kind.
     */
    private ArrayList<Object> items =  new ArrayList<>();
    /**
     * Same entries as items minus the inserted ads, filled in the constructor and in
     * refresh(List).
     */
    private ArrayList<Object> itemsNoAds =  new ArrayList<>();

    public static final String TAG = "POE.RECYCLER";

    /**
     * The ad row has no case of its own in onCreateViewHolder or onBindViewHolder; it is reached
     * through the default branch, so AD_TYPE only has to differ from the other two values.
     */
    private static final int NEWS_TYPE = 0;
    private static final int AD_TYPE = 1;
    private static final int BUILD_TYPE = 2;

    private AdsManager adsManager;

    private Context mContext;
    private FirebaseAnalytics firebaseAnalytics;
    private MainActivity ma;
    private RecyclerView recyclerView;

    public Context getmContext() {
        return mContext;
    }

    public void setmContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Copies the given items into both lists as they are, without inserting ads, because only
     * refresh(List) adds ads; a null list leaves both lists empty.
     */
    public RecycleViewAdapter(Context context, ArrayList<Object> items, MainActivity ma, FirebaseAnalytics firebaseAnalytics, RecyclerView recyclerView) {
        this.mContext = context;
        this.firebaseAnalytics = firebaseAnalytics;
        this.recyclerView = recyclerView;
        if (items != null ) {
            this.itemsNoAds.addAll(items);
            this.items.addAll(items);
        }
        this.ma = ma;

        // The AdsManager gets this adapter and the RecyclerView, so it can work on the rows after
        // the adapter is built.
        adsManager = new AdsManager(ma, firebaseAnalytics, recyclerView, this);

        this.recyclerView.setNestedScrollingEnabled(false);

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    Log.e(TAG, "Scroll up ");

                } else {
                    Log.e(TAG, "Scroll down ");
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Ad loading starts both when a fling begins settling and when scrolling stops;
                // dragging and scroll offsets only log.
                if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                    Log.e(TAG, "Scroll SCROLL_STATE_FLING ");
                    adsManager.startLoad();
                } else if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    Log.e(TAG, "Scroll SCROLL_STATE_TOUCH_SCROLL ");
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Log.e(TAG, "Scroll SCROLL_STATE_IDLE ");
                    adsManager.startLoad();
                } else {
                    Log.e(TAG, "Scroll other " + newState);
                }
            }
        });
    }

    public MainActivity getMa() {
        return ma;
    }

    public void setMa(MainActivity ma) {
        this.ma = ma;
    }

    /**
     * Static holder, so ma and newsItem are not inherited; onBindViewHolder sets them before any
     * click can read them.
     */
    public static class NewsItemRowHolder extends RecyclerView.ViewHolder {
        MainActivity ma;
        TextView description;
        TextView title;
        TextView pubDate;
        ConstraintLayout containerNews;
        NewsItem newsItem;
        ImageView flagon;
        ImageView flagoff;
        int position;

        public NewsItemRowHolder(View v) {
            super(v);

            this.containerNews = v.findViewById(R.id.containerNews);
            this.description = v.findViewById(R.id.description);
            this.title = v.findViewById(R.id.title);
            this.pubDate = v.findViewById(R.id.pubDate);

            // Links that start with "?" are relative and get the article base URL in front, so
            // "?thr=12" becomes Helper.URL_ARTICLE + "?thr=12"; full URLs pass unchanged, and the
            // item is marked read before the web view opens.
            this.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = (newsItem.getLink().startsWith("?") ? Helper.URL_ARTICLE : "") + newsItem.getLink();
                    switchFlag();

                    ma.openWebViewIntent(newsItem, url);
                    ma.fireEvent(url, "NEWS");
                }
            });
        }

        /**
         * Marks the item read and writes it to the database.
         */
        public void switchFlag() {
            switchFlag(true);
        }

        /**
         * True sets the flag, saves the item through addNews(newsItem, true) and dims the row to
         * 0.65 alpha; false only clears the flag and restores full alpha, with no database write.
         */
        public void switchFlag(boolean switchDb) {
            newsItem.setFlag(switchDb);

            if (switchDb) {
                DatabaseHelper dbh = ma.getDatabaseHelper();
                SQLiteDatabase db=dbh.getReadableDatabase();
                // setTransactionSuccessful sits inside the try and endTransaction in the finally,
                // so if addNews throws, the write is rolled back instead of committed.
                db.beginTransaction();
                try {
                    dbh.addNews(newsItem, true);

                    db.setTransactionSuccessful();
                }
                finally{
                    db.endTransaction();
                }
                this.containerNews.setAlpha(0.65f);
            } else {
                this.containerNews.setAlpha(1.0f);
            }
        }
    }

    /**
     * Inner, not static, so the gem click can call the adapter's getmContext.
     */
    public class BuildItemRowHolder extends RecyclerView.ViewHolder {
        MainActivity ma;
        RelativeLayout container;
        TextView classe;
        TextView title;
        TextView pubDate;
        protected TextView view;
        TextView replie;
        TextView authors;
        TextView spe;
        ImageView imageSpe;
        ConstraintLayout constraintLayoutGem;
        CheckBox flagHeart;
        Button youtubePlayButton;
        BuildItem buildItem;
        RecycleViewVideoAdapter adapter;
        RecyclerView rvVideos;
        int position;

        public BuildItemRowHolder(View v) {
            super(v);

            this.container = v.findViewById(R.id.container);
            this.classe = v.findViewById(R.id.classe);
            this.title = v.findViewById(R.id.title);
            this.pubDate = v.findViewById(R.id.pubDate);
            this.view = v.findViewById(R.id.view);
            this.replie = v.findViewById(R.id.replie);
            this.authors = v.findViewById(R.id.authors);
            this.spe = v.findViewById(R.id.spe);
            this.imageSpe = v.findViewById(R.id.imageSpe);
            this.constraintLayoutGem = v.findViewById(R.id.constraintLayoutGem);
            this.flagHeart = v.findViewById(R.id.heart);
            this.youtubePlayButton = v.findViewById(R.id.youtubePlayButton);

            // Passes the checkbox's new checked state, so ticking and unticking both reach the
            // database.
            this.flagHeart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFlag(((CheckBox)v).isChecked());
                }
            });

            this.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Build rows always open the forum thread found by thread id, built as base
                    // URL plus "?thr=" plus the id.
                    String url = Helper.URL_ARTICLE + "?thr=" + buildItem.getThreadId();
                    ma.openWebViewIntent(buildItem, url);
                    ma.fireEvent(url, "BUILD");
                }
            });

            // Request code 4 for videos and 3 for gems below let the activity tell the two results
            // apart.
            this.youtubePlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(ma.getApplicationContext(), Videos.class);
                    intent.putExtra("build", buildItem);
                    ma.startActivityForResult(intent, 4);
                    ma.fireVideoEvent(buildItem.getThreadId());
                }
            });

            // Tapping anywhere on the row does the same as tapping the title.
            this.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = Helper.URL_ARTICLE + "?thr=" + buildItem.getThreadId();
                    ma.openWebViewIntent(buildItem, url);
                    ma.fireEvent(url, "BUILD");
                }
            });

            this.constraintLayoutGem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getmContext(), GemActivity.class);
                    intent.putExtra("build", buildItem);
                    ma.startActivityForResult(intent, 3);
                }
            });
        }

        /**
         * Unlike the news holder, this writes the flag in both states, through changeFlagBuild
         * keyed by the build version.
         */
        public void switchFlag(boolean switchDb) {
            this.buildItem.setFlag(switchDb);

            DatabaseHelper dbh = ma.getDatabaseHelper();
            SQLiteDatabase db=dbh.getReadableDatabase();
            db.beginTransaction();
            try {
                dbh.changeFlagBuild(buildItem, buildItem.getBuildVersion());

                db.setTransactionSuccessful();
            }
            finally{
                db.endTransaction();
            }
        }
    }

    /**
     * Has no fields; the ad view itself is put into the inflated container at bind time.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        AdViewHolder(View v) {
            super(v);
        }
    }

    /**
     * Replaces the whole list; ads from the old list are destroyed first because the new list gets
     * freshly created AdView objects.
     */
    public void refresh(List<Object> items){

        // The ads of the previous list are not shown again, so they are destroyed.
        for (Object item : this.items) {
            if (item instanceof AdView) ((AdView) item).destroy();
        }
        this.items.clear();
        this.itemsNoAds.clear();
        // itemsNoAds is copied before updateItems inserts ads into the same list object, so this
        // copy stays ad-free while the caller's list gains the ads.
        this.itemsNoAds.addAll(items);
        this.items.addAll(updateItems(items));
        notifyDataSetChanged();
        // Index 0 is always a data entry, since the first ad goes to index 1, so the newest news
        // item's date can be saved as the last view time.
        if (this.items.size() > 0 && getItemViewType(0) == NEWS_TYPE) {
            NewsItem ni = (NewsItem) this.items.get(0);
            saveLastView(ni.getPubDate());
        }

        // Scrolls only when there is a row to scroll to.
        if (this.items.size() > 0 ) {
            recyclerView.scrollToPosition(0);
        }

        loadAds();
    }

    /**
     * Copies the flag onto every entry with the same thread id, leaving the list order alone, then
     * redraws every row.
     */
    public void refresh(BuildItem buildItem) {
        for (int i = 0; i < this.items.size(); i++) {
            Object o = this.items.get(i);
            if (o instanceof BuildItem) {
                BuildItem alreadyInList = (BuildItem) o;
                if (alreadyInList.getThreadId().equals(buildItem.getThreadId())) {
                    alreadyInList.setFlag(buildItem.isFlag());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Works only while the RecyclerView uses a LinearLayoutManager; any other layout manager fails
     * the cast.
     */
    public int findFirstVisibleItemPosition() {
        return ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
    }

    /**
     * Data count without ads, unlike getItemCount.
     */
    public int getRealSize() {
        return itemsNoAds.size();
    }

    /**
     * Inserts ads in place into the given list, counting ads already inserted when placing the
     * next one; with 10 entries the list becomes size 11 after index 1, then i=5 inserts (size
     * 12), i=10 inserts (size 13) and i=15 stops, giving ads at 1, 5 and 10.
     */
    private List<Object> updateItems(List<Object> objects){

        // Only this first ad is loaded right away; the others wait for later loads through
        // adsManager.
        if (objects.size() > 0 ) {
            AdView ai = createAds();
            this.adsManager.loadSpecificAds(ai);
            objects.add(1, ai);
        }


        // The size is read again on each pass, so an ad can land last: with 4 entries the size is
        // 5 after the first ad, and i=5 appends one.
        for (int i=5;i<=objects.size();i=i+5 ) {
            AdView ad = createAds();
            objects.add(i, ad);
        }

        return objects;
    }

    /**
     * Every ad is a medium rectangle built on the activity, with its unit id read from string
     * resources.
     */
    public AdView createAds() {
        AdView ai = new AdView(getMa());
        ai.setBackgroundColor(0x1A1B1800);
        ai.setAdSize(AdSize.MEDIUM_RECTANGLE);
        ai.setAdUnitId(getMa().getString(R.string.banner_ad_unit_id));

        return ai;
    }

    /**
     * Turns the screen width from pixels into dp, so 1080 px at density 3.0 gives 360, and asks
     * for an anchored adaptive banner of that width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = ma.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Determine the ad size to request
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(ma.getApplicationContext(), adWidth);
    }

    /**
     * Checks AdView first; an entry of any other class falls back to NEWS_TYPE.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof AdView) {
            return AD_TYPE;
        }

        if (items.get(position) instanceof NewsItem) {
            return NEWS_TYPE;
        }

        if (items.get(position) instanceof BuildItem) {
            return BUILD_TYPE;
        }

        return NEWS_TYPE;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row view itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v;

        switch(viewType) {
            case NEWS_TYPE:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_news, viewGroup, false);

                return new NewsItemRowHolder(v);

            case BUILD_TYPE:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.row_build, viewGroup, false);

                return new BuildItemRowHolder(v);

            default:
                v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.banner_ad_container, viewGroup, false);

                return new AdViewHolder(v);
        }
    }

    /**
     * Gives resources for the app's chosen locale, so the class and ascendancy name lookups below
     * come back translated.
     */
    public static Resources getResources(Context context) {
        return LocaleHelper.onAttach(context).getResources();
    }

    /**
     * Holders are reused across positions, so every field and view state is set again on each
     * bind, including ma and the item.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        int type = getItemViewType(i);
        Log.d(TAG, "index:"+ i + " | type:" + type);

        switch(type) {
            case NEWS_TYPE:
                NewsItemRowHolder vh = (NewsItemRowHolder) viewHolder;
                vh.ma = ma;
                vh.position = i;
                vh.newsItem = (NewsItem) items.get(i);

                // The description gets the holder as link object, so a link click opens this item
                // and marks it read; the title is passed the NewsItem itself.
                setTextViewHTML(vh.description, vh.newsItem.getDescription(), viewHolder);
                setTextViewHTML(vh.title, vh.newsItem.getTitle(), vh.newsItem);

                vh.pubDate.setText("" + vh.newsItem.getPubDate());

                // Replays the stored flag, so a read item is written again and dimmed, and an
                // unread one is reset to full alpha.
                vh.switchFlag(vh.newsItem.isFlag());
                break;

            case BUILD_TYPE:
                BuildItemRowHolder vh2 = (BuildItemRowHolder) viewHolder;
                vh2.ma = ma;
                vh2.position = i;
                vh2.buildItem = (BuildItem) items.get(i);

                // Looks up a string resource named "class" plus the forum name, so forum "X" uses
                // "classX"; getIdentifier returns 0 when there is none, and the raw forum name is
                // shown instead.
                String classe = vh2.buildItem.getForum();
                int idr = getResources(mContext).getIdentifier("class" + classe, "string", mContext.getPackageName());
                if (idr > 0) {
                    setTextViewHTML(vh2.classe, getResources(mContext).getString(idr));
                } else {
                    setTextViewHTML(vh2.classe, classe);
                }
                setTextViewHTML(vh2.title, vh2.buildItem.getTitle());
                setTextViewHTML(vh2.authors, vh2.buildItem.getCreatedBy());
                setTextViewHTML(vh2.replie, vh2.buildItem.getReplies());
                setTextViewHTML(vh2.view, vh2.buildItem.getViews());

                String spe = vh2.buildItem.getSpe();
                // Same lookup for the ascendancy, with prefix "ascendance".
                int ids = getResources(mContext).getIdentifier("ascendance" + spe, "string", mContext.getPackageName());
                if (ids > 0) {
                    vh2.spe.setText(getResources(mContext).getString(ids));
                } else {
                    vh2.spe.setText(spe);
                }
                // The ascendancy text shows only when one exists and differs from the forum name,
                // ignoring case.
                vh2.spe.setVisibility(vh2.buildItem.getSpe() != null && !vh2.buildItem.getForum().equalsIgnoreCase(vh2.buildItem.getSpe()) ? View.VISIBLE : View.GONE);

                // The icon is a drawable named after the lowercased ascendancy; INVISIBLE keeps
                // its space in the layout, where GONE would not.
                int idi = vh2.buildItem.getSpe() != null
                        ? getResources(mContext).getIdentifier(vh2.buildItem.getSpe().toLowerCase(), "drawable", mContext.getPackageName())
                        : 0;
                if (idi > 0) {
                    vh2.imageSpe.setImageDrawable(ContextCompat.getDrawable(ma, idi));
                    vh2.imageSpe.setVisibility(View.VISIBLE);
                } else {
                    vh2.imageSpe.setVisibility(View.INVISIBLE);
                }

                vh2.pubDate.setText(String.format("%s", vh2.buildItem.getPubDate()));

                // The gem panel shows only when the build has a gem list.
                vh2.constraintLayoutGem.setVisibility(vh2.buildItem.getListGems() != null ? View.VISIBLE : View.GONE);
                vh2.flagHeart.setChecked(vh2.buildItem.isFlag());

                final BuildItem.Video[] videos = vh2.buildItem.getVideos();
                // The play button shows only when there is at least one video.
                vh2.youtubePlayButton.setVisibility( videos != null && vh2.buildItem.getVideos().length > 0 ? View.VISIBLE : View.INVISIBLE);

                break;

            default:
                AdViewHolder adviewHolder = (AdViewHolder) viewHolder;
                AdView ai = (AdView) items.get(i);
                ViewGroup adCardView = (ViewGroup) adviewHolder.itemView;

                Log.d(TAG, "AdView loaded:" + ai.isLoading());

                // A reused ad holder may still hold another AdView, so the container is emptied
                // before this one is added.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }

                // An AdView can only have one parent
                if (ai.getParent() != null) {
                    ((ViewGroup) ai.getParent()).removeView(ai);
                }

                adCardView.addView(ai);
        }
    }

    /**
     * Returns the live list with the ads in it, not a copy.
     */
    public ArrayList<Object> getItems() {
        return items;
    }

    /**
     * Replaces the list without calling notify and without touching itemsNoAds.
     */
    public void setItems(ArrayList<Object> items) {
        this.items = items;
    }

    /**
     * The id is just the position, so an entry's id changes whenever ads shift it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The null check covers a null list given to setItems.
     */
    @Override
    public int getItemCount() {
        return (items != null ? items.size() : 0);
    }

    /**
     * Parses an RSS-style date such as a short weekday, day, short month, year, time and zone
     * offset, and stores it under "lastview" as milliseconds since the epoch; if parsing fails,
     * the current time is stored instead.
     */
    public void saveLastView(String pubdate) {
        Date d = null;
        Locale enuk = new Locale("en", "UK");
        DateFormatSymbols symbols = new DateFormatSymbols(enuk);

        // Short weekday arrays are indexed by Calendar day numbers, which start with Sunday at 1,
        // so slot 0 is never read.
        symbols.setShortWeekdays(new String[] {
                "Unused", // The first is unused
                "Sun",
                "Mon",
                "Tue",
                "Wed",
                "Thu",
                "Fri",
                "Sat"
        });

        // Fixed English month names make parsing independent of the device language.
        symbols.setShortMonths(new String[] {
                "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
        });

        // Define the date format
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", symbols);
        try {
            d = sdf.parse(pubdate);
            ma.sharedPref.edit().putLong("lastview", d.getTime()).apply();
        } catch (ParseException e) {
            e.printStackTrace();
            ma.sharedPref.edit().putLong("lastview", new Date().getTime()).apply();
        }
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        makeLinkClickable(strBuilder, span, null);
    }

    /**
     * Swaps a URLSpan for a ClickableSpan over the same range with the same flags; relative "?"
     * links get the article base URL, the row object decides which item opens, and only a news row
     * is marked read and logged.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span, final Object object) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                String url = (span.getURL().startsWith("?") ? Helper.URL_ARTICLE : "") + span.getURL();
                if (object instanceof NewsItemRowHolder) {
                    ma.openWebViewIntent(((NewsItemRowHolder)object).newsItem, url);
                } else if (object instanceof BuildItemRowHolder) {
                    ma.openWebViewIntent(((BuildItemRowHolder)object).buildItem, url);
                }

                if (object instanceof NewsItemRowHolder) {
                    ((NewsItemRowHolder)object).switchFlag();
                    ma.fireEvent(url, "NEWS");
                }
            }
        };
        // The new span is added before the old one is removed, while start, end and flags were
        // read first, since they are lost once the span is removed.
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html) {
        setTextViewHTML(text, html, null);
    }

    /**
     * Parses the HTML, replaces every URLSpan across the whole text, and sets LinkMovementMethod,
     * without which the spans would not receive taps.
     */
    protected void setTextViewHTML(TextView text, String html, Object object) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for(URLSpan span : urls) {
            makeLinkClickable(strBuilder, span, object);
        }
        text.setText(strBuilder);
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hands ad loading to the AdsManager.
     */
    public void loadAds() {
        this.adsManager.startLoad();
    }

    /**
     * The item kind is decided by the first element, or by the array type for news, so an empty
     * news array still reloads news.
     */
    public void parseJSONToOject(JSONArray newsitemsJSONArray, Class<? extends Object[]> object) {
        Gson gson = new Gson();
        int type = -1;
        // Gson builds an array of the requested element class, such as NewsItem[] or a BuildItem
        // array.
        final Object[] objects = gson.fromJson(newsitemsJSONArray.toString(), object);
        List<Object> result = new ArrayList<>();
        // Builds sort by view count, highest first, so views "120" come before "45"; parseInt
        // needs every views string to be a plain integer, or it throws NumberFormatException.
        if (objects.length > 0 && objects[0] instanceof BuildItem) {
            // Most viewed builds first
            Arrays.sort(objects, new Comparator<Object>() {
                @Override
                public int compare(Object o, Object t1) {
                    BuildItem left = (BuildItem) o;
                    BuildItem right = (BuildItem) t1;

                    return Integer.compare(Integer.parseInt(right.getViews()), Integer.parseInt(left.getViews()));
                }
            });

            type = BUILD_TYPE;
        } else if (objects instanceof NewsItem[]) {
            type = NEWS_TYPE;
        }

        DatabaseHelper dbh = ma.getDatabaseHelper();
        SQLiteDatabase db=dbh.getReadableDatabase();
        db.beginTransaction();
        try {
            // NewsItem entries go through addNews; every other entry is cast to BuildItem and
            // stored with the current filter version, all in one transaction, so a failure drops
            // the whole batch.
            for (int i=0; i < objects.length; i++) {
                Object o = objects[i];
                if (o instanceof NewsItem) {
                    dbh.addNews((NewsItem) o);
                } else {
                    dbh.addBuild((BuildItem) o, ma.getFilterManager().getVersion());
                }
            }

            db.setTransactionSuccessful();
        }
        finally{
            db.endTransaction();
        }

        // The shown list is read back from storage instead of taken from the parsed array.
        refresh(type == NEWS_TYPE ? dbh.getNewsList() : ma.storedBuilds());
    }
}
